/*
 * Collects a logistics company's contact name, company name and company type, using the mobile
 * number, password and member type passed in the launching Intent's extras. The company type comes
 * from a wheel dialog backed by parallel label and code arrays: the label fills the text field and
 * the code goes into companyType, which is the value that gets submitted. onCreate may rebuild
 * both arrays from cached system codes. Submitting runs submitRegisterLogistics on a background
 * thread, and a UI-thread Handler either saves the login info and opens the logistics main screen
 * or turns the button back on and shows the error.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class RegisterLogistics extends BaseActivity {

	/**
	 * Used for the system-code lookup and for the screen width when sizing the dialog.
	 */
	private AppContext appContext;

	private InputMethodManager imm;
	private AnimationDrawable loadingAnimation;

	private EditText txt_contact_name;
	private EditText txt_company_name;
	private EditText txt_company_type;
	private Button btn_submit;

	private Button mHeadBack;
	private ProgressBar mHeadProgress;

	private String memType;
	private String mobile;
	/**
	 * Holds the chosen type code and stays null until the dialog is confirmed; submit never reads
	 * txt_company_type itself, so only a wheel selection counts.
	 */
	private String companyType;

	private String pwd;
	/**
	 * Paired by index with companyTypeValues: choosing index 2 shows the third label here and
	 * stores "10037-30".
	 */
	private String[] companyTypes = new String[] { "综合物流企业", "速递/配送",
			"专线公司", "车队", "物流相关企业", "配货信息部", "搬家公司", "国际物流（货代、报关）" };
	private String[] companyTypeValues = new String[] { "10037-10", "10037-20",
			"10037-30", "10037-40", "10037-50", "10037-60", "10037-70",
			"10037-80" };

	private View.OnTouchListener mCompanyTypeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Opens only on ACTION_DOWN; returning false lets the EditText still get the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder dialog = new EpzDialog.Builder(RegisterLogistics.this);
				dialog.setTitle("选择企业类型");

				final WheelView catalogWheel = new WheelView(
						RegisterLogistics.this, fontSize, 250);

				LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				catalogWheel.setLayoutParams(yearParams);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_company_type
										.setText(companyTypes[catalogWheel
												.getCurrentItem()].toString());
								// Uses the same wheel index as the label line above, so the stored
								// code matches the label shown.
								companyType = companyTypeValues[catalogWheel
										.getCurrentItem()].toString();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						companyTypes));
				dialog.setContentView(catalogWheel);

				// The dialog is shown before its window attributes are changed; the width is then
				// set to the screen width minus 10 pixels, for example 1080 gives 1070.
				EpzDialog dialog2 = dialog.create();
				dialog2.show();
				int widthScreen = appContext.getResources().getDisplayMetrics().widthPixels;
				WindowManager.LayoutParams lp = dialog2.getWindow()
						.getAttributes();
				lp.width = widthScreen - 10;
				dialog2.getWindow().setAttributes(lp);
			}
			return false;
		}
	};

	/**
	 * Checks contact name, company name and the selected type code in that order. Each failure
	 * shows a toast, turns the button and progress bar back to their idle state and returns.
	 */
	private View.OnClickListener mSubmitAdditClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			btn_submit.setClickable(false);
			mHeadProgress.setVisibility(View.VISIBLE);

			//获取联系人
			String contactName = txt_contact_name.getText().toString();
			if (StringUtils.isEmpty(contactName)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_contact_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			//获取企业名称
			String companyName = txt_company_name.getText().toString();
			if (StringUtils.isEmpty(companyName)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_logistics_company_name_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}

			//获取企业类型
			if (StringUtils.isEmpty(companyType)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_logistics_company_type_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}

			User user = new User();
			user.setMobile(mobile);
			user.setPwd(pwd);
			// Here the member type from the extras goes straight into the request.
			user.setMemType(memType);
			user.setContactName(contactName.trim());
			user.setCompanyName(companyName.trim());
			user.setCompanyType(companyType.trim());

			btn_submit.setClickable(false);
			submitRegisterAddit(user);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_logistics);
		appContext = (AppContext) getApplication();
		Bundle bundle = this.getIntent().getExtras();
		mobile = bundle.getString("mobile");
		pwd = bundle.getString("pwd");
		memType = bundle.getString("memType");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mHeadBack = (Button) this.findViewById(R.id.register_header_back);
		mHeadProgress = (ProgressBar) this
				.findViewById(R.id.register_header_progress);

		btn_submit = (Button) this.findViewById(R.id.reg_btn_submit);
		txt_contact_name = (EditText) this
				.findViewById(R.id.reg_logisctics_contact_name);
		txt_company_name = (EditText) this
				.findViewById(R.id.reg_logistics_company_name);
		txt_company_type = (EditText) this
				.findViewById(R.id.reg_logistics_company_type);

		//设置企业类型
		txt_company_type.setOnTouchListener(mCompanyTypeOnTouch);
		btn_submit.setOnClickListener(mSubmitAdditClick);
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		// Both arrays are rebuilt in the same loop from one code list, which keeps labels and
		// codes paired by index; a missing or empty list keeps the defaults.
		if (appContext.getSysCodeListByKey("sysCode_10001-10037") != null) {
			SysCodeList sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10037");
			if (sysCodeList != null) {
				if (sysCodeList.getCodeList() != null
						&& sysCodeList.getCodeList().size() > 0) {
					companyTypes = new String[sysCodeList.getCodeList().size()];
					companyTypeValues = new String[sysCodeList.getCodeList().size()];
					for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
						SysCodeList.SysCode sysCode = sysCodeList.getCodeList()
								.get(i);
						companyTypes[i] = sysCode.getName();
						companyTypeValues[i] = sysCode.getValue();
					}
				}
			}
		}
	}

	/**
	 * The Handler is made on the UI thread so it can update views; the worker posts one Message
	 * with what set to 1, 0 or -1.
	 */
	@SuppressLint("HandlerLeak")
	private void submitRegisterAddit(final User user) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hidden before the result is checked, so the progress bar goes away on every
				// outcome.
				mHeadProgress.setVisibility(View.GONE);
				if (msg.what == 1) {
					btn_submit.setClickable(false);
					UIHelper.ToastMessage(RegisterLogistics.this,
							R.string.msg_reg2_submit_successful);
					AppContext ac = (AppContext) getApplication();
					ac.saveLoginInfo((User) msg.obj);
					Intent intent = new Intent(RegisterLogistics.this,
							LogisticsMainActivity.class);
					startActivity(intent);
				} else if (msg.what == 0) {
					btn_submit.setClickable(true);
					UIHelper.ToastMessage(RegisterLogistics.this,
							getString(R.string.msg_reg2_submit_fail) + msg.obj);
				} else if (msg.what == -1) {
					btn_submit.setClickable(true);
					((AppException) msg.obj).makeToast(RegisterLogistics.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User regUser = ac.submitRegisterLogistics(user);
					regUser.setPwd(user.getPwd());
					regUser.setRememberMe(true);
					// memType is taken from the outgoing request and copied onto the returned user
					// along with the password and remember-me flag before it is saved.
					regUser.setMemType(user.getMemType());
					Result res = regUser.getValidate();
					if (res.OK()) {
						msg.what = 1;// 成功
						msg.obj = regUser;
					} else {
						msg.what = 0;// 失败
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from every branch, so the Handler always runs and the UI leaves the waiting
				// state.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
