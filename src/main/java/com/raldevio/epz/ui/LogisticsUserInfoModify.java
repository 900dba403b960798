/*
 * Lets the user edit a logistics company's contact person, company name and company type, with all
 * three fields prefilled from the launching Intent's extras. Touching the type field opens a wheel
 * dialog, and confirming it updates both the shown label and a hidden code value. Submitting
 * checks the three fields in order, then sends contact, company and type code to the server on a
 * background thread. A Handler on the UI thread closes the loading dialog and, on success, opens
 * UserCenter with the new values.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.WheelView;

public class LogisticsUserInfoModify extends BaseActivity {
	
	@ViewInject(R.id.publish_truck_header_title)
	private TextView headerTitle;
	@ViewInject(R.id.publish_truck_header_back)
	private Button mHeadBack;
	@ViewInject(R.id.logistics_user_info_modify_edittext_linkman)
	private EditText editlinkMan;
	@ViewInject(R.id.logistics_user_info_modify_edittext_company)
	private EditText editcompay;
	@ViewInject(R.id.logistics_user_info_modify_edittext_company_type)
	private EditText editcompayType;
	@ViewInject(R.id.logistics_user_info_modify_btn_submit)
	private Button submitClick;
	/**
	 * The three label strings are what the user sees, while companyTypeValue is the code that gets
	 * submitted; all four start from Intent extras.
	 */
	private String strUserInfologisticsPageLinkman,strUserInfologisticsPageCompany,strUserInfologisticsPageCompanyType,companyTypeValue;
	private LoadingDialog loading;
	/**
	 * companyTypes and companyTypeValues are parallel arrays read with the same wheel index, so
	 * they must keep the same length and order; index 2, for example, pairs the third label with
	 * "10037-30".
	 */
	private String[] companyTypes = new String[] {"综合物流企业","速递/配送","专线公司","车队","物流相关企业","配货信息部","搬家公司","国际物流（货代、报关）"};
	private String[] companyTypeValues = new String[] {"10037-10","10037-20","10037-30","10037-40","10037-50","10037-60","10037-70","10037-80"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_user_info_modify);
        // Injection must run before the listeners are attached and before initData, since the
        // annotated view fields stay null until then.
        ViewUtils.inject(this);
        submitClick.setOnClickListener(submitClickListener);
        headerTitle.setText("物流公司资料修改");
        mHeadBack.setOnClickListener(UIHelper.finish(this));
        editcompayType.setOnTouchListener(mCompanyTypeOnTouch);
        
        initData();	
	}	
	
	/**
	 * Each of the four extras must be supplied, because getStringExtra returns null for a missing
	 * key and the toString call on it would then throw.
	 */
	private void initData(){
		strUserInfologisticsPageLinkman = getIntent().getStringExtra("userInfoLogisticsPageLinkman").toString();
  	   strUserInfologisticsPageCompany = getIntent().getStringExtra("userInfoLogisticsPageCompany").toString();
  	   strUserInfologisticsPageCompanyType = getIntent().getStringExtra("userInfoLogisticsPageCompanyType").toString();
  	   // The type code is never shown on screen; it is only kept for submitting, so it is sent
  	   // unchanged unless the user confirms a new wheel choice.
  	   companyTypeValue = getIntent().getStringExtra("userInfoLogisticsPageCompanyTypeValue").toString();
  	  
  	   editlinkMan.setText(strUserInfologisticsPageLinkman);
  	   editcompay.setText(strUserInfologisticsPageCompany);
  	   editcompayType.setText(strUserInfologisticsPageCompanyType);
	}
	
	private View.OnTouchListener mCompanyTypeOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN opens the dialog, so one tap shows one dialog rather than a second
			// on ACTION_UP; returning false leaves the event to the view's default handling.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				int width=getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				// The wheel's text size is derived from the screen size by
				// StringUtils.adjustFontSize, then enlarged by 4.
				int fontSize = StringUtils.adjustFontSize(width, height);
				fontSize=fontSize+4;
	            final EpzDialog.Builder dialog = new EpzDialog.Builder(LogisticsUserInfoModify.this); 
	            dialog.setTitle("选择企业类型");
				final WheelView catalogWheel = new WheelView(LogisticsUserInfoModify.this,fontSize,180);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The label and the code are both taken at the same getCurrentItem index,
						// which keeps them paired.
						strUserInfologisticsPageCompanyType = companyTypes[catalogWheel.getCurrentItem()].toString();
						editcompayType.setText(strUserInfologisticsPageCompanyType);
						companyTypeValue = companyTypeValues[catalogWheel.getCurrentItem()].toString();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{				
						dialog.dismiss();
					}
				});
				// A cyclic wheel wraps from the last type back to the first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(companyTypes));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String strLinkMan = editlinkMan.getText().toString();
			// The checks are nested, so only the first empty field, in the order contact, company,
			// type, produces a toast.
			if(StringUtils.isEmpty(strLinkMan))
			{
				UIHelper.ToastMessage(v.getContext(), "请输入联系人");
			}
			else
			{
				final String strCompany = editcompay.getText().toString();
				if(StringUtils.isEmpty(strCompany))
			    {
			      	UIHelper.ToastMessage(v.getContext(), "请输入企业名称");
				}
				else
				{
					String strCompanyType = editcompayType.getText().toString();
					if(StringUtils.isEmpty(strCompanyType))
					{
					   UIHelper.ToastMessage(v.getContext(), "请选择企业类型");
					}
					else
					{
						// The type label is only tested for being empty here; what is submitted is
						// the companyTypeValue field.
						submitlogisticsUserInfoModify(strLinkMan,strCompany,strCompanyType,companyTypeValue);
					}
				}
			}
			
		}
	};
	
    private void submitlogisticsUserInfoModify(final String strLinkMan,final String strCompany,final String strCompanyType,final String strCompanyTypeValue)
	{
		// The Handler is created on the UI thread, so handleMessage runs there: what 1 means
		// success, 0 means the server refused with its error text in obj, and -1 carries the
		// thrown exception.
		final Handler submitlogisticsUserInfoModifyHandler = new Handler() {
			public void handleMessage(Message msg) {			
				if (loading != null)
					loading.dismiss();				
				if (msg.what == 1) {
					UIHelper.ToastMessage(LogisticsUserInfoModify.this, "修改成功！");
					Intent intent = new Intent(LogisticsUserInfoModify.this,
							UserCenter.class);
					// The flag and the three display values go back to UserCenter; the label is
					// passed, not the code.
					intent.putExtra("LogisticsUserInfoModifyBack", true);
					intent.putExtra("LogisticsUserInfoModify", strLinkMan);
					intent.putExtra("LogisticsUserInfoCompanyModify", strCompany);
					intent.putExtra("LogisticsUserInfoCompanyTypeModify", strCompanyType);
					
					startActivity(intent);					
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LogisticsUserInfoModify.this, "提交失败"+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LogisticsUserInfoModify.this);
				}
			}
		};
		// The dialog is stored in a field so that the Handler can dismiss it whatever the outcome.
		loading = new LoadingDialog(LogisticsUserInfoModify.this);
		loading.setLoadText("提交中请稍后···");
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitLogisticsUserInfoModify(strLinkMan,strCompany,strCompanyTypeValue);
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
				submitlogisticsUserInfoModifyHandler.sendMessage(msg);
			}
		}.start();
	}

}
