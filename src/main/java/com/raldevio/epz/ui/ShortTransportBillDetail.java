/*
 * Shows the detail of one short-haul transport bill whose id arrives as the "billId" intent extra.
 * onCreate binds the views first and then starts the load, because the load shows the progress bar
 * and its handler fills those views. A worker thread fetches the bill through AppContext into the
 * shared field shortTransportBillDetail and posts a code to mHandler, which runs on the main
 * thread and fills the fields. The handler also decides which contact buttons (call, text, chat)
 * to reveal, and the click listeners read the same shared bill.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.ShortTransportBill;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShortTransportBillDetail extends BaseActivity {

	/**
	 * Progress states passed to headButtonSwitch; they are separate from the handler's codes 1, 0
	 * and -1.
	 */
	private final static int DATA_LOAD_ING = 0x001;
	private final static int DATA_LOAD_COMPLETE = 0x002;
	private final static int DATA_LOAD_FAIL = 0x003;

	private Button mHome;

	private ProgressBar mProgressbar;
	private TextView mDeparture;// 出发地
	private TextView mArrival;// 目的地
	private TextView mGoodsInfo;// 货物信息
	private TextView mAmount;// 赏金金额
	private TextView mPublishDate;// 发布日期
	private TextView mContactName;// 联系人
	private TextView mContactMobile;// 联系电话
	private TextView mRemark;// 备注
	private TextView mEndDate;// 结束日期

	private ImageView imgViewCall;
	private ImageView imgViewText;
	private ImageView imgViewChat;

	private Handler mHandler;
	private int billId;
	/**
	 * Written by the load thread and read by the handler and click listeners; it stays null until
	 * a load returns.
	 */
	private ShortTransportBill shortTransportBillDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.short_transport_bill_detail);
		initView();
		initData();
	}

	private void initView() {
		// A missing extra gives 0, which is still passed to the load.
		this.billId = getIntent().getIntExtra("billId", 0);
		mHome = (Button) findViewById(R.id.short_transport_bill_detail_btn_home);
		mHome.setOnClickListener(UIHelper.finish(this));
		mProgressbar = (ProgressBar) findViewById(R.id.short_transport_bill_detail_head_progress);
		mDeparture = (TextView) findViewById(R.id.short_transport_bill_detail_departure);
		mArrival = (TextView) findViewById(R.id.short_transport_bill_detail_arrival);
		mGoodsInfo = (TextView) findViewById(R.id.short_transport_bill_detail_goodsInfo);
		mAmount = (TextView) findViewById(R.id.short_transport_bill_detail_amount);
		mPublishDate = (TextView) findViewById(R.id.short_transport_bill_detail_publishDate);
		mContactName = (TextView) findViewById(R.id.short_transport_bill_detail_contactMan);
		mContactMobile = (TextView) findViewById(R.id.short_transport_bill_detail_contactMobile);
		mRemark = (TextView) findViewById(R.id.short_transport_bill_detail_remark);
		mEndDate = (TextView) findViewById(R.id.short_transport_bill_detail_endDate);

		imgViewCall = (ImageView) findViewById(R.id.short_transport_bill_detail_call);
		imgViewText = (ImageView) findViewById(R.id.short_transport_bill_detail_text);
		imgViewChat = (ImageView) findViewById(R.id.short_transport_bill_detail_chat);

		imgViewCall.setOnClickListener(CallClickListener);
		imgViewText.setOnClickListener(TextClickListener);
		imgViewChat.setOnClickListener(ChatClickListener);
	}

	private void initData() {
		// Created on the main thread, so handleMessage runs there and may touch views. Code 1
		// means a bill with a positive id was loaded, 0 means nothing usable came back, and -1
		// carries the AppException.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					mDeparture.setText(shortTransportBillDetail.getDeparture());
					mArrival.setText(shortTransportBillDetail.getArrival());
					mGoodsInfo.setText(shortTransportBillDetail.getGoodsInfo());
					mAmount.setText(shortTransportBillDetail.getAmount()
							.toString());
					mPublishDate.setText((shortTransportBillDetail
							.getPublishDate()));
					mContactName.setText(shortTransportBillDetail
							.getContactName());
					String mobile = shortTransportBillDetail.getContactMobile();
					mContactMobile.setText(mobile);
					mRemark.setText(shortTransportBillDetail.getRemark());
					mEndDate.setText(shortTransportBillDetail.getEndDate());
					// The call button needs a number matching either the landline or the mobile
					// pattern, but the text button needs the mobile pattern. For example
					// "010-12345678" reveals only the call button, while an 11-digit number such
					// as "13812345678" reveals both.
					if (!StringUtils.isNullOrEmpty(mobile)) {
						if (validatePhone(mobile).booleanValue()
								|| validateMobile(mobile).booleanValue()) {
							imgViewCall.setVisibility(View.VISIBLE);
						}
						if (validateMobile(mobile).booleanValue()) {
							imgViewText.setVisibility(View.VISIBLE);
						}
					}
					// A chat id of "0" is treated like an empty one, so the chat button stays
					// hidden.
					if (!StringUtils.isNullOrEmpty(shortTransportBillDetail
							.getSenderChatId())
							&& !shortTransportBillDetail.getSenderChatId()
									.equalsIgnoreCase("0")) {
						imgViewChat.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == 0) {
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(ShortTransportBillDetail.this,
							R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException) msg.obj)
							.makeToast(ShortTransportBillDetail.this);
				}
			}
		};
		this.initData(billId, true);
	}

	/**
	 * Shows the progress bar and then always posts exactly one message to mHandler, whether the
	 * fetch succeeds, returns nothing or throws.
	 */
	private void initData(final int billId, final boolean isRefresh) {
		headButtonSwitch(DATA_LOAD_ING);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					shortTransportBillDetail = ((AppContext) getApplication())
							.getShortTransportBill(billId, isRefresh);
					// A bill whose id is 0 or negative counts as not found and leads to the
					// empty-data toast.
					msg.what = shortTransportBillDetail != null
							&& shortTransportBillDetail.getId() > 0 ? 1 : 0;
					msg.obj = (shortTransportBillDetail != null) ? shortTransportBillDetail
							.getNotice() : null;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Compiles the pattern on every call and uses matches(), so the whole string must fit, not
	 * just part of it.
	 */
	public static Boolean regex(String regexStr, String str) {
		Pattern regex = Pattern.compile(regexStr);
		Matcher matcher = regex.matcher(str);
		return matcher.matches();
	}

	/**
	 * 验证手机号码
	 */
	public static Boolean validateMobile(String mobile) {
		// Accepts only strings made of digits, built from a three-digit group and then repeated
		// four-digit groups; an 11-digit string matches, and any dash, space or plus sign fails.
		String regexStr = "([0-9]{3})+([0-9]{4})+([0-9]{4})+";
		return regex(regexStr, mobile);
	}

	/**
	 * 验证固定电话号码
	 * 
	 * @param phone
	 *            电话号码
	 * @return 验证成功返回true，验证失败返回false
	 */
	public static Boolean validatePhone(String phone) {
		// An optional prefix "(dd)", "(ddd)" or "ddd-", then an optional area code starting with 0
		// in parentheses or followed by a dash, then 7 or 8 digits not starting with 0, then an
		// optional "-" and 1 to 4 digits of extension.
		String regexStr = "^((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-)?[1-9]\\d{6,7}(\\-\\d{1,4})?$";
		return regex(regexStr, phone);
	}

	// 头部按钮展示
	private void headButtonSwitch(int index) {
		switch (index) {
		case DATA_LOAD_ING:
			mProgressbar.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			mProgressbar.setVisibility(View.GONE);
			break;
		case DATA_LOAD_FAIL:
			mProgressbar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Uses ACTION_CALL, which places the call directly instead of opening the dialer; with no bill
	 * loaded the number is "" and nothing starts.
	 */
	private View.OnClickListener CallClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String telNumber = shortTransportBillDetail != null ? shortTransportBillDetail
					.getContactMobile() : "";
			if (telNumber.length() != 0) {
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ telNumber));
				startActivity(i);
			}
		}
	};
	/**
	 * Opens the messaging app addressed to the contact mobile through an smsto: URI.
	 */
	private View.OnClickListener TextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String telNumber = shortTransportBillDetail != null ? shortTransportBillDetail
					.getContactMobile() : "";
			if (telNumber.length() > 0) {
				Uri smsToUri = Uri.parse("smsto:" + telNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
			}
		}
	};

	/**
	 * Reachable only after the chat button is made visible by a successful load, so the bill is
	 * set by then.
	 */
	private View.OnClickListener ChatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ShortTransportBillDetail.this,
					ChatDetail.class);
			intent.putExtra("anotherId",
					shortTransportBillDetail.getSenderChatId());
			intent.putExtra("anotherName",
					shortTransportBillDetail.getContactName());
			startActivity(intent);
		}
	};

}
