/*
 * Resets an account password by phone number: the user enters a mobile number, requests an SMS
 * verification code, and then submits the code with a new password. Both network calls run on
 * background threads. Each thread reports back through a Handler message whose what is 1 for
 * success, 0 for a server-side rejection, or -1 for an exception. Both buttons stay disabled while
 * a request runs, and each handler re-enables them. An SMS receiver is registered on the first
 * code request and is tracked by mIsRegister. It fills the code field from incoming messages that
 * contain a keyword, and it is unregistered on back key or destroy. A 60-second countdown keeps
 * the request button disabled after a code has been sent.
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
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

public class GetPassword extends BaseActivity {

	private Button btn_getconfirm;
	private Button btn_submit;
	private Button btn_back;
	/**
	 * True only while mSmsReceiver is registered; it guards both registering and unregistering so
	 * neither happens twice.
	 */
	private boolean mIsRegister;
	private AutoCompleteTextView txt_account;
	private AutoCompleteTextView txt_confirm;
	private AutoCompleteTextView txt_newpassword;
	private ProgressBar mHeadProgress;// 标题栏进度条
	private AnimationDrawable loadingAnimation;
	private TimeCount mTimeCount;
	private SmsReceiver mSmsReceiver;
	/**
	 * Action string of the system broadcast delivered when an SMS arrives; SmsReceiver is
	 * registered with a filter on it.
	 */
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Only SMS bodies containing this text are used to fill the verification code field.
	 */
	private static final String KEY_WORD_MESSAGE = "配载网";

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_password);	
        
		mIsRegister = false;
		txt_account = (AutoCompleteTextView) findViewById(R.id.getPassword_account);
		txt_confirm = (AutoCompleteTextView) findViewById(R.id.getPassword_confirm);
		txt_newpassword = (AutoCompleteTextView) findViewById(R.id.getPassword_newpassword);
		mHeadProgress = (ProgressBar) findViewById(R.id.get_password_head_progress);
		
		// The activity expects to be started with an extras bundle; the account extra is optional
		// and only prefilled when non-empty.
		String account = getIntent().getExtras().getString("account");
		if(!StringUtils.isEmpty(account))
			txt_account.setText(account);
		
		btn_getconfirm = (Button) findViewById(R.id.get_password_btn_getconfirm);
		btn_getconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are disabled before validation so a second request cannot start,
				// which is why every early return below must restore them.
				mHeadProgress.setVisibility(ProgressBar.VISIBLE);
				btn_getconfirm.setClickable(false);
				btn_submit.setClickable(false);
				String account = txt_account.getText().toString();
				// 验证手机号码
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_null));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				} else if (!StringUtils.isMobile(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_error));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				}
				// Registering only on the first tap keeps repeated taps from stacking receivers;
				// the same receiver stays active for later code requests.
				if (!mIsRegister) {
					// 实例化短信接收器，并注册这个接收器
					mSmsReceiver = new SmsReceiver();
					IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);
					registerReceiver(mSmsReceiver, receiverFilter);
					mIsRegister = true;
				}
				// 请求短信验证码
				verifyMobile(account);
			}
		});
		
		btn_submit = (Button) findViewById(R.id.getPassword_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeadProgress.setVisibility(ProgressBar.VISIBLE);
				btn_getconfirm.setClickable(false);
				btn_submit.setClickable(false);
				String account = txt_account.getText().toString();
				// 验证手机号码
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_null));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				} else if (!StringUtils.isMobile(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_error));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				}
				// 验证登录密码为合法
				String pwd = txt_newpassword.getText().toString().trim();
				// The password is trimmed before checking, and anything shorter than 6 characters
				// is rejected, e.g. "abc12" fails while "abc123" passes.
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_pwd_null));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				} else if (pwd.length()<6) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_pwd_error));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				}
				// 验证验证码为合法
				String verifyCode = txt_confirm.getText().toString().trim();
				if (StringUtils.isEmpty(verifyCode)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_verify_null));
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_getconfirm.setClickable(true);
					btn_submit.setClickable(true);
					return;
				} 
				//提交数据
				User user = new User();
				// The entered phone number serves as both the account and the mobile field of the
				// submitted user.
				user.setAccount(account);
				user.setMobile(account);
				user.setPwd(pwd);
				user.setVerifyCode(verifyCode);
				submitRegister(user);
			}
		});
		
		btn_back = (Button) findViewById(R.id.get_password_header_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 注册提交
	 * 
	 * @param user
	 */
	@SuppressLint("HandlerLeak")
	private void submitRegister(final User user) {
		// Created on the UI thread, so handleMessage runs there and may touch views; the worker
		// thread below only posts the result to it.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(ProgressBar.GONE);
				btn_getconfirm.setClickable(true);
				btn_submit.setClickable(true);
				// A value of 1 means the server accepted the change, 0 carries the server's error
				// text in obj, and -1 carries the thrown exception.
				if (msg.what == 1) {
					UIHelper.ToastMessage(GetPassword.this, R.string.msg_change_password_reg_submit_successful);
					// 只有记住密码的登录才保存新密码
					if (((AppContext)getApplication()).getLoginInfo().isRememberMe()) {
						((AppContext)getApplication()).setProperty("user.pwd", user.getPwd());
					}
					// On success the screen closes; on failure it stays open with the buttons
					// re-enabled so the user can retry.
					GetPassword.this.finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(GetPassword.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(GetPassword.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread, so the blocking network call does not freeze the
					// screen; views are only touched later in the handler.
					AppContext ac = (AppContext) getApplication();
					User regUser = ac.submitPassword(user);
					// 保存提交的密码
					regUser.setPwd(user.getPwd());
					// Success is decided by the validation result in the response, not merely by
					// the call returning without an exception.
					Result res = regUser.getValidate();
					if(res.OK()){
						msg.what = 1;
						msg.obj = regUser;
					}else{
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Exactly one message is sent per request on every path, so the buttons and
				// progress bar are always restored.
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * 验证手机号码
	 * 
	 * @param mobile
	 */
	@SuppressLint("HandlerLeak")
	private void verifyMobile(final String mobile) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(ProgressBar.GONE);
				btn_getconfirm.setClickable(true);
				btn_submit.setClickable(true);
				if (msg.what == 1) {
					UIHelper.ToastMessage(GetPassword.this, R.string.msg_reg_verify_get);
					// 实例化时间计数器
					mTimeCount = new TimeCount(60000, 1000);
					// The handler re-enabled the button a few lines above; it is disabled again
					// here so no new code can be requested during the countdown.
					btn_getconfirm.setClickable(false);
					// 开启计时器
					mTimeCount.start();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(GetPassword.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(GetPassword.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.getVerifyCode(mobile);
					if(res.OK()){
						msg.what = 1;
						msg.obj = res;
					}else{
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is destroyed.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// 注销短信接收监听
		if (mIsRegister) {
			unregisterReceiver(mSmsReceiver);
			// Clearing the flag keeps the same receiver from being unregistered a second time.
			mIsRegister = false;
		}
	}
	
	/**
	 * 监听后退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsRegister) {
				// Pressing back unregisters the receiver early and clears the flag, so onDestroy
				// skips a second unregister.
				unregisterReceiver(mSmsReceiver);
				mIsRegister = false;
			}
		}
		// Returning the superclass result keeps the default back behaviour of finishing the
		// activity.
		return super.onKeyDown(keyCode, event);
	}
	
	
	// 实现短信接收广播
	public class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "pdus" extra holds the raw parts of the arriving message; each part is decoded
			// and its body appended in order, so a multipart text is read as one string.
			Bundle bundle = intent.getExtras();
			SmsMessage message[] = null;
			StringBuilder content = new StringBuilder();
			if (bundle != null) {
				Object oPdus[] = (Object[]) bundle.get("pdus");
				message = new SmsMessage[oPdus.length];
				for (int i = 0, x = oPdus.length; i < x; i++) {
					message[i] = SmsMessage.createFromPdu((byte[]) oPdus[i]);
					content.append(message[i].getDisplayMessageBody());
				}
			}
			if (content.toString() != "") {
				// 短信内容如果含有关键字，判断通过
				if (content.toString().trim().indexOf(KEY_WORD_MESSAGE) != -1) {
					String strMessage = StringUtils.getNumformStr(content
							.toString().trim());
					txt_confirm.setText(strMessage);
				}
			}
		}
	}

	class TimeCount extends CountDownTimer {
		/**
		 * A format string whose %d placeholder receives the remaining seconds; the surrounding
		 * font tag is rendered through Html.fromHtml in onTick.
		 */
		private String strCount ="<font color='#7E7F80'>"+"("+"%d)"+getString(R.string.get_password_btn_getconfirm)+"</font>";
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the plain button label and makes it clickable again once the 60 seconds
			// have passed.
			btn_getconfirm.setText(getString(R.string.get_password_btn_getconfirm));
			btn_getconfirm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getconfirm.setClickable(false);
			// Integer division turns milliseconds into whole seconds, e.g. 59400 ms left displays
			// as 59.
			btn_getconfirm.setText(Html.fromHtml(String.format(strCount, millisUntilFinished / 1000)));
		}
	}
}
