/*
 * Screen for logging in by SMS verification code, then optionally setting a new password or going
 * to the home screen. The get-code and login buttons validate the phone, lock the buttons, and run
 * a network call on a worker thread. The worker reports back through a Handler created on the main
 * thread, which unlocks the buttons and updates the UI. A dynamically registered SmsReceiver
 * copies the digits of a matching SMS into the code field, and mIsRegister keeps its registration
 * paired with exactly one unregister across the click handler, onKeyDown and onDestroy. A
 * successful login saves the user, sets push alias and tags, schedules the repeating service
 * alarm, and swaps the code-login table for the success table.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.service.OnroadService;

import java.util.LinkedHashSet;
import java.util.Set;

public class LoginVerifycode extends BaseActivity {

/**
 * Keyword an incoming SMS body must contain before SmsReceiver copies its digits into the code
 * field.
 */
private static final String KEY_WORD_MESSAGE = "配载网";
/**
 * Broadcast action for incoming SMS; the receiver for it is registered only after a valid phone is
 * entered.
 */
private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

private AutoCompleteTextView txt_phone;
private AutoCompleteTextView txt_verifycode;
private AutoCompleteTextView txt_newpassword;

private Button btn_back;
private Button btn_getVerifycode;
private Button btn_login;
private Button btn_gotoHome;
private Button btn_resetPassword;

private ProgressBar mHeadProgress;
private SmsReceiver mSmsReceiver;
/**
 * True while mSmsReceiver is registered. The get-code click checks it before registering, and
 * onKeyDown and onDestroy check it before unregistering, so each registration is undone once.
 */
private boolean mIsRegister;
/**
 * Replaced on each successful code request; onDestroy cancels the current one so its ticks stop
 * touching the button.
 */
private TimeCount mTimeCount;
private TableLayout tb_codeLogin;
private TableLayout tb_loginSuccess;


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_verifycode);
    
    mIsRegister = false;
    
    txt_phone = (AutoCompleteTextView) findViewById(R.id.login_verifycode_tv_phone);
    txt_verifycode = (AutoCompleteTextView) findViewById(R.id.login_verifycode_tv_code);
    txt_newpassword = (AutoCompleteTextView) findViewById(R.id.login_verifycode_tv_newPassword);
    mHeadProgress = (ProgressBar) findViewById(R.id.login_verifycode_head_progress);
    
    // Prefills the phone field from the launching intent's "phone" extra when StringUtils reports
    // it non-empty.
    String phone = getIntent().getExtras().getString("phone"); 
    if(!StringUtils.isEmpty(phone)){
        txt_phone.setText(phone);
    }    
    
    btn_back = (Button) findViewById(R.id.login_verifycode_head_btn_back);
    btn_getVerifycode = (Button) findViewById(R.id.login_verifycode_btn_getVerifycode);
    btn_login = (Button) findViewById(R.id.login_verifycode_btn_login);
    btn_gotoHome = (Button) findViewById(R.id.login_verifycode_btn_gotoHome);
    btn_resetPassword = (Button) findViewById(R.id.login_verifycode_btn_resetPassword);

    tb_codeLogin = (TableLayout) findViewById(R.id.login_verifycode_table_codeLogin);
    tb_loginSuccess = (TableLayout) findViewById(R.id.login_verifycode_table_loginSuccess);

    // Only the code-login table shows at first; verifyCodeLogin swaps the two tables after a
    // successful login.
    tb_loginSuccess.setVisibility(View.GONE);
    
    btn_getVerifycode.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            
            // Progress is shown and both buttons are locked up front. Every early return below
            // must undo all three; otherwise the Handler in verifyMobile restores them.
            mHeadProgress.setVisibility(View.VISIBLE);
            btn_getVerifycode.setClickable(false);     
            btn_login.setClickable(false);                         
            // ---check the phone format---
            String phone = txt_phone.getText().toString();            
            if(StringUtils.isEmpty(phone)){
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_null));
                mHeadProgress.setVisibility(View.GONE);     
                btn_getVerifycode.setClickable(true);     
                btn_login.setClickable(true);                   
                return;
            }    
            if (!StringUtils.isMobile(phone)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_error));
                mHeadProgress.setVisibility(View.GONE);     
                btn_getVerifycode.setClickable(true);     
                btn_login.setClickable(true);                   
                return;
            }  
            
            // Registers the SMS receiver only on the first valid request, so later taps don't
            // overwrite mSmsReceiver with a second registered instance.
            if (!mIsRegister){
                mSmsReceiver = new SmsReceiver();
                IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);
                registerReceiver(mSmsReceiver, receiverFilter);
                mIsRegister = true;
            }

            verifyMobile(phone);                
         }
    });
    
    btn_login.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            mHeadProgress.setVisibility(View.VISIBLE); 
            btn_getVerifycode.setClickable(false);     
            btn_login.setClickable(false);             
            // ---check the phone format---
            String phone = txt_phone.getText().toString();
            if(StringUtils.isEmpty(phone)){
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_null));
                mHeadProgress.setVisibility(View.GONE);      
                btn_getVerifycode.setClickable(true);     
                btn_login.setClickable(true);                  
                return;
            }    
            if (!StringUtils.isMobile(phone)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_phone_error));
                mHeadProgress.setVisibility(View.GONE);        
                btn_getVerifycode.setClickable(true);     
                btn_login.setClickable(true);                 
                return;
            }  
            
            // ---check the verify format---
            String verifyCode = txt_verifycode.getText().toString().trim();
            if(StringUtils.isEmpty(verifyCode)){
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_verify_null));
                mHeadProgress.setVisibility(View.GONE);   
                btn_getVerifycode.setClickable(true);     
                btn_login.setClickable(true);                  
                return;
            }                      
            // ---put http parameters---
            User user = new User();
            // The phone fills both account and mobile of the request user, which verifyCodeLogin
            // sends off the main thread.
            user.setAccount(phone);
            user.setMobile(phone);
            user.setVerifyCode(verifyCode);  
            
            verifyCodeLogin(user);                
         }
    });
    
    btn_gotoHome.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gotoHome();
        }
    });
    
    btn_resetPassword.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            mHeadProgress.setVisibility(View.VISIBLE);  
            btn_gotoHome.setClickable(false);
            btn_resetPassword.setClickable(false);   
            
            // ---check the password format---
            String pwd = txt_newpassword.getText().toString().trim();
            if (StringUtils.isEmpty(pwd)) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_pwd_null));
                mHeadProgress.setVisibility(View.GONE);     
                btn_gotoHome.setClickable(true);
                btn_resetPassword.setClickable(true); 
                return;
            }           
            if (pwd.length() < 6) {
                UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_reg_pwd_error));
                mHeadProgress.setVisibility(View.GONE);      
                btn_gotoHome.setClickable(true);
                btn_resetPassword.setClickable(true); 
                return;
            }   
            
            // ---put http parameters---
            AppContext ac = (AppContext) getApplication();          
            User curUser = ac.getLoginInfo();
            User user = new User();
            user.setUid(curUser.getUid());
            user.setMobile(curUser.getMobile());
            user.setPwd(pwd);
            resetPassword(user);         
        }
    });
    
    btn_back.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            LoginVerifycode.this.finish();
        }
    });        
}

/**
 * 获取短信验证码
 */
@SuppressLint("HandlerLeak")
private void verifyMobile(final String mobile) {        
    // Created on the main thread, so handleMessage runs there and may touch views. The worker
    // reports through msg.what: 1 for success, 0 for a refusal with the error text in obj, -1 for
    // an exception in obj.
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {        
            
            mHeadProgress.setVisibility(View.GONE);     
            btn_getVerifycode.setClickable(true);     
            btn_login.setClickable(true);             
            if (msg.what == 1) {
                UIHelper.ToastMessage(LoginVerifycode.this, R.string.msg_reg_verify_get);
                //获取验证码计时，并不许再次获取
                mTimeCount = new TimeCount(60000, 1000);           
                // Overrides the setClickable(true) above for the success case only.
                btn_getVerifycode.setClickable(false);
                mTimeCount.start();                                  
           
            } else if (msg.what == 0) {
                UIHelper.ToastMessage(LoginVerifycode.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
            } else if (msg.what == -1) {
                ((AppException) msg.obj).makeToast(LoginVerifycode.this);
            }
        }
    };
    // 开启子线程获取验证码
    new Thread() {
        public void run() {
            // The message is filled on all three paths and sent once at the end, so the Handler
            // always receives one reply and the buttons are always unlocked.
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


/**
 * 验证码登录
 */
@SuppressLint("HandlerLeak")
private void verifyCodeLogin(final User user) {        
    // Same what codes as verifyMobile: 1 carries the logged-in User, 0 the error message, -1 the
    // AppException.
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {        
            
            mHeadProgress.setVisibility(View.GONE);     
            btn_getVerifycode.setClickable(true);     
            btn_login.setClickable(true);                 
            if (msg.what == 1) {
                User user = (User) msg.obj;
                if (user != null) {     
                    // 清理cookie
                    ApiClient.cleanCookie();   
                    
                    UIHelper.ToastMessage(LoginVerifycode.this, R.string.msg_login_success);
                    
                    //开启服务
                    registerOnroadService();                    
                    
                    //保存登录信息
                    AppContext ac = (AppContext) getApplication();
                    ac.saveLoginInfo(user);
                    
                    //用户登录成功之后设置JPush标签                                
                    ApiClient.setJPushAlias(getApplicationContext(),user.getMobile());                          
                    setJPushTags();
                    
                    // Shows the success panel and rewires the back button to gotoHome, so leaving
                    // after login opens the home screen instead of only finishing.
                    tb_codeLogin.setVisibility(View.GONE);
                    tb_loginSuccess.setVisibility(View.VISIBLE);  
                    btn_back.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            gotoHome();
                        }
                    });                    
                }
            } else if (msg.what == 0) {
                UIHelper.ToastMessage(LoginVerifycode.this, msg.obj.toString());
            } else if (msg.what == -1) {
                ((AppException) msg.obj).makeToast(LoginVerifycode.this);
            }
        }
    };    
    
    
    // 开启子线程验证码登录
    new Thread() {
        public void run() {
            Message msg = new Message();
            try {                
                AppContext ac = (AppContext) getApplication();               
                
                // Success is decided by the returned User's own getValidate Result, so a User can
                // come back and still fail with an error message. It is marked remember-me before
                // that check.
                User regUser = ac.verifyCodeLogin(user);
                regUser.setRememberMe(true);
                
                //返回值的验证
                Result res = regUser.getValidate();
                if(res.OK()) { 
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
 * 重设密码
 */
@SuppressLint("HandlerLeak")
private void resetPassword(final User user) {        
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {        
            
            mHeadProgress.setVisibility(View.GONE);     
            btn_gotoHome.setClickable(true);     
            btn_resetPassword.setClickable(true);                  
            if (msg.what == 1) {
                UIHelper.ToastMessage(LoginVerifycode.this, R.string.msg_change_password_reg_submit_successful);  
                
                //重置密码后系统要做的事情                       
                AppContext ac = (AppContext) getApplication();
                // Here user is still the method parameter carrying the new password; the local
                // declared below rebinds the name to the stored login info.
                ac.setProperty("user.pwd", user.getPwd());
                // Resets the in-memory failed-login counter to 0 after a successful reset.
                ac.setMemCache("login_failed_num", 0);
                
                //跳转到主页面
                User user = ac.getLoginInfo();
                // Same routing as gotoHome: memType "40" (any case) goes to DriverMainActivity,
                // "30" to LogisticsMainActivity, anything else to OwnerMainActivity, each with
                // LOGIN set to true.
                if (user.getMemType().equalsIgnoreCase("40")) {
                    Intent intent = new Intent(LoginVerifycode.this, DriverMainActivity.class);
                    intent.putExtra("LOGIN", true);
                    startActivity(intent);
                } else if (user.getMemType().equalsIgnoreCase("30")) {
                    Intent intent = new Intent(LoginVerifycode.this, LogisticsMainActivity.class);
                    intent.putExtra("LOGIN", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginVerifycode.this, OwnerMainActivity.class);
                    intent.putExtra("LOGIN", true);
                    startActivity(intent);
                }           
              
            } else if (msg.what == 0) {
                UIHelper.ToastMessage(LoginVerifycode.this, getString(R.string.msg_reg_submit_fail)+msg.obj);
            } else if (msg.what == -1) {
                ((AppException) msg.obj).makeToast(LoginVerifycode.this);
            }
        }
    };
    // 开启子线程重置密码
    new Thread() {
        public void run() {
            Message msg = new Message();
            try {
                AppContext ac = (AppContext) getApplication();
                Result res = ac.resetPassword(user);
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
 * 按要求跳转到对应页面
 */
protected void gotoHome() {
    // Routes by the member type of the saved login info. The target is started without finishing
    // this activity.
    AppContext ac = (AppContext) getApplication();
    User user = ac.getLoginInfo();   
    
    if (user.getMemType().equalsIgnoreCase("40")) {
        Intent intent = new Intent(LoginVerifycode.this, DriverMainActivity.class);
        intent.putExtra("LOGIN", true);
        startActivity(intent);
    } else  if (user.getMemType().equalsIgnoreCase("30")) {
        Intent intent = new Intent(LoginVerifycode.this, LogisticsMainActivity.class);
        intent.putExtra("LOGIN", true);
        startActivity(intent);
    } else {
        Intent intent = new Intent(LoginVerifycode.this, OwnerMainActivity.class);
        intent.putExtra("LOGIN", true);
        startActivity(intent);
    } 
}

/**
 * Inner, non-static class, so it can update this activity's get-code button on each tick.
 */
class TimeCount extends CountDownTimer {
    
    /**
     * The %d is filled with the remaining seconds, and the whole label is wrapped in a grey font
     * tag for Html.fromHtml.
     */
    private String strCount = "<font color='#7E7F80'>(%d)"+LoginVerifycode.this.getString(R.string.login_dialog_getVerifycode)+"</font>";
    
    public TimeCount(long millisInFuture, long countDownInterval) {  
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
    }  
    @Override  
    public void onFinish() {//计时完毕时触发  
        // Restores the plain label and unlocks the button when the 60 seconds run out.
        btn_getVerifycode.setText(getString(R.string.login_dialog_getVerifycode));  
        btn_getVerifycode.setClickable(true);  
    }  
    @Override  
    public void onTick(long millisUntilFinished){//计时过程显示  
        // Re-locks on every tick, since the Handler in verifyMobile may have unlocked the button.
        btn_getVerifycode.setClickable(false); 
        // Integer division: 45300 ms left gives 45, so the button reads "(45)" followed by the
        // label.
        btn_getVerifycode.setText(Html.fromHtml(String.format(strCount, millisUntilFinished / 1000)));

    }  
} 

@Override  
protected void onDestroy() {  
    super.onDestroy();  
    // Stops pending ticks from updating the button after the activity is destroyed.
    if (mTimeCount != null) {
        mTimeCount.cancel();
    }
    // Unregisters only if onKeyDown has not already done so; the flag is cleared to stay in step.
    if (mIsRegister){
        unregisterReceiver(mSmsReceiver);
        mIsRegister = false;
    }
}  

/**
 * Registered without a Handler, so onReceive runs on the main thread and may set the code field
 * directly.
 */
public class SmsReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
          Bundle bundle = intent.getExtras();
          SmsMessage message = null;
          StringBuilder content = new StringBuilder();
          if (bundle != null) {
                  // 读取信息内容
                  Object[] objs = (Object[]) bundle.get("pdus");
                  // A long SMS arrives as several PDUs in the "pdus" extra; their display bodies
                  // are joined in order into one text.
                  for (Object obj : objs) {
                          message = SmsMessage.createFromPdu((byte[]) obj);
                          content.append(message.getDisplayMessageBody());
                  }
          }
          // An intent without extras yields empty content and is ignored.
          if (!content.toString().equals("")) {
              System.out.println(content);
              
                  // 判断短信内容中是否含有关键词
                  if (content.toString().trim().indexOf(KEY_WORD_MESSAGE) != -1) {
                      String messageStr = StringUtils.getNumformStr(content.toString().trim());
                      txt_verifycode.setText(messageStr);
                  }
          }
    }
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key unregisters early and clears the flag, so onDestroy doesn't unregister a second
    // time.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (mIsRegister){
            unregisterReceiver(mSmsReceiver);
            mIsRegister = false;
        }
    }
    return super.onKeyDown(keyCode, event);
}

/**
 * Sets a single JPush tag, the stored address; a null or empty address leaves the tags untouched.
 */
public void setJPushTags() {
    Set<String> tagSet = new LinkedHashSet<String>();
    AppContext ac = (AppContext)getApplication();
    
    //把地址设置成标签
    String address=ac.getAddrStr();
    if(address!=null && !address.equalsIgnoreCase("")){
        tagSet.add(address);
        ApiClient.setJPushTags(getApplicationContext(),tagSet);//设置标签
    }   
}

//开启服务
private void registerOnroadService(){
    Log.d("debug", "registerOnroadService");
    
    AppContext ac = (AppContext)getApplication();
    // The PendingIntent is kept on AppContext, so the alarm is scheduled once per application
    // process and later logins skip this block.
    if(ac.mAlarmSender==null){
        ac.mAlarmSender=PendingIntent.getService(this, 0, new Intent(this,OnroadService.class), 0);    
        // The first alarm fires at the current elapsed time, meaning immediately, then every
        // 10*60*1000 = 600000 ms, waking the device if needed.
        long firstime=SystemClock.elapsedRealtime();
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // 10分钟一个闹铃提醒
        try{
            // Cancels any earlier alarm with a matching PendingIntent before scheduling; failures
            // are ignored so scheduling still happens.
            am.cancel(ac.mAlarmSender);
        }catch(Exception e){
        }
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,10*60*1000, ac.mAlarmSender);  
    }  
}

}
