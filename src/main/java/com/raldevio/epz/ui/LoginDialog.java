/*
 * Shows a sign-in screen where the user picks a member type with three buttons, types an account
 * and password, and signs in on a background thread whose outcome is posted back to a main-thread
 * Handler. The selected type is held as whichever chooser button is disabled, and the login click
 * listener turns that into "40", "10" or "30". On start, remembered login info from AppContext
 * fills in the form and, when both account and password are present, signs in automatically. A
 * successful sign-in schedules a repeating service alarm, resets a failure counter in AppContext's
 * memory cache and routes by member type and the LOGINTYPE extra; repeated failures reveal the
 * verification-code login row.
 */
package com.raldevio.epz.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.AppManager;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.service.OnroadService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 登录界面
 */
public class LoginDialog extends BaseActivity {
	/**
	 * Codes read from the "LOGINTYPE" extra into curLoginType; they pick the screen opened after a
	 * successful login and what the Back key does.
	 */
	public static final int LOGIN_OTHER = 0;
	public static final int LOGIN_MAIN = 1;
	public static final int LOGIN_SETTING = 2;
	public static final int LOGIN_DRIVERPUSH = 3;
	public static final int LOGIN_GOODSPUSH = 4;
	public static final int LOGIN_CHAT = 5;
	public static final int LOGIN_REGISTER = 6;
	public static final int LOGIN_APPSTART=7;
	public static final int LOGIN_GUIDEACTIVITY=8;
	public static final int LOGIN_ALL=9;
	public static final int LOGIN_LOCATIONREQUEST=16;
	public static final int LOGIN_MYBILL=17;
	public static final int LOGIN_SEARCHBILL=18;
	private AutoCompleteTextView mAccount;
	private EditText mPwd;
	private CheckBox chb_rememberMe;
	private ProgressBar mHeadProgress;
	private Button btn_login;
	private Button btn_choose_driver;
	private Button btn_choose_owner;
	private Button btn_choose_logistics;
	private TableLayout tb_visitor;
	/**
	 * Taken from the "LOGINTYPE" extra in onCreate and read again in onNewIntent, falling back to
	 * LOGIN_OTHER when the extra is absent.
	 */
	private int curLoginType;
	private int curLoginTypeAppStart;
	private TextView btn_forgot;
	private TextView btn_reg;
	private Button btn_visitor;
	private Button btn_verifycodeLogin;
	private TableLayout tb_verifycodeLogin;

	private AnimationDrawable loadingAnimation;
	private InputMethodManager imm;

	// 注册按钮事件
	private View.OnClickListener regClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(LoginDialog.this, Register1.class);
			intent.putExtra("REG", true);
			startActivity(intent);
		}
	};

	// 忘记密码按钮事件
	private View.OnClickListener forgotClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(LoginDialog.this, GetPassword.class);
			// The typed account, possibly empty, is passed under the "account" extra alongside the
			// "REG" flag.
			String account=mAccount.getText().toString();
			intent.putExtra("REG", true);
			intent.putExtra("account",account);
			startActivity(intent);
		}
	};
	// 登录按钮事件
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Progress is shown and the login, forgot and register controls are disabled before
			// validation; each early return below undoes all of this, and the Handler undoes it on
			// failure messages.
			mHeadProgress.setVisibility(ProgressBar.VISIBLE);
			btn_login.setEnabled(false);
			btn_forgot.setEnabled(false);
			btn_reg.setEnabled(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			String account = mAccount.getText().toString();
			String pwd = mPwd.getText().toString();
			boolean isRememberMe = chb_rememberMe.isChecked();

			// 被禁用的按钮即为当前选中的会员类型
			String memType="40";
			if(!btn_choose_driver.isEnabled()){
				memType="40";
			}
			else if(!btn_choose_owner.isEnabled()){
				memType="10";
			}
			else if(!btn_choose_logistics.isEnabled()){
				memType="30";
			}
			// Empty account or password stops here with a toast and no network call.
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(v.getContext() ,
						getString(R.string.msg_login_email_null));
				btn_login.setEnabled(true);
				btn_forgot.setEnabled(true);
				btn_reg.setEnabled(true);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				return;
			}
			if (StringUtils.isEmpty(pwd)) {
				UIHelper.ToastMessage(v.getContext() ,
						getString(R.string.msg_login_pwd_null));
				btn_login.setEnabled(true);
				btn_login.setEnabled(true);
				btn_forgot.setEnabled(true);
				btn_reg.setEnabled(true);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				return;
			}
			// Controls stay disabled until the Handler in login receives a result message.
			login(account, pwd, isRememberMe,memType);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		curLoginType = getIntent().getIntExtra("LOGINTYPE", LoginDialog.LOGIN_OTHER);
		curLoginTypeAppStart=getIntent().getIntExtra("LOGINTYPE2", LoginDialog.LOGIN_OTHER);
		mAccount = (AutoCompleteTextView) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		chb_rememberMe = (CheckBox) findViewById(R.id.login_checkbox_rememberMe);

		mHeadProgress = (ProgressBar) findViewById(R.id.login_dialog_head_progress);

		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(loginClickListener);

		btn_reg = (TextView) findViewById(R.id.login_btn_reg);
		btn_reg.setOnClickListener(regClickListener);
		btn_forgot = (TextView) findViewById(R.id.login_btn_forgot);
		btn_forgot.setOnClickListener(forgotClickListener);

		btn_choose_driver = (Button) findViewById(R.id.login_choose_btn_driver);
		btn_choose_owner = (Button) findViewById(R.id.login_choose_btn_owner);
		btn_choose_logistics = (Button) findViewById(R.id.login_choose_btn_logistics);

		btn_visitor = (Button) findViewById(R.id.login_btn_visit);
		tb_visitor = (TableLayout) findViewById(R.id.login_user_table_visit);

		btn_verifycodeLogin = (Button) findViewById(R.id.login_btn_verifycodeLogin);
		tb_verifycodeLogin= (TableLayout) findViewById(R.id.login_user_table_verifycodeLogin);

		// Both extra rows start hidden; the visitor row appears only while the owner type is
		// selected, and the verification-code row only after repeated failures.
		tb_visitor.setVisibility(View.GONE);
		tb_verifycodeLogin.setVisibility(View.GONE);

		btn_visitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Visitor entry clears the stored login info before opening the owner main screen
				// with LOGIN set to true.
				AppContext ac=(AppContext)getApplication();
				ac.cleanLoginInfo();
				Intent intent = new Intent(LoginDialog.this, OwnerMainActivity.class);
				intent.putExtra("LOGIN", true);
				startActivity(intent);

			}
		});

		btn_verifycodeLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginDialog.this, LoginVerifycode.class);
				String account = mAccount.getText().toString();
				// Only an account that passes the mobile check is forwarded; anything else is sent
				// as an empty "phone" extra.
				if(StringUtils.isMobile(account)){
					intent.putExtra("phone",account);
				}
				else{
					intent.putExtra("phone","");
				}
				startActivity(intent);

			}
		});
		// Driver is the default selection, and exactly one chooser button is disabled after each
		// click listener below.
		btn_choose_driver.setEnabled(false);
		btn_choose_owner.setEnabled(true);
		btn_choose_logistics.setEnabled(true);

		btn_choose_driver.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				btn_choose_driver.setEnabled(false);
				btn_choose_owner.setEnabled(true);
				tb_visitor.setVisibility(View.GONE);
				btn_choose_logistics.setEnabled(true);				
			}

		});
		btn_choose_owner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				btn_choose_driver.setEnabled(true);
				btn_choose_owner.setEnabled(false);
				// Selecting the owner type is the only case that shows the visitor row.
				tb_visitor.setVisibility(View.VISIBLE);
				btn_choose_logistics.setEnabled(true);				
			}

		});
		btn_choose_logistics.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btn_choose_driver.setEnabled(true);
				btn_choose_owner.setEnabled(true);
				tb_visitor.setVisibility(View.GONE);
				btn_choose_logistics.setEnabled(false);				
			}
		});

		AppContext ac = (AppContext) getApplication();
		User user = ac.getLoginInfo();
		// Remembered info is applied only when remember-me was saved; otherwise the form stays
		// empty with driver selected.
		if (user != null && user.isRememberMe()) {
			if (!StringUtils.isEmpty(user.getAccount())) {
				mAccount.setText(user.getAccount());
				mAccount.selectAll();
				chb_rememberMe.setChecked(user.isRememberMe());
			}
			if (!StringUtils.isEmpty(user.getPwd())
					&& !StringUtils.isEmpty(user.getAccount())) {
				mPwd.setText(user.getPwd());
			}
			// A null or empty stored member type keeps the driver default.
			if(StringUtils.isNullOrEmpty(user.getMemType())){
				btn_choose_driver.setEnabled(false);
				btn_choose_owner.setEnabled(true);
				btn_choose_logistics.setEnabled(true);

			}
			else{
				// Code "20" selects the owner button just like "10", so a manual login from this
				// state sends "10"; an unrecognised code leaves the earlier default in place.
				if(user.getMemType().equalsIgnoreCase("40")){
					btn_choose_driver.setEnabled(false);
					btn_choose_owner.setEnabled(true);
					tb_visitor.setVisibility(View.GONE);
					btn_choose_logistics.setEnabled(true);	
				}else if(user.getMemType().equalsIgnoreCase("10")|| user.getMemType().equalsIgnoreCase("20")){
					btn_choose_driver.setEnabled(true);
					btn_choose_owner.setEnabled(false);
					tb_visitor.setVisibility(View.VISIBLE);
					btn_choose_logistics.setEnabled(true);	
				}else if(user.getMemType().equalsIgnoreCase("30")){
					btn_choose_driver.setEnabled(true);
					btn_choose_owner.setEnabled(true);
					tb_visitor.setVisibility(View.GONE);
					btn_choose_logistics.setEnabled(false);					
				}

			}
			// Auto-login needs a non-empty account and password, and it sends the stored member
			// type as-is rather than the one the chooser buttons show.
			if (user != null && user.isRememberMe()
					&& user.getAccount() != null && !user.getAccount().equalsIgnoreCase("")
					&& user.getPwd() != null && !user.getPwd().equalsIgnoreCase("")) {
				mHeadProgress.setVisibility(ProgressBar.VISIBLE);
				btn_login.setEnabled(false);
				btn_forgot.setEnabled(false);
				btn_reg.setEnabled(false);		
				login(user.getAccount(), user.getPwd(), user.isRememberMe(),user.getMemType());
			}

		}
	}

	/**
	 * 登录验证
	 * 
	 * @param account
	 * @param pwd
	 */
	private void login(final String account, final String pwd,
			final boolean isRememberMe, final String memType) {
		// Created on the thread that calls login, so worker results are handled there: what 1
		// carries a User, 0 a message string from a failed validation, and -1 an AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						// Success path: clears API cookies, shows a toast, then starts the
						// OnroadService alarm.
						ApiClient.cleanCookie();
						UIHelper.ToastMessage(LoginDialog.this,
							R.string.msg_login_success);

						// 注册OnroadService
						registerOnroadService();
						// Same key that the failure branch increments and onNewIntent reads, so a
						// success hides the verification-code row on the next onNewIntent.
						String key="login_failed_num";
					    AppContext ac=(AppContext)getApplication();
						ac.setMemCache(key,0);
						//绑定手机或者直接登录
						if(!StringUtils.isNullOrEmpty(user.getMobile())){
							// 保存登录信息
							((AppContext) getApplication()).saveLoginInfo(user);
							// 设置jpush别名
							ApiClient.setJPushAlias(getApplicationContext(),user.getMobile());
							// Runs after the alias is set; tags are only sent when AppContext has
							// an address.
							setJPushTags();
					
							// Type "40" routes to the driver screens and "30" to the logistics
							// screens; every other type, including "10" and "20", routes to the
							// owner side. For example, type "20" with LOGIN_DRIVERPUSH opens
							// DriverPush, and type "30" with LOGIN_SEARCHBILL opens WaybillInfo.
							if(user.getMemType().equalsIgnoreCase("40")){
								if (curLoginType == LoginDialog.LOGIN_LOCATIONREQUEST){		
									Intent intent = new Intent(LoginDialog.this,
											LocationRequest.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
								else if (curLoginType == LoginDialog.LOGIN_MYBILL){		
									Intent intent = new Intent(LoginDialog.this,
											OnroadInfo.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
								else{
									Intent intent = new Intent(LoginDialog.this,
											DriverMainActivity.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
							}
							else if(user.getMemType().equalsIgnoreCase("30")){
								if (curLoginType == LoginDialog.LOGIN_SEARCHBILL){		
									Intent intent = new Intent(LoginDialog.this,
											WaybillInfo.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
								else{
									Intent intent = new Intent(LoginDialog.this,
											LogisticsMainActivity.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
							}
							else{
								if (curLoginType == LoginDialog.LOGIN_DRIVERPUSH){		
									Intent intent = new Intent(LoginDialog.this,
											DriverPush.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
								else if (curLoginType == LoginDialog.LOGIN_SEARCHBILL){		
									Intent intent = new Intent(LoginDialog.this,
											WaybillInfo.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
								else {
									Intent intent = new Intent(LoginDialog.this,
											OwnerMainActivity.class);
									intent.putExtra("LOGIN", true);
									startActivity(intent);
								}
							}
						}
						else{
							// Without a mobile number the User is handed to BindMobile as a
							// serializable extra; login info is not saved and no push alias or
							// tags are set in this branch.
							Intent intent = new Intent(LoginDialog.this, BindMobile.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("User",user);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LoginDialog.this,msg.obj.toString());
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_login.setEnabled(true);
					btn_forgot.setEnabled(true);
					btn_reg.setEnabled(true);
					//登陆失败次数大于等于3次则验证码登录才出现
					if(tb_verifycodeLogin.getVisibility()==View.GONE){
						String key="login_failed_num";
						AppContext ac=(AppContext)getApplication();						
						Integer loginFailedNum=(Integer)ac.getMemCache(key);
						if (loginFailedNum==null){
							loginFailedNum=1;
						}
						else{
							loginFailedNum=loginFailedNum+1;
						}
						ac.setMemCache(key,loginFailedNum);
						
						if(loginFailedNum>2){
							tb_verifycodeLogin.setVisibility(View.VISIBLE);
						}
					}					

				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LoginDialog.this);
					// An exception restores the controls but leaves the failure counter unchanged.
					mHeadProgress.setVisibility(ProgressBar.GONE);
					btn_login.setEnabled(true);
					btn_forgot.setEnabled(true);
					btn_reg.setEnabled(true);

				}
			}
		};
		new Thread() {
			public void run() {
				// Exactly one message is sent per login attempt, whichever branch fills it.
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// Account, password and remember-me are set on the returned User before
					// validation, so a User saved on success carries them.
					User user = ac.loginVerify(account, pwd, memType);
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);

					Result res = user.getValidate();
					// A failed validation clears the stored login info before reporting the error
					// message.
					if (res.OK()) {
						msg.what = 1;
						msg.obj = user;// 返回结果
					} else {
						ac.cleanLoginInfo();
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 开启服务
	 */
	private void registerOnroadService() {
		// 注册Service
		Log.d("debug", "registerOnroadService");
		AppContext ac = (AppContext) getApplication();
		// The alarm is scheduled only while AppContext holds no sender, so later logins in the
		// same process reuse the first schedule.
		if (ac.mAlarmSender == null) {
			// 获得PendingIntent
			ac.mAlarmSender = PendingIntent.getService(
					LoginDialog.this,
					0,
					new Intent(LoginDialog.this, OnroadService.class),
					0);

			// The first trigger is the current elapsed time, so the service starts at once; the
			// period is 10 * 60 * 1000 = 600000 ms.
			long firstime = SystemClock.elapsedRealtime();

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// 10分钟一个周期，不停的启动服务
			try {
				// Any alarm matching the same PendingIntent is cancelled first; exceptions from
				// the cancel are ignored.
				am.cancel(ac.mAlarmSender);
			} catch (Exception e) {

			}
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					10 * 60 * 1000, ac.mAlarmSender);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true; every other key goes to the superclass.
		boolean flag=true;		
		AppContext appContext=(AppContext)getApplication();
		User user=appContext.getLoginInfo();
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back goes to the home screen for the stored member type. With no stored type,
			// LOGIN_REGISTER, LOGIN_APPSTART, LOGIN_GUIDEACTIVITY and LOGIN_SETTING exit the app,
			// and any other login type opens the owner home.
			if ((user.getMemType()!=null)&& user.getMemType().equalsIgnoreCase("40")){
				UIHelper.showDriverHome(this);
			}
			else if ((user.getMemType()!=null)&& user.getMemType().equalsIgnoreCase("30")){
				UIHelper.showLogisticsHome(this);
			}
			else if (((user.getMemType()!=null)&&(user.getMemType().equalsIgnoreCase("10")||user.getMemType().equalsIgnoreCase("20")))){
				UIHelper.showOwnerHome(this);			
			}
			else if ((curLoginType==LoginDialog.LOGIN_REGISTER)||(curLoginType==LoginDialog.LOGIN_APPSTART)||(curLoginType==LoginDialog.LOGIN_GUIDEACTIVITY)||(curLoginType==LoginDialog.LOGIN_SETTING)){
				AppManager.getAppManager().AppExit(this);
			}
			else {
				UIHelper.showOwnerHome(this);		
			}						
		 }
		return keyCode==KeyEvent.KEYCODE_BACK ? flag : super.onKeyDown(keyCode, event);
	}

    public void setJPushTags() {
    	 // Holds at most one tag, the current address; nothing is sent when the address is null or
    	 // empty.
    	 Set<String> tagSet=new LinkedHashSet<String>();	
		 AppContext ac=(AppContext)getApplication();
		 String address=ac.getAddrStr();
    	 if(address!=null && !address.equalsIgnoreCase("")){
			 tagSet.add(address);
	         ApiClient.setJPushTags(getApplicationContext(),tagSet);
    	 }
	}

@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		// Reusing this activity resets the busy state, also re-enabling the verification-code
		// button, and clears the password field.
		mHeadProgress.setVisibility(ProgressBar.GONE);
		btn_forgot.setEnabled(true);	
    	btn_login.setEnabled(true);
    	btn_verifycodeLogin.setEnabled(true);
    	btn_reg.setEnabled(true);
    	
    	// setIntent makes getIntent return the new intent so curLoginType is re-read;
    	// curLoginTypeAppStart is not updated here.
    	setIntent(intent);
    	curLoginType=getIntent().getIntExtra("LOGINTYPE", LoginDialog.LOGIN_OTHER);
    	mPwd.setText("");
    	String key="login_failed_num";
		AppContext ac=(AppContext)getApplication();						
		Integer loginFailedNum=(Integer)ac.getMemCache(key);
		// Uses the same threshold as the Handler: no count or a count of 2 or less hides the
		// verification-code row, and 3 or more shows it.
		if (loginFailedNum==null || loginFailedNum<=2){
			tb_verifycodeLogin.setVisibility(View.GONE);
		}
		else{
			tb_verifycodeLogin.setVisibility(View.VISIBLE);
		}
    	
    }
}
