/*
 * Collects a short-haul transport offer (truck number, length, weight, type, remark, starting
 * price) and sends it to the server through AppContext on a background thread. onCreate reads an
 * optional ShortTransport extra for editing, loads picker choices with initSysCode, binds the
 * fields in initView, and then prefills them with initData. Length and type are chosen from wheel
 * dialogs backed by the two string arrays. The submit listener validates the fields and builds a
 * ShortTransport, then flips the ViewSwitcher to the loading view. submitPublishShortTransport
 * flips it back when the worker thread's Message arrives on the UI thread.
 */
package com.raldevio.epz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.WheelView;

/**
 * 发布短线货源信息
 */
public class PublishShortTransport extends BaseActivity {
	AppContext appContext;
	private Button  btn_submit;
	private LoadingDialog loading;
	private Button mHeadBack;
	/**
	 * Read from the intent with a false default; decides whether a successful submit opens
	 * MyPublish or just finishes.
	 */
	private Boolean isBackToMyPublish;
	private User user;
	private InputMethodManager imm;
	private EditText txt_truckNo;
	private EditText txt_truckLength;
	private EditText txt_truckWeight;
	private EditText txt_truckType;
	private EditText txt_remark;
	private EditText txt_beginPrice;
	/**
	 * Non-null only when editing. Its id is copied into the submitted object, while a new offer is
	 * sent with id 0.
	 */
	private ShortTransport shortTransportDetail;
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private AnimationDrawable loadingAnimation;
	private Handler mHandler;

	// 短线货源车长默认数据，可被ApplicationContext中的数据替换
	private String[] truckLengths = { "3.2", "4.2", "5", "6.3", "6.8", "7.2", "7.6", "8", "9.6", "12", "13", "12.5",
			"16", "17.5" };
	// 短线货源车类型默认数据，可被ApplicationContext中的数据替换
	private String[] truckTypes = { "平板车", "高栏车", "半挂车", "箱式车", "海关监管车", "自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆",
			"危险品运输" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.publish_short_transport);

		// getSerializableExtra returns null when the extra is absent, which selects the create
		// path below.
		shortTransportDetail = (ShortTransport) getIntent().getSerializableExtra("shortTransportDetail");
		isBackToMyPublish = getIntent().getBooleanExtra("isBackToMyPublish", false);

		appContext = (AppContext) getApplication();
		// initView calls user.getTruckNo() with no null check, so this must return a User for the
		// screen to open.
		user = appContext.getLoginInfo();
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		mHeadBack = (Button) this.findViewById(R.id.publish_short_transport_header_back);
		mViewSwitcher = (ViewSwitcher) this.findViewById(R.id.publish_short_transport_view_switcher);
		regLoading = this.findViewById(R.id.publish_short_transport_loading);

		// Runs before any picker can open, so the wheels always show the replaced arrays when code
		// lists are available.
		initSysCode();

		initView();

		//如果shortTransportDetail不为空，说明为修改短线货源信息，取shortTransportDetail中的数据初始化界面信息
		if (shortTransportDetail != null) {
			// Must follow initView, because it writes into the EditText fields that initView looks
			// up; before that they are still null.
			initData(shortTransportDetail);
		}
		this.mHeadBack.setOnClickListener(UIHelper.finish(this));

		// 提交短线货源信息
		btn_submit = (Button) this.findViewById(R.id.publish_short_transport_btn_submit);
		btn_submit.setOnClickListener(mSubmitClick);
	}

	// 初始化短线货源信息
	private void initView() {
		txt_truckNo = (EditText) this.findViewById(R.id.publish_short_transport_truckNo);
		// The literal text "null" is treated like a missing value, so it is never shown as a truck
		// number.
		if (user.getTruckNo() != null && !user.getTruckNo().equalsIgnoreCase("null")) {
			txt_truckNo.setText(user.getTruckNo());
		}
		// Only for this member type is the field explicitly made focusable; otherwise it keeps the
		// focusability set in the layout.
		if (user.getMemType() != null && user.getMemType().equalsIgnoreCase("30")) {
			txt_truckNo.setFocusable(true);
			txt_truckNo.setFocusableInTouchMode(true);
		}

		txt_truckLength = (EditText) this.findViewById(R.id.publish_short_transport_truckLength);
		// Length and type are meant to be filled through the wheel pickers these touch listeners
		// open.
		txt_truckLength.setOnTouchListener(mTruckLengthOnTouch);

		txt_truckWeight = (EditText) this.findViewById(R.id.publish_short_transport_truckWeight);

		txt_truckType = (EditText) this.findViewById(R.id.publish_short_transport_truckType);
		txt_truckType.setOnTouchListener(mTruckTypeOnTouch);

		txt_remark = (EditText) this.findViewById(R.id.publish_short_transport_remark);

		txt_beginPrice = (EditText) this.findViewById(R.id.publish_short_transport_truckBeginPrice);
	}

	// 从ApplicationContext获得短线货源车长、车类型数据
	public void initSysCode() {
		SysCodeList sysCodeList = null;
		int i;
		// Each code list replaces its array only when it exists and is non-empty; otherwise the
		// defaults above stay. For example, a list of 5 codes yields a truckTypes array of length
		// 5 holding their names in list order.
		if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10006");
			if (sysCodeList != null && sysCodeList.getCodeList() != null && sysCodeList.getCodeList().size() > 0) {
				truckTypes = new String[sysCodeList.getCodeList().size()];
				for (i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckTypes[i] = sysCode.getName();
				}
			}
		}

		// Same rule for truck lengths: a missing or empty list leaves the 14 default lengths in
		// place.
		if (appContext.getSysCodeListByKey("sysCode_10001-10105") != null) {
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10105");
			if (sysCodeList != null && sysCodeList.getCodeList() != null && sysCodeList.getCodeList().size() > 0) {
				truckLengths = new String[sysCodeList.getCodeList().size()];
				for (i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckLengths[i] = sysCode.getName();
				}
			}
		}
	}

    //车长滚轮
	private View.OnTouchListener mTruckLengthOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN opens the dialog, so one touch opens one dialog rather than one per
			// move or up event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				WindowManager wm = PublishShortTransport.this.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// The wheel's text size is derived from the screen width and height, then enlarged
				// by 4.
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishShortTransport.this);
				dialog.setTitle("选择车辆长度");

				final WheelView catalogWheel = new WheelView(PublishShortTransport.this, fontSize, 80);

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The wheel's adapter wraps this same array, so getCurrentItem() is an
						// index into truckLengths.
						txt_truckLength.setText(truckLengths[catalogWheel.getCurrentItem()].toString());
					}
				});

				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Cyclic, so scrolling past the last length wraps around to the first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckLengths));

				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			// Returning false leaves the event unconsumed, so the EditText still runs its own
			// touch handling.
			return false;
		}
	};

//车辆类型数据
	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				WindowManager wm = PublishShortTransport.this.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishShortTransport.this);
				dialog.setTitle("选择车辆类型");

				final WheelView catalogWheel = new WheelView(PublishShortTransport.this, fontSize, 180);

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The index comes from a wheel built on the same truckTypes array, so it
						// selects the name that was shown.
						txt_truckType.setText(truckTypes[catalogWheel.getCurrentItem()].toString());
					}
				});

				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckTypes));

				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	////提交短线货源信息
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		// Fields are checked in order. Only the first empty or non-numeric one is reported, and
		// nothing is submitted.
		public void onClick(View v) {
			ShortTransport shortTransport = null;
			//隐藏键盘touch事件
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			//车牌号
			String truckNo = txt_truckNo.getText().toString();
			if (StringUtils.isEmpty(truckNo)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckNo_null));
				return;
			}

			//车长
			String truckLength = txt_truckLength.getText().toString();
			if (StringUtils.isEmpty(truckLength)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckLength_null));
				return;
			}
			//载重
			String truckWeight = txt_truckWeight.getText().toString();
			if (StringUtils.isEmpty(truckWeight)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckWeight_null));
				return;
			}
			//车型
			String truckType = txt_truckType.getText().toString();
			if (StringUtils.isEmpty(truckType)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckType_null));
				return;
			}
			//价格
			String beginPrice = txt_beginPrice.getText().toString();
			if (StringUtils.isEmpty(beginPrice)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckPrice_null));
				return;
			}

			shortTransport = new ShortTransport();
			// Editing keeps the original record's id; a new offer goes out with id 0.
			shortTransport.setId(shortTransportDetail != null ? shortTransportDetail.getId() : 0);
			shortTransport.setTruckNo(truckNo);
			shortTransport.setTruckLength(truckLength);
			// Weight and price must be numeric text. Anything else is reported and nothing is
			// submitted.
			try {
				// For example, "12.5" becomes 12.5, while "abc" throws and reuses the empty-weight
				// message.
				shortTransport.setTruckWeight(Double.parseDouble(truckWeight));
			} catch (NumberFormatException e) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckWeight_null));
				return;
			}
			shortTransport.setTruckType(truckType);
			// The remark is optional and only trimmed; it is never checked.
			shortTransport.setRemark(txt_remark.getText().toString().trim());
			try {
				shortTransport.setBeginPrice(Double.parseDouble(beginPrice));
			} catch (NumberFormatException e) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_publish_short_transport_truckPrice_null));
				return;
			}

			////如果已经登陆，调用submitPublishShortTransport函数
			if (!appContext.isLogin()) {
				UIHelper.showLoginDialog(PublishShortTransport.this);
			} else {
				// The loading view's background is an AnimationDrawable. showNext flips to the
				// loading view, and the handler's showPrevious flips back.
				loadingAnimation = (AnimationDrawable) regLoading.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();
				submitPublishShortTransport(shortTransport);
			}

		}
	};

	//提交短线货源信息
	private void submitPublishShortTransport(final ShortTransport shortTransport) {
		// Created on the UI thread from the click listener, so handleMessage runs there and may
		// update views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every outcome, so the form comes back whether the submit succeeded or
				// failed.
				mViewSwitcher.showPrevious();
				// 1 means success, 0 means the server rejected the offer and obj holds its error
				// text, and -1 means an exception is carried in obj.
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishShortTransport.this,
							R.string.msg_publish_short_transport_submit_successful);
					// This branch opens MyPublish on its short-transport tab without calling
					// finish(), so this screen stays in the back stack.
					if (isBackToMyPublish) {
						Intent intent = new Intent(PublishShortTransport.this, MyPublish.class);
						intent.putExtra("myPublishCatalog", "shorttransportsource");
						startActivity(intent);
					} else {
						finish();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(
							PublishShortTransport.this,
							getString(R.string.msg_publish_truck_submit_fail)
									+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PublishShortTransport.this);
				}
			}
		};
		// The network call runs on a plain thread, and its only output is the single Message sent
		// to the handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitPublishShortTransport(shortTransport);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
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

	// shortTransportDetail不为空时显示修改页面，为shortTransportDetail赋值
	private void initData(ShortTransport shortTransportDetail) {
		txt_truckNo.setText(shortTransportDetail.getTruckNo());
		txt_truckLength.setText(shortTransportDetail.getTruckLength());
		// A null weight or price becomes empty text. Non-null values use toString(), so 12.0 shows
		// as "12.0".
		txt_truckWeight.setText(shortTransportDetail.getTruckWeight() != null ? shortTransportDetail.getTruckWeight()
				.toString() : "");
		txt_truckType.setText(shortTransportDetail.getTruckType());
		txt_remark.setText(shortTransportDetail.getRemark());
		Object beginPrice = shortTransportDetail.getBeginPrice();
		txt_beginPrice.setText(beginPrice != null ? beginPrice.toString() : "");
	}
}
