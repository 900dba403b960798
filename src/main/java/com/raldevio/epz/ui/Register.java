/*
 * Drives a phone-number registration screen. It validates the form on the UI thread, sends the
 * request on a background thread, and reports the result through a Handler that leaves the loading
 * view. Requesting a code starts a 60-second countdown on the verify button and registers an SMS
 * receiver that fills the code field from matching messages. The mIsRegister flag ties the
 * receiver's lifetime together: it is set on the first code request and cleared by the back key or
 * onDestroy.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

public class Register extends BaseActivity {
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Only SMS bodies that contain this keyword after trimming have their extracted text copied
	 * into the verify code field.
	 */
	private static final String KEY_WORD_MESSAGE = "配载网";
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);

		this.imm = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Starts false because no receiver is registered yet; the verify click and the teardown
		// paths rely on this flag.
		mIsRegister = false;
		this.mViewSwitcher = (ViewSwitcher) this
				.findViewById(R.id.reg_view_switcher);
		this.regLoading = this.findViewById(R.id.reg_loading);
		this.btn_verify = (Button) this.findViewById(R.id.reg_btn_verify);
		this.btn_submit = (Button) this.findViewById(R.id.reg_btn_submit);
		this.txt_account = (AutoCompleteTextView) this
				.findViewById(R.id.reg_account);
		this.txt_pwd = (EditText) this.findViewById(R.id.reg_password);
		this.txt_confirm_pwd = (EditText) this
				.findViewById(R.id.reg_confirm_password);
		this.txt_verify_code = (EditText) this.findViewById(R.id.reg_verify_code);
		this.txt_contact_name = (EditText) this.findViewById(R.id.reg_contact_name);
		this.txt_truck_no = (EditText) this.findViewById(R.id.reg_truck_no);
		this.txt_recommendMan = (EditText) this.findViewById(R.id.reg_recommend_man);
		this.rdo_gender_f = (RadioButton) this.findViewById(R.id.reg_radio_sexf);
		this.rdo_gender_m = (RadioButton) this.findViewById(R.id.reg_radio_sexm);
		this.btn_submit.setOnClickListener(this.mSubmitClick);
		this.btn_verify.setOnClickListener(this.mVerifyClick);

		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Pre-fills the account with the number the telephony service reports, and the user can
		// still edit it before validation.
		this.txt_account.setText(phoneMgr.getLine1Number());
	}

	/**
	 * 提交注册
	 */
	private void submitRegister(final User user) {
		// Created while running on the UI thread, so handleMessage runs there. The what codes are
		// 1 for success with a User, 0 for a rejection with an error string, and -1 for an
		// exception. Each branch first undoes the showNext done by the click listener.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				mViewSwitcher.showPrevious();

				if (msg.what == 1) {
					UIHelper.ToastMessage(Register.this,
							R.string.msg_reg_submit_successful);
					AppContext ac = (AppContext) getApplication();
					ac.saveLoginInfo((User) msg.obj); // 设置登录用户到运行上下文
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Register.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Register.this);
				}
			}
		};

		// Every path through run posts exactly one message, so the loading view is always switched
		// back.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User regUser = ac.submitRegister(user);
					// Copies the typed password onto the returned user and marks remember-me, so
					// saveLoginInfo in the handler stores a complete login.
					regUser.setPwd(user.getPwd());
					regUser.setRememberMe(true);
					// Success is decided by the returned user's validation result, not by the call
					// completing.
					Result res = regUser.getValidate();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = regUser;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The handler casts obj to AppException and shows it as a toast.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取手机验证码
	 */
	private void verifyMobile(final String mobile) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				mViewSwitcher.showPrevious();

				if (msg.what == 1) {
					UIHelper.ToastMessage(Register.this,
							R.string.msg_reg_verify_get);
					// The countdown runs 60000 ms in 1000 ms steps, so the label counts down
					// roughly from 60 to 1 before onFinish restores the button.
					mTimeCount = new TimeCount(60000, 1000);
					// Disabled at once, before the first tick, so a second code request cannot
					// start.
					btn_verify.setClickable(false);
					mTimeCount.start();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Register.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Register.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.getVerifyCode(mobile);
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


	// 注册提交按钮
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏软键盘

			// 验证用户名
			String account = txt_account.getText().toString();
			// Uses the same empty and isMobile checks as the verify click, so a code can only be
			// requested for a number that submit accepts.
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_null));
				return;
			} else if(!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_error));
				return;
			}

			// 验证密码
			String pwd = txt_pwd.getText().toString().trim();
			if (StringUtils.isEmpty(pwd)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_pwd_null));
				return;
			} else if (pwd.length() < 6) {
				UIHelper.ToastMessage(v.getContext(),
					getString(R.string.msg_reg_pwd_error));
				return;
			} else {
				// Checked only after the password passes; the two values are compared after
				// trimming.
				String conpwd = txt_confirm_pwd.getText().toString().trim();
				if (StringUtils.isEmpty(conpwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_reg_confirm_pwd_null));
					return;
				} else if (!conpwd.equals(pwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_reg_confirm_pwd_error));
					return;
				}
			}

			String verifyCode = txt_verify_code.getText().toString().trim();
			if(StringUtils.isEmpty(verifyCode)){
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_verify_null));
				return;
			}
			
			String contact_name = txt_contact_name.getText().toString().trim();
			if(StringUtils.isEmpty(contact_name)){
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_contact_null));
				return;
			}else{
				User user = new User();
				user.setAccount(account);
				// The phone number is used as both the account and the mobile.
				user.setMobile(account);
				user.setPwd(pwd);
				user.setVerifyCode(verifyCode);
				user.setContactName(contact_name);
				// Sex is "0" when the female radio is checked and "1" otherwise, including when
				// neither is checked.
				if(rdo_gender_f.isChecked()){
					user.setSex("0");
				}else{
					user.setSex("1");
				}
				
				// Truck number and recommender are optional; empty strings are sent as they are.
				user.setTruckNo(txt_truck_no.getText().toString().trim());
				user.setRecommendMan(txt_recommendMan.getText().toString().trim());
				// The animation is the background of the loading view, and showNext swaps that
				// view in until the handler calls showPrevious.
				loadingAnimation = (AnimationDrawable) regLoading.getBackground();
				loadingAnimation.start();
				
				mViewSwitcher.showNext();
				
				submitRegister(user);
			}
		}
	};
	
	private View.OnClickListener mVerifyClick = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏软键盘

			// 验证用户名
			String account = txt_account.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_null));
				return;
			} else if(!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_error));
				return;
			}

			loadingAnimation = (AnimationDrawable) regLoading.getBackground();
			loadingAnimation.start();
			mViewSwitcher.showNext();
			// The flag makes repeated verify taps reuse the receiver that is already registered
			// instead of registering another one.
			if(!mIsRegister){
				mSmsReceiver = new SmsReceiver();
				IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);	
				registerReceiver(mSmsReceiver, receiverFilter);
				mIsRegister = true;
			}
			verifyMobile(account);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from changing the button after the activity is
		// gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		if(this.mIsRegister){
			this.unregisterReceiver(mSmsReceiver);
			// Clearing the flag keeps onDestroy and onKeyDown (which may also release it) from
			// unregistering the same receiver twice.
			this.mIsRegister = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press releases the SMS receiver before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.mIsRegister) {
			this.unregisterReceiver(mSmsReceiver);
			this.mIsRegister = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 内部类倒计时
	class TimeCount extends CountDownTimer {

		/**
		 * %d receives the remaining seconds, followed by the verify label, wrapped in a font tag
		 * that Html.fromHtml renders.
		 */
		private String strCount = "<font color='#7E7F80'>(%d)"
				+ getString(R.string.reg_btn_verify) + "</font>";

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_verify.setText(getString(R.string.reg_btn_verify));
			btn_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled again on each tick so the button stays unclickable for the whole countdown.
			btn_verify.setClickable(false);
			// Uses integer division, so 45300 ms remaining shows as 45.
			long timeCount = millisUntilFinished / 1000;//转换成剩余时间
			String tmpStr = String.format(this.strCount, timeCount);
			btn_verify.setText(Html.fromHtml(tmpStr));// 设置按钮文本
		}
	}
	
	/**
	 * 有短信进入时触发的事件
	 */
	public class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			StringBuilder message = new StringBuilder();
			if (bundle != null) {
				// Each pdu is one part of a message; the part bodies are joined in order before
				// the keyword check.
				Object[] pdus = (Object[]) bundle.get("pdus");
				for(Object pdu : pdus) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
					message.append(msg.getDisplayMessageBody());
				}
			}
			// With no extras or no text, the code field is left unchanged.
			if (!message.toString().equals("")) {
				if (message.toString().trim().indexOf(KEY_WORD_MESSAGE) != -1) {
					// The result of getNumformStr on the trimmed body replaces whatever is in the
					// code field.
					String messageStr = StringUtils.getNumformStr(message
							.toString().trim());
					txt_verify_code.setText(messageStr);
				}
			}
		}
	}

	private ViewSwitcher mViewSwitcher;
	private Button mHeadBack;
	/**
	 * Stays null until the first successful code request, which is why onDestroy checks it.
	 */
	private TimeCount mTimeCount;
	private Button btn_verify;
	private Button btn_submit;
	private AutoCompleteTextView txt_account;
	private EditText txt_pwd;
	private EditText txt_confirm_pwd;
	private EditText txt_verify_code;
	private EditText txt_contact_name;
	private EditText txt_truck_no;
	private EditText txt_recommendMan;
	private RadioButton rdo_gender_f;
	private RadioButton rdo_gender_m;
	private View regLoading;
	private AnimationDrawable loadingAnimation;
	private InputMethodManager imm;
	private SmsReceiver mSmsReceiver;
	/**
	 * True exactly while mSmsReceiver is registered; it guards every call to unregisterReceiver.
	 */
	private boolean mIsRegister;
}
