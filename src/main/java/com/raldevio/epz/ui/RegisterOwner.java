/*
 * Collects the contact name, company name and recommender for an owner registration, using the
 * mobile, password and member type passed in as intent extras, and sends them to the server on a
 * background thread. The submit click checks the contact name, disables the button, shows the
 * header progress bar and builds a User. submitRegisterAddit then starts a worker thread that
 * posts one Message to a Handler created on the UI thread. On code 1 the Handler saves the login
 * info and opens OwnerMainActivity, on 0 it shows the server's error text, and on -1 it shows the
 * caught exception.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class RegisterOwner extends BaseActivity{

	private EditText txt_contact_name;
	private EditText txt_company_name;
	private EditText txt_recommendMan;
	private Button btn_submit;
	/**
	 * mobile and pwd are copied into each submitted User; memType is read from the extras but the
	 * worker thread overwrites it based on the company name.
	 */
	private String mobile;
	private String pwd;
	private String memType;
	private Button mHeadBack;
	private InputMethodManager imm;
	private ProgressBar mHeadProgress;
	private AnimationDrawable loadingAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_owner);
		
		Bundle bundle = getIntent().getExtras();
		// The starting activity must supply the "mobile", "pwd" and "memType" extras.
		mobile = bundle.getString("mobile");
		pwd = bundle.getString("pwd");
		memType = bundle.getString("memType");
				
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mHeadBack = (Button) findViewById(R.id.register_header_back);
		mHeadProgress = (ProgressBar) findViewById(R.id.register_header_progress);
		
		btn_submit = (Button) findViewById(R.id.reg_btn_submit);
		txt_contact_name = (EditText) findViewById(R.id.reg_owner_contact_name);
		txt_company_name = (EditText) findViewById(R.id.reg_owner_company_name);
		txt_recommendMan = (EditText) findViewById(R.id.reg_owner_recommend_man);
		
		
		btn_submit.setOnClickListener(mSubmitAdditClick);
		mHeadBack.setOnClickListener(UIHelper.finish(this));
	}
	
	private View.OnClickListener mSubmitAdditClick = new View.OnClickListener() 	{
		public void onClick(View v) 		{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
			// The button is disabled and the progress bar shown before validation, so every early
			// return must undo both, as the empty-contact branch does.
			btn_submit.setClickable(false);
			mHeadProgress.setVisibility(View.VISIBLE);  //显示进度条
			
			String contactName = txt_contact_name.getText().toString();
			if (StringUtils.isEmpty(contactName)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_reg_contact_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			String recommendMan = txt_recommendMan.getText().toString();
			// The recommender is trimmed only when it is non-empty; otherwise it is passed on
			// unchanged.
			if (!StringUtils.isEmpty(recommendMan)) {
				recommendMan = recommendMan.trim();
			}
			
			User user = new User();
			user.setMobile(mobile);
			user.setPwd(pwd);
			user.setContactName(contactName.trim());
			// The company name is stored untrimmed, and the worker thread tests this same field to
			// choose the member type.
			user.setCompanyName(txt_company_name.getText().toString());
			user.setRecommendMan(recommendMan);
			
			btn_submit.setClickable(false);
			submitRegisterAddit(user);//提交注册信息
		}
	};
	
	@SuppressLint("HandlerLeak")
	private void submitRegisterAddit(final User user){  //注册请求线程
		// Created inside the click path on the UI thread, so handleMessage runs there and may
		// touch the views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE); //隐藏进度条

				if (msg.what == 1) {
					// After a successful registration the button stays unclickable so it cannot be
					// sent twice, and the login info is saved before the main screen starts.
					btn_submit.setClickable(false);
					UIHelper.ToastMessage(RegisterOwner.this,R.string.msg_reg2_submit_successful);
					AppContext ac = (AppContext) getApplication();
					ac.saveLoginInfo((User)msg.obj); //save login mobile and pwd
					
					Intent intent = new Intent(RegisterOwner.this, OwnerMainActivity.class);
					startActivity(intent);

				}else if(msg.what == 0){//注册失败
					btn_submit.setClickable(true);
					UIHelper.ToastMessage(RegisterOwner.this,getString(R.string.msg_reg2_submit_fail)+ msg.obj);	
				}else if(msg.what == -1){//异常
					btn_submit.setClickable(true);
					((AppException) msg.obj).makeToast(RegisterOwner.this);				
				}
			}
			
		};
				
		new Thread(){  //注册线程
			public void run(){
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					
					//输入公司名为空则MemType=货主	memType=	10	货主 	20	货主公司
					String companyName = txt_company_name.getText().toString();
					// For example, an empty company field gives "10" and "Acme" gives "20"; the
					// value is then set on both the request and the returned user.
					if(StringUtils.isNullOrEmpty(companyName)){
						memType = "10";
					}else{
						memType = "20";
					}
					user.setMemType(memType);  //set memType
					
					User regUser = ac.submitRegisterOwner(user);  //提交注册
					// The returned user gets the submitted password, rememberMe set to true and
					// the chosen memType, so saveLoginInfo receives all three on success.
					regUser.setPwd(user.getPwd());
					regUser.setRememberMe(true);
					regUser.setMemType(memType);
					Result res = regUser.getValidate();
					
					// The Result from getValidate decides between code 1 with the user and code 0
					// with the error message.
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
				// Each branch fills the same Message, so exactly one reply reaches the Handler per
				// submission.
				handler.sendMessage(msg);
			}
		}.start();
		
	}
}
