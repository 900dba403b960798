/*
 * Runs the first registration screen, where the user enters a mobile number, a password and an SMS
 * verification code, and picks one of three member kinds. The verify button checks the number and
 * registers an SMS receiver the first time. It then requests a code on a worker thread, and on
 * success a 60-second countdown keeps the button locked. The receiver fills the code field from
 * incoming SMS text that contains the keyword. The next-step button validates every field in turn,
 * and submitRegister sends the user off the UI thread; its Handler then opens the registration
 * screen that matches the chosen kind.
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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

public class Register1 extends BaseActivity {

	// 验证码短信中包含的关键字
	private static final String KEY_WORD_MESSAGE = "配载网";
	/**
	 * System broadcast action for incoming SMS; the receiver is registered for it only after a
	 * number passes validation in mVerifyClick.
	 */
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	private Button mHeadBack;
	private AutoCompleteTextView txt_account;
	private Button btn_verify;
	private Button btn_next_step;
	private EditText txt_pwd;
	private EditText txt_verify_code;
	private CheckBox ckDriver;
	private CheckBox ckOwner;
	private CheckBox ckLogistics;

	private InputMethodManager imm;
	private ProgressBar mHeadProgress;
	private AnimationDrawable loadingAnimation;
	/**
	 * Created anew on each successful code request and kept so onDestroy can cancel it.
	 */
	private TimeCount mTimeCount;
	private SmsReceiver mSmsReceiver;
	/**
	 * True once mSmsReceiver is registered; it stops repeated verify clicks from registering a
	 * second receiver and tells onDestroy whether to unregister.
	 */
	private boolean mIsRegister;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mIsRegister = false;

		mHeadBack = (Button) findViewById(R.id.register_header_back);
		mHeadProgress = (ProgressBar) findViewById(R.id.register_header_progress);

		btn_verify = (Button) findViewById(R.id.reg_btn_verify);
		btn_next_step = (Button) findViewById(R.id.reg_btn_next_step);
		txt_account = (AutoCompleteTextView) findViewById(R.id.reg_account);
		txt_pwd = (EditText) findViewById(R.id.reg_password);
		txt_verify_code = (EditText) findViewById(R.id.reg_verify_code);

		btn_next_step.setOnClickListener(mNextStepClick);
		btn_verify.setOnClickListener(mVerifyClick);
		// The header back button just finishes via UIHelper, while the hardware back key is
		// handled separately in onKeyDown.
		mHeadBack.setOnClickListener(UIHelper.finish(this));

		
		//注册类型选择
		ckDriver=(CheckBox)findViewById(R.id.reg_choose_driver);
		ckOwner = (CheckBox) findViewById(R.id.reg_choose_owner);
		ckLogistics=(CheckBox)findViewById(R.id.reg_choose_logistics);
		// The three boxes behave as a radio group: each click checks its own box and clears the
		// other two, so after any click exactly one is checked when mNextStepClick reads them.
		ckDriver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ckDriver.setChecked(true);
				ckOwner.setChecked(false);
				ckLogistics.setChecked(false);
			}
		});
		ckOwner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ckDriver.setChecked(false);
				ckOwner.setChecked(true);
				ckLogistics.setChecked(false);
			}
		});
		ckLogistics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ckDriver.setChecked(false);
				ckOwner.setChecked(false);
				ckLogistics.setChecked(true);
			}
		});
	}

	/**
	 * Checks in a fixed order: number present, number passes isMobile, trimmed password present
	 * and at least 6 characters, trimmed code present. The first failure shows a toast, re-enables
	 * both buttons and hides the progress bar. Buttons stay disabled only when submitRegister is
	 * reached, and its Handler restores them.
	 */
	private OnClickListener mNextStepClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			btn_next_step.setClickable(false);
			btn_verify.setClickable(false);
			mHeadProgress.setVisibility(View.VISIBLE);
			
			//验证
			//验证手机号
			String account = txt_account.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_null));
				btn_next_step.setClickable(true);
				btn_verify.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
			} else if (!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_error));
				btn_next_step.setClickable(true);
				btn_verify.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
			} else {
				//验证密码
				String pwd = txt_pwd.getText().toString().trim();
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_reg_pwd_null));
					btn_next_step.setClickable(true);
					btn_verify.setClickable(true);
					mHeadProgress.setVisibility(View.GONE);
				} else if (pwd.length() < 6) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_reg_pwd_error));
					btn_next_step.setClickable(true);
					btn_verify.setClickable(true);
					mHeadProgress.setVisibility(View.GONE);
				} else {
					//验证验证码
					String verifyCode = txt_verify_code.getText().toString()
							.trim();
					if (StringUtils.isEmpty(verifyCode)) {
						UIHelper.ToastMessage(v.getContext(),
								getString(R.string.msg_reg_verify_null));
						btn_next_step.setClickable(true);
						btn_verify.setClickable(true);
						mHeadProgress.setVisibility(View.GONE);
					} else {
						// 提交注册
						User user = new User();
						user.setAccount(account);
						user.setMobile(account);
						user.setPwd(pwd);
						user.setVerifyCode(verifyCode);

						// Defaults to 40, so with no box checked the flow is the same as for the
						// driver box. Driver maps to 40, owner to 10 and logistics to 30, and
						// submitRegister's Handler chooses the next screen from these same codes.
						String memType = "40"; 
						if (ckDriver.isChecked()) {
							memType = "40";
						} else if (ckOwner.isChecked()) {
							memType = "10";
						} else if (ckLogistics.isChecked()) {
							memType = "30";
						}
						user.setMemType(memType);
						
						submitRegister(user);
					}
				}
			}
		}
	};

	/**
	 * Only the verify button is disabled here, and this path never shows the progress bar, so
	 * setting it GONE on failure just keeps it hidden.
	 */
	private OnClickListener mVerifyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			btn_verify.setClickable(false);

			// 验证手机号
			String account = txt_account.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_null));
				btn_verify.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
			} else if (!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_phone_error));
				btn_verify.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
			} else {
				// The receiver is registered before the request goes out so an SMS arriving at
				// once is still caught; the flag keeps later clicks from adding another instance.
				if (!mIsRegister) {
					mSmsReceiver = new SmsReceiver();
					IntentFilter receiverFilter = new IntentFilter(
							ACTION_SMS_RECEIVER);
					registerReceiver(mSmsReceiver, receiverFilter);

					mIsRegister = true;
				}
				verifyMobile(account);
			}
		}
	};

	/**
	 * 短信接收器
	 * 
	 */
	public class SmsReceiver extends BroadcastReceiver {

		/**
		 * Joins the bodies of all PDUs in the broadcast into one string, so a message split into
		 * several parts is rebuilt before matching. Only text containing KEY_WORD_MESSAGE is
		 * passed to StringUtils.getNumformStr, and the result replaces the code field's contents.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			SmsMessage msg = null;
			StringBuilder message = new StringBuilder();

			if (null != bundle) {
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object obj : smsObj) {
					byte[] b = (byte[]) obj;
					msg = SmsMessage.createFromPdu(b);
					String s = msg.getDisplayMessageBody();
					message.append(s);
				}

			}
			if (message.toString() != "") {
				if (message.toString().trim().indexOf(KEY_WORD_MESSAGE) != -1) {
					String messageStr = StringUtils.getNumformStr(message
							.toString().trim());
					txt_verify_code.setText(messageStr);
				}
			}
		}
	}

	/**
	 * 提交注册
	 */
	@SuppressLint("HandlerLeak")
	private void submitRegister(final User user) {
		// Created on the UI thread that calls submitRegister, so it may touch views. It first
		// restores the progress bar and buttons for every outcome. A what of 1 means success, 0
		// means a refusal whose error text is appended to the toast, and -1 means an exception,
		// shown through AppException.makeToast.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE);
				btn_next_step.setClickable(true);
				btn_verify.setClickable(true);
				if (msg.what == 1) {
					// Next-step is disabled again so it cannot be resubmitted before finish()
					// closes this screen. The mobile and password passed on are read back from the
					// text fields, and the activity finishes even if no memType branch matches.
					btn_next_step.setClickable(false);
					// 按第一步选择的注册类型进入下一步
					if(user.getMemType().equalsIgnoreCase("40")){
						Intent intent = new Intent(Register1.this,
								Register2.class);
						intent.putExtra("mobile", txt_account.getText()
								.toString());
						intent.putExtra("pwd", txt_pwd.getText().toString());
						intent.putExtra("memType", "40");
						startActivity(intent);
					}else if(user.getMemType().equalsIgnoreCase("10")){
						Intent intent = new Intent(Register1.this,
								RegisterOwner.class);
						intent.putExtra("mobile", txt_account.getText()
								.toString());
						intent.putExtra("pwd", txt_pwd.getText().toString());
						intent.putExtra("memType", "10");
						startActivity(intent);
					}else if(user.getMemType().equalsIgnoreCase("30")){
						Intent intent = new Intent(Register1.this,
								RegisterLogistics.class);
						intent.putExtra("mobile", txt_account.getText()
								.toString());
						intent.putExtra("pwd", txt_pwd.getText().toString());
						intent.putExtra("memType", "30");
						startActivity(intent);
					}
					finish();					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Register1.this,
							getString(R.string.msg_reg_submit_fail) + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Register1.this);
				}
			}
		};
		// The network call runs off the UI thread, and the worker sends exactly one Message to
		// handler whatever happens. The form password is copied onto the returned user and
		// remember-me is set before getValidate is checked.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User regUser = ac.submitRegister(user);
					regUser.setPwd(user.getPwd());
					regUser.setRememberMe(true);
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
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param mobile
	 *            验证手机号
	 */
	@SuppressLint("HandlerLeak")
	private void verifyMobile(final String mobile) {
		// On success it starts a timer of 60 000 ms ticking every 1000 ms, which holds the verify
		// button locked until onFinish. On failure the button stays re-enabled so the user can
		// retry at once.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE);
				btn_verify.setClickable(true);
				if (msg.what == 1) {
					UIHelper.ToastMessage(Register1.this,
							R.string.msg_reg_verify_get);

					mTimeCount = new TimeCount(1000 * 60, 1000);// 构造CountDownTimer对象
					btn_verify.setClickable(false);
					mTimeCount.start();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Register1.this,
							getString(R.string.msg_reg_submit_fail) + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Register1.this);
				}
			}
		};
		// Follows the same worker pattern as submitRegister: one Message with what set to 1, 0 or
		// -1, posted back to handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.getRegVerifyCode(mobile);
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

	/**
	 * 验证码验证时间
	 * 
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * HTML format with one %d slot, shown in the given font colour. For example, 45 300 ms
		 * left gives 45300 / 1000 = 45, rendered as (45) followed by the button's label.
		 */
		private String strCount = "<font color='#7E7F80'>(%d)"
				+ getString(R.string.reg_btn_verify) + "</font>";

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_verify.setText(getString(R.string.reg_btn_verify));
			btn_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick because a failed next-step click re-enables btn_verify; the next
			// tick locks it again within a second.
			btn_verify.setClickable(false);
			// Integer division truncates, so 59 999 ms shows as 59.
			btn_verify.setText(Html.fromHtml(String.format(strCount,
					millisUntilFinished / 1000)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel stops further onTick and onFinish calls, which would otherwise touch btn_verify
		// after the activity is gone.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which is why the flag is checked first.
		if (mIsRegister) {
			unregisterReceiver(mSmsReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does not close the screen; it shows the login dialog and consumes
		// the event by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.showLoginDialog(Register1.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown for this screen.
		return false;
	}
}
