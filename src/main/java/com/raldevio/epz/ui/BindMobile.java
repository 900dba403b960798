/*
 * Binds a mobile number to the User passed under the intent extra "User". The verify button
 * validates the number, registers the SMS receiver once and fetches a code on a worker thread. A
 * 60-second countdown then keeps the button locked, and incoming SMS containing the keyword fill
 * the code field. Submit validates the number and the code, writes the number into the user and
 * posts it from another worker thread. Each worker reports to a UI-thread Handler through
 * msg.what: 1 success, 0 server refusal with its message, -1 the caught exception.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

public class BindMobile extends BaseActivity {

	/**
	 * The receiver is registered for this action only from mVerifyClick, so SMS are read only
	 * after a valid code request.
	 */
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Only messages whose trimmed body contains this keyword are used to fill the code field.
	 */
	private static final String KEY_WORD_MESSAGE = "配载网";
	
	private TimeCount mTimeCount;
	private User user;

	private InputMethodManager imm;//输入法控制
	/**
	 * This flag makes repeated verify clicks register one receiver, and lets onDestroy unregister
	 * only when a registration happened.
	 */
	private boolean mIsRegister;//判断手机接收发验证码短信广播是否注册

	private Button bind_btn_submit;
    private Button btn_verify;
    private AutoCompleteTextView bind_mobile;
    private EditText bind_verify_code;
    private SmsReceiver mSmsReceiver;
    private ProgressBar mHeadProgress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bind_mobile);
        
        this.getIntent().getExtras();
        // A serializable User is expected under "User"; mSubmitClick calls setMobile on it and
        // submitBindMobile saves it as the login info.
        user=(User)this.getIntent().getSerializableExtra("User");
        
        // "input_method" is the service name that returns an InputMethodManager.
        imm = ((InputMethodManager) getSystemService("input_method"));
        
        mHeadProgress = (ProgressBar)findViewById(R.id.bind_mobile_head_progress);
        
        //获取验证码
        btn_verify=(Button)findViewById(R.id.bind_btn_verify);
        btn_verify.setOnClickListener(mVerifyClick);
        bind_mobile=(AutoCompleteTextView)findViewById(R.id.bind_mobile);
        
        bind_verify_code=(EditText)findViewById(R.id.bind_verify_code);
        //提交
        bind_btn_submit=(Button)findViewById(R.id.bind_btn_submit);
        bind_btn_submit .setOnClickListener(mSubmitClick);
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the guard.
		if (mIsRegister) {
			unregisterReceiver(mSmsReceiver);
			mIsRegister = false;
		}
	}
	
	// 获取验证码按钮
	private View.OnClickListener mVerifyClick = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// The button is locked before validation so a double tap cannot start two requests.
			// Each early return unlocks it, and otherwise the response handler unlocks it.
			btn_verify.setClickable(false);

			//验证手机号码
			String account = bind_mobile.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_phone_null));
				btn_verify.setClickable(true);
                		mHeadProgress.setVisibility(View.GONE);
                		return;
			}
			if (!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_phone_error));
				btn_verify.setClickable(true);
                mHeadProgress.setVisibility(View.GONE);
                return;
            }

			//注册验证码短信广播
			if(!mIsRegister){
				mSmsReceiver = new SmsReceiver();
	            IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);
	            registerReceiver(mSmsReceiver,receiverFilter);
	            mIsRegister=true;
			}
			
			//获取验证码
			verifyMobile(account);
			
		}
	};

	// 提交绑定手机信息
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// Both buttons and the progress bar are locked while submitting, and every early
			// return below restores all three.
			bind_btn_submit.setClickable(false);
			btn_verify.setClickable(false);
			mHeadProgress.setVisibility(View.VISIBLE);

			// 验证手机号码
			String account = bind_mobile.getText().toString();
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_phone_null));
				bind_btn_submit.setClickable(true);
				btn_verify.setClickable(true);
                		mHeadProgress.setVisibility(View.GONE);
                		return;
			}
			if (!StringUtils.isMobile(account)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_phone_error));
				bind_btn_submit.setClickable(true);
				btn_verify.setClickable(true);
                mHeadProgress.setVisibility(View.GONE);
                return;
			}

			// 验证验证码是否为空
			String verifyCode = bind_verify_code.getText().toString().trim();
			if (StringUtils.isEmpty(verifyCode)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_verify_null));
				bind_btn_submit.setClickable(true);
				btn_verify.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			
			// The user carries the number into submitBindMobile and, on success, into
			// saveLoginInfo.
			user.setMobile(account);
			
			//提交数据
			submitBindMobile(user,verifyCode);

		}
	};

	// 获取验证码
	@SuppressLint("HandlerLeak")
	private void verifyMobile(final String mobile) {

		// The Handler is created on the UI thread inside the click, so handleMessage may touch
		// views. The worker thread below only builds the Message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE);
				btn_verify.setClickable(true);
				// On success a new countdown of 60000 ms ticking every 1000 ms starts, and the
				// button is relocked right after the unlock above.
				if (msg.what == 1) {
					UIHelper.ToastMessage(BindMobile.this,R.string.msg_reg_verify_get);
					//倒计时
					mTimeCount=new TimeCount(60000, 1000);
					btn_verify.setClickable(false);
					mTimeCount.start();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(BindMobile.this,getString(R.string.msg_reg_submit_fail)
							+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(BindMobile.this);
				}
			}
		};

		new Thread() {
			public void run() {
				// The handler relies on exactly these what values: 1 when res.OK(), 0 with the
				// server's error text, -1 with the thrown exception.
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

	// 提交绑定手机信息
	@SuppressLint("HandlerLeak")
	private void submitBindMobile(final User user,final String code) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE);
				bind_btn_submit.setClickable(true);
				// 倒计时未结束时下一次onTick会重新锁上
				btn_verify.setClickable(true);
				// On success the login info is saved and the member type code picks the home
				// activity: "40" driver, "10" or "20" owner, "30" logistics. Any other code starts
				// nothing, but this activity still finishes.
				if (msg.what == 1) {
					AppContext ac = (AppContext) getApplication();
		            ac.saveLoginInfo(user);
		            // Submit stays locked because the activity is about to finish.
		            bind_btn_submit.setClickable(false);
		            if ( user.getMemType().equalsIgnoreCase("40")){//驾驶员
		            	Intent intent =new Intent(BindMobile.this,DriverMainActivity.class);
		            	intent.putExtra("LOGIN",true);
                        startActivity(intent);
		            }else if (user.getMemType().equalsIgnoreCase("10") ||
		    				user.getMemType().equalsIgnoreCase("20")){ //货主
		            	Intent intent =new Intent(BindMobile.this,OwnerMainActivity.class);
		            	intent.putExtra("LOGIN",true);
                        startActivity(intent);
		    		}else if (user.getMemType().equalsIgnoreCase( "30")){ //物流公司
		    			Intent intent =new Intent(BindMobile.this,LogisticsMainActivity.class);
		    			intent.putExtra("LOGIN",true);
                        startActivity(intent);
		    		}
		            BindMobile.this.finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(BindMobile.this,getString(R.string.msg_reg_submit_fail)
							+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(BindMobile.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitBindMobile(user,code);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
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
	
	//验证码监听
	public class SmsReceiver extends BroadcastReceiver {

        @Override  
        public void onReceive(Context context, Intent intent) {  
             // The "pdus" extra holds one raw PDU per message part. The bodies are concatenated so
             // a multi-part SMS is searched as a whole.
             Bundle bundle = intent.getExtras();
             StringBuilder message = new StringBuilder();
             SmsMessage msg = null;     
             if (null != bundle) {  
                      Object[] smsObj = (Object[]) bundle.get("pdus");
                      for (Object obj : smsObj) {  
                           msg = SmsMessage.createFromPdu((byte[]) obj);
                           message.append(msg.getDisplayMessageBody());
                      }  
             }
             if(message.toString() !="")
             {
            	 //配载网
            	     if(message.toString().trim().indexOf(KEY_WORD_MESSAGE) != -1){
                    	 // The string StringUtils.getNumformStr derives from the trimmed body
                    	 // replaces whatever is in the code field.
                    	 String messageStr = StringUtils.getNumformStr(message.toString().trim());
                    	 bind_verify_code.setText(messageStr);
             	   }
             }
        }

	}
	
	//短信倒计时
	class TimeCount extends CountDownTimer {
		/**
		 * Template in which %d receives the seconds left, shown grey before the button's usual
		 * label.
		 */
		private String strCount = "<font color='#7E7F80'>(%d)" + getString(R.string.reg_btn_verify) + "</font>";

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends the label reverts and a new code can be requested.
			btn_verify.setText(getString(R.string.reg_btn_verify));
			btn_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-locked on every tick because a failed submit (its validation or its answer)
			// re-enables this button during the countdown.
			btn_verify.setClickable(false);
			// millisUntilFinished / 1000 truncates, e.g. 59400 ms shows 59.
			btn_verify.setText(Html.fromHtml( String.format(strCount,millisUntilFinished / 1000) ));
		}
	}	

}
