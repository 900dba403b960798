/*
 * Runs the invite-a-friend screen, where the user enters or picks a phone number to recommend. The
 * number can come from the system contact picker (through onActivityResult), from the recent-calls
 * screen (delivered back through onNewIntent), or be typed in. Pressing next checks the format
 * locally and then asks the server on a background thread whether the number is already
 * registered. Server calls run on plain threads and post a Message to a Handler built on the UI
 * thread, which updates views or opens the next screen. The referral rule text is loaded the same
 * way once views are injected in onCreate.
 */
package com.raldevio.epz.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriends extends BaseActivity {
	@ViewInject(R.id.publish_truck_header_back)
	private Button btnBack;
	@ViewInject(R.id.publish_truck_header_title)
	private TextView mHeadTitle;
	@ViewInject(R.id.publish_truck_header_submit)
	private Button btnMyReward;
	@ViewInject(R.id.notice_phone_no)
	private EditText etPhoneNo;
	@ViewInject(R.id.notice_address_book)
	private Button btnAddressBook;
	@ViewInject(R.id.notice_address_book_near)
	private Button btnAddressBookNear;
	@ViewInject(R.id.notice_next)
	private Button btnNext;
	@ViewInject(R.id.rule_text)
	private TextView ruleText;
	@ViewInject(R.id.reward_list)
	private Button btnRewardList;
	private AppContext appContext;
	/**
	 * Result of the last contact pick: index 0 is the mobile number and index 1 the display name,
	 * or empty when the contact had no phone; null until a contact is picked.
	 */
	private List<String> phoneNumber;
	private User user;
	private String mobile;
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	// 读取最近电话
	private ArrayList<String> mContactsName = new ArrayList<String>();
	/**
	 * Call-log numbers and names kept in parallel, so index i of each list describes the same
	 * entry; they are fields, so they keep growing across taps.
	 */
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends);
		appContext = (AppContext) getApplication();
		// The login dialog is only shown; setup continues below whether or not the user logs in.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
		}
		// Must run before initHeadView and intiView, because those use the @ViewInject fields that
		// this call fills in.
		ViewUtils.inject(this);
		initHeadView();
		intiView();
		this.setRule();
	}

	/***
	 * 初始化标题头部View
	 */
	private void initHeadView() {
		btnBack.setText("返回");
		btnMyReward.setVisibility(View.VISIBLE);
		btnMyReward.setText("我的奖励");
		btnMyReward
				.setOnClickListener(this.getRecommendRewardClickListener);
		mHeadTitle.setText("推荐有奖");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private OnClickListener getRecommendRewardClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(RecommendFriends.this,
					RecommendFriendsMyreward.class);
			startActivity(intent);
		}
	};

	private void intiView() {
		btnRewardList = (Button) this.findViewById(R.id.reward_list);
		btnAddressBook.setOnClickListener(btnOnClickListener);
		btnAddressBookNear.setOnClickListener(btnOnClickListener);
		btnNext.setOnClickListener(btnOnClickListener);
		btnRewardList.setOnClickListener(btnOnClickListener);
		btnRewardList.setText("奖励排行榜");
	}

	/**
	 * Shared by the four buttons wired in intiView and dispatched on the clicked view's id.
	 */
	private OnClickListener btnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_address_book:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, 0);
				break;
			case R.id.notice_address_book_near:
				// 读取最近电话
				getPhoneContactsQuick();
				break;
			case R.id.notice_next:
				// Empty input is rejected first, then anything StringUtils.isMobile refuses; only
				// a passing number reaches the server check.
				if(etPhoneNo.getText().toString()==null || etPhoneNo.getText().toString().equals("")){
					UIHelper.ToastMessage(RecommendFriends.this,"请输入要发送信息的用户");
				}else if(!StringUtils.isMobile(etPhoneNo.getText().toString())){
					UIHelper.ToastMessage(RecommendFriends.this,"请输入11位有效手机号码");
				}else{
					queryPhoneNoIsExist(etPhoneNo.getText().toString());
				}
				break;
			case R.id.reward_list:
				Intent intentHonour = new Intent(RecommendFriends.this,RecommendFriendsHonour.class);
				startActivity(intentHonour);
				break;
			default:
				break;
			}
		}
	};

	// 验证手机号码是否存在
	private void queryPhoneNoIsExist(final String phoneNo) {
		// Created on the UI thread, so handleMessage runs there and may touch views; what is 1 for
		// an unregistered number, 0 for one already registered, and -1 for an exception.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					UIHelper.ToastMessage(RecommendFriends.this,"该好友已经注册第一配载网，请邀请其他好友");
				} else if (msg.what == 1) {
					//验证成功，跳转到短信发送界面
					Intent intentNext = new Intent(RecommendFriends.this,RecommendFriendsNext.class);
					intentNext.putExtra("phoneNum", etPhoneNo.getText().toString());
					// The name comes from the most recent contact pick, so a typed number is sent
					// with the name of whatever contact was last picked, or an empty name if none
					// was.
					if(phoneNumber==null || phoneNumber.isEmpty()){
						intentNext.putExtra("phoneName", "");
					}else{
						intentNext.putExtra("phoneName", phoneNumber.get(1));
					}
					startActivity(intentNext);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RecommendFriends.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// With an empty phoneNo the message goes out with what still 0, so the UI
					// shows the already-registered toast.
					if (phoneNo != null && !phoneNo.equals("")) {
						Result res = ac.queryPhoneNo(phoneNo);
						// OK means the number is free to invite; a failure result carries the
						// server message and is treated as already registered.
						if (res.OK()) {
							msg.what = 1; 
							msg.obj = res;
						} else {
							msg.what = 0;
							msg.obj = res.getErrorMessage();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a non-OK code and leaves the field and phoneNumber unchanged.
		if (resultCode == RESULT_OK) {
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor c = managedQuery(contactData, null, null, null, null);
			// The picker URI points at one contact, so the first row is the picked contact that
			// getPhoneContacts reads.
			c.moveToFirst();
			phoneNumber = getPhoneContacts(c);
			// 联系人没有手机号码时列表为空
			if (!phoneNumber.isEmpty()) {
				etPhoneNo.setText(phoneNumber.get(0));
			}
		}
	}

	/**
	 * Reads the contact under the cursor and returns its whitespace-stripped mobile number and
	 * name as a two-element list, or an empty list when the contact has no phone number.
	 */
	private List<String> getPhoneContacts(Cursor phoneCursor) {

		// 创建一个数组，等会返回需要的数据(联系人，联系方式)
		int phoneColumn = phoneCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int phoneNum = phoneCursor.getInt(phoneColumn);
		String phoneNo = "";
		String name = "";
		List<String> phoneResult = new ArrayList<String>();
		if (phoneNum > 0) {
			// 有手机号码
			// 获取用户ID
			int idColumn = phoneCursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			String userId = phoneCursor.getString(idColumn);
			// The contact id from the picker limits the query to that contact's phone rows.
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null, Phone.CONTACT_ID + " = " + userId, null,null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones.getColumnIndex(CommonDataKinds.Phone.NUMBER);
					int typeindex = phones.getColumnIndex(CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					String name1 = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					switch (phone_type) {
					// Only type 2, the value of Phone.TYPE_MOBILE, is kept; when a contact has
					// several mobiles the last row wins, and with none both entries stay empty
					// strings.
					case 2:
						// Strips every whitespace character, so "138 0013 8000" becomes
						// "13800138000" before it fills the field.
						phoneNo = phoneNumber.replaceAll("\\s*", "");
						name = name1;
						break;
					}
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
			// 将联系人和手机保存
			phoneResult.add(phoneNo);
			// The order number-then-name is what onActivityResult (index 0) and the next-screen
			// handler (index 1) rely on.
			phoneResult.add(name);
		}
		return phoneResult;
	}

	// 获取最近电话
	private void getPhoneContactsQuick() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				Uri.parse("content://call_log/calls"),
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE, CallLog.Calls.DATE },
				null,
				null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		// Walks the call log in the provider's default order and adds each number not seen before,
		// so repeated calls and repeated taps do not add duplicates.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String str = cursor.getString(0);
			if(str!=null){
				if(!mContactsNumber.contains(str)){
					mContactsNumber.add(str);
					str = cursor.getString(1);
					// A missing cached name is stored as a placeholder so the name list stays the
					// same length as the number list.
					if(str!=null){
						mContactsName.add(str);
					}else{
						mContactsName.add("未知");
					}
				}
			}
		}
		cursor.close();
		//转到最近来电界面
		Intent intentCalls = new Intent();
		// The chosen number comes back through onNewIntent with the RECENTCALLS flag set.
		intentCalls.setClass(this, RecommendFriendsRecentCalls.class);
		intentCalls.putStringArrayListExtra("ContactsName", mContactsName);
		intentCalls.putStringArrayListExtra("ContactsNumber",mContactsNumber);
		startActivity(intentCalls);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents flagged RECENTCALLS with a non-null contactsNumber change the field; any
		// other new intent is ignored.
		boolean result = intent.getBooleanExtra("RECENTCALLS", false);
		if(result ){
			if (intent.getStringExtra("contactsNumber") != null) {
				String phoneNumber = intent.getStringExtra("contactsNumber");
				etPhoneNo.setText(phoneNumber);
			} 
		}

	}

	private void setRule() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a successful load changes the rule text; a failed result or an exception
				// leaves it as it is, with no message.
				if (msg.what != 0) {
					if (msg.what == 1) {
						ruleText.setText(Html.fromHtml(msg.obj.toString()));
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.setRule();
					if (res.OK()) {
						msg.what = 1; // 成功标记
						// On success the rule HTML is carried in the result's message field and
						// rendered with Html.fromHtml.
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
