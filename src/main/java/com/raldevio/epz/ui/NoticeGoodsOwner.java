package com.raldevio.epz.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;

/**
 * 通知货主：输入货主手机号，或从通讯录、最近通话中选择，下一步给货主发送运单查询短信。
 * 运单的发货批次 "sendLot" 与运单号 "transNo" 原样传给下一步。
 */
public class NoticeGoodsOwner extends BaseActivity {

	private static final int REQUEST_CONTACT = 0;

	private EditText etPhoneNo;
	private String sendLot;
	private String transNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_goodsowner);
		sendLot = getIntent().getStringExtra("sendLot");
		transNo = getIntent().getStringExtra("transNo");

		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvTitle.setText(R.string.notice_goodsowner_title);
		etPhoneNo = (EditText) findViewById(R.id.notice_phone_no);
		findViewById(R.id.notice_address_book).setOnClickListener(btnOnClickListener);
		findViewById(R.id.notice_address_book_near).setOnClickListener(btnOnClickListener);
		findViewById(R.id.notice_next).setOnClickListener(btnOnClickListener);
	}

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_address_book:
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CONTACT);
				break;
			case R.id.notice_address_book_near:
				showRecentCalls();
				break;
			case R.id.notice_next:
				String phoneNo = etPhoneNo.getText().toString().trim();
				if (StringUtils.isEmpty(phoneNo)) {
					UIHelper.ToastMessage(NoticeGoodsOwner.this, "请输入货主的手机号码");
				} else if (!StringUtils.isMobile(phoneNo)) {
					UIHelper.ToastMessage(NoticeGoodsOwner.this, "请输入11位有效手机号码");
				} else {
					Intent intentNext = new Intent(NoticeGoodsOwner.this, NoticeGoodsOwnerNext.class);
					intentNext.putExtra("phoneNum", phoneNo);
					intentNext.putExtra("sendLot", sendLot);
					intentNext.putExtra("transNo", transNo);
					startActivity(intentNext);
				}
				break;
			}
		}
	};

	/**
	 * 读取通话记录（号码去重，保留最近的一次），转到最近通话界面选择
	 */
	private void showRecentCalls() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME },
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number != null && !numbers.contains(number)) {
					numbers.add(number);
					String name = cursor.getString(1);
					names.add(name != null ? name : "未知");
				}
			}
			cursor.close();
		}
		Intent intent = new Intent(this, RecentCalls.class);
		intent.putStringArrayListExtra("ContactsName", names);
		intent.putStringArrayListExtra("ContactsNumber", numbers);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
			String mobile = getContactMobile(data.getData());
			if (StringUtils.isEmpty(mobile)) {
				UIHelper.ToastMessage(this, "该联系人没有手机号码");
			} else {
				etPhoneNo.setText(mobile);
			}
		}
	}

	/**
	 * 所选联系人的手机号码（去掉空白），没有时为空串
	 */
	private String getContactMobile(Uri contactUri) {
		String mobile = "";
		if (contactUri == null) {
			return mobile;
		}
		Cursor contact = getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
		if (contact == null) {
			return mobile;
		}
		String contactId = contact.moveToFirst() ? contact.getString(0) : null;
		contact.close();
		if (contactId == null) {
			return mobile;
		}
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		if (phones != null) {
			while (phones.moveToNext()) {
				if (phones.getInt(1) == Phone.TYPE_MOBILE) {
					mobile = phones.getString(0).replaceAll("\\s*", "");
				}
			}
			phones.close();
		}
		return mobile;
	}

	/**
	 * 从最近通话界面选中号码后回到这里（launchMode singleTask）
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("RECENTCALLS", false)
				&& intent.getStringExtra("contactsNumber") != null) {
			etPhoneNo.setText(intent.getStringExtra("contactsNumber"));
		}
	}
}
