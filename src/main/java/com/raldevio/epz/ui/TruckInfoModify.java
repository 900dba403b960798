/*
 * Lets the user edit a truck's plate number, type, length, load weight and contact name, then
 * submits them to the server. The current values arrive as intent extras and fill the form. Type
 * and length are chosen from scrolling wheels whose index selects both a shown name and a code
 * value kept in a field. On submit, the fields are checked in order, a background thread sends the
 * text plus the two code values, and a handler on the UI thread reports the outcome and opens
 * UserCenter with the saved values.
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

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class TruckInfoModify extends BaseActivity
{
	private TextView headerTitle;
	private Button   mHeadBack;
	
	EditText textTruckNo;
	EditText textTruckType;
	EditText textTruckLength;
	EditText textTruckWeight;
	EditText textLinkMan;
	
	private Button   btnModifyInfo;
	
	 Handler mHandler;
	 
	 /**
	  * These mirror the form; the submit thread overwrites them from the text boxes before
	  * sending, so the success handler forwards what was actually submitted.
	  */
	 String truckNo="";
	 String truckType="";
	 String truckLength="";
	 String truckWeight="";
	 String linkMan="";
	 /**
	  * The two code values change only when a wheel's confirm button is pressed; otherwise they
	  * keep the values passed in by the intent.
	  */
	 String truckTypeValue="";
	 String truckLengthValue="";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.truck_info_modify);
		  
		  AppContext ac=(AppContext) this.getApplication();
          
          // This runs before initView, replacing the default one-entry length arrays when the
          // cached code list is non-empty; an empty or missing list leaves the defaults in place.
          if (ac.getSysCodeListByKey("sysCode_10001-10105")!=null) {
         		SysCodeList sysCodeList=ac.getSysCodeListByKey("sysCode_10001-10105");
         		if(sysCodeList!=null&&sysCodeList.getCodeList()!=null&&sysCodeList.getCodeList().size()>0)
         		{
         			truckLengths=new String[sysCodeList.getCodeList().size()];
         			truckLengthValues=new String[sysCodeList.getCodeList().size()];
         			// Both arrays are filled at the same index, so with three codes, entry 2's
         			// name is shown on the wheel and entry 2's value is sent.
         			for(int i=0;i<sysCodeList.getCodeList().size();i++)
             		{
         				SysCodeList.SysCode sysCode=(SysCodeList.SysCode)sysCodeList.getCodeList().get(i);
         				truckLengths[i]=sysCode.getName();
         				truckLengthValues[i]=sysCode.getValue();
             		}
         		}
         	}
          
		  initView();
		  initViewData();
	}
	
	private void initView() 
	{
		headerTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		headerTitle.setText("修改车辆信息");
		
		mHeadBack = (Button) findViewById(R.id.publish_truck_header_back);
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		
		textTruckLength=(EditText)findViewById(R.id.truck_info_edittext_trucklength);
		// Type and length get touch listeners that open a picker dialog; weight, plate and contact
		// are typed directly.
		textTruckLength.setOnTouchListener(mTruckLengthOnTouch);
		textTruckType=(EditText)findViewById(R.id.truck_info_edittext_trucktype);
		textTruckType.setOnTouchListener(mTruckTypeOnTouch);
		textTruckWeight=(EditText)findViewById(R.id.truck_info_edittext_truckweight);
		textTruckNo=(EditText)findViewById(R.id.truck_info_edittext_truckno);
		textLinkMan=(EditText)findViewById(R.id.truck_info_edittext_linkman);
		
		btnModifyInfo=(Button)this.findViewById(R.id.publish_truck_btn_submit);
		
		btnModifyInfo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				
				// Checks stop at the first empty field with a toast; only an exact empty string
				// fails, so text made only of spaces passes.
				String strTruckNo=textTruckNo.getText().toString();
				if("".equals(strTruckNo))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入车牌号！");
					return;
				}
				String strTruckType=textTruckType.getText().toString();
				if("".equals(strTruckType))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入车型！");
					return;
				}
				String strTruckLength=textTruckLength.getText().toString();
				if("".equals(strTruckLength))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入车长！");
					return;
				}
				String strTruckWeight=textTruckWeight.getText().toString();
				if("".equals(strTruckWeight))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入载重！");
					return;
				}
				String strLinkMan=textLinkMan.getText().toString();
				if("".equals(strLinkMan))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入联系人！");
					return;
				}
				else if(!StringUtils.isChinese(strLinkMan))
				{
					UIHelper.ToastMessage(TruckInfoModify.this, "请输入中文联系人！");
					return;
				}
				modifyTruckInfo();
			}
		});
		
	}
	
	private void initViewData() 
	{
		// Each extra is null when the caller did not supply it.
		truckNo = getIntent().getStringExtra("truckNoStr");
		truckType = getIntent().getStringExtra("truckTypeStr");
		truckLength = getIntent().getStringExtra("truckLengthStr");
		truckWeight = getIntent().getStringExtra("truckWeightStr");
		truckTypeValue = getIntent().getStringExtra("truckTypeValue");
		truckLengthValue = getIntent().getStringExtra("truckLengthValue");
		linkMan = getIntent().getStringExtra("linkMan");
		
		textTruckLength.setText(truckLength);
	    textTruckType.setText(truckType);
		textTruckWeight.setText(truckWeight);
		textTruckNo.setText(truckNo);
		textLinkMan.setText(linkMan);
	}
	
	/**
	 * The type names and type values are parallel arrays: the wheel index picks from both, so they
	 * must keep the same length and order.
	 */
	private String[] truckTypes={"平板车","高栏车","半挂车","箱式车","海关监管车","自卸车","集装箱车","加长挂车","冷藏车","保温车","大件运输车辆","危险品运输"};
	private String[] truckTypeValues={"10006-10","10006-100","10006-110","10006-120","10006-20","10006-30","10006-40","10006-50","10006-60","10006-70","10006-80","10006-90"};
	/**
	 * These defaults are used only when onCreate finds no length codes.
	 */
	private String[] truckLengths={"3.2"};
	private String[] truckLengthValues={"10105-10"};
	
	//车型
    private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// The dialog opens on ACTION_DOWN only, so one press opens one dialog rather than one
			// per move or lift event.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{	
				int screenWidth = TruckInfoModify.this.getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight= TruckInfoModify.this.getWindowManager().getDefaultDisplay().getHeight();
				// The wheel's text size scales with the screen through StringUtils.adjustFontSize,
				// plus four.
				final int TextSize=StringUtils.adjustFontSize(screenWidth,screenHeight)+4;	
				EpzDialog.Builder dialog = new EpzDialog.Builder(TruckInfoModify.this);
				 
				dialog.setTitle("选择分类");
				
				// 初始化WheelView控件
		        final WheelView catalogWheel = new WheelView(TruckInfoModify.this,TextSize,100);
				
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
						 // The wheel's current index picks both the name written into the field
						 // and the code later sent to the server.
						 textTruckType.setText(truckTypes[catalogWheel.getCurrentItem()].toString());
						 truckTypeValue=truckTypeValues[catalogWheel.getCurrentItem()].toString();
					}
				});
				dialog.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				// A cyclic wheel wraps from the last entry back to the first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckTypes));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			// Returning false leaves the event unconsumed, so the EditText still handles the touch
			// as usual.
			return false;
		}
	};
	
	//车长
    private View.OnTouchListener mTruckLengthOnTouch = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{	
				int screenWidth = TruckInfoModify.this.getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight= TruckInfoModify.this.getWindowManager().getDefaultDisplay().getHeight();
				final int TextSize=StringUtils.adjustFontSize(screenWidth,screenHeight)+4;	
				EpzDialog.Builder dialog = new EpzDialog.Builder(TruckInfoModify.this);
				 
				dialog.setTitle("选择分类");
				
				// 初始化WheelView控件
		        final WheelView catalogWheel = new WheelView(TruckInfoModify.this,TextSize,10);
				
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
						 // truckLengths and truckLengthValues are filled together, so one index is
						 // valid for both.
						 textTruckLength.setText(truckLengths[catalogWheel.getCurrentItem()].toString());
						 truckLengthValue=truckLengthValues[catalogWheel.getCurrentItem()].toString();
					}
				});
				dialog.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckLengths));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	
	private void modifyTruckInfo() 
	{
		// The reply is handled on this handler's thread. what=1 means success, 0 means the server
		// refused with obj holding its error text, and -1 means obj holds the exception thrown.
		mHandler = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg) 
		    {
		    	if(msg.what == 1)
		    	{
		    		UIHelper.ToastMessage(TruckInfoModify.this, R.string.msg_truck_info_submit_successful);
		    		// InfoBack marks the return for UserCenter, and the extras carry both display
		    		// text and code values for type and length.
		    		Intent intent=new Intent(TruckInfoModify.this,UserCenter.class);
		    		intent.putExtra("InfoBack", true);
		    		intent.putExtra("truckNo", truckNo);
		    		intent.putExtra("truckType", truckType);
		    		intent.putExtra("truckTypeValue", truckTypeValue);
		    		intent.putExtra("truckLength", truckLength);
		    		intent.putExtra("truckLengthValue", truckLengthValue);
		    		intent.putExtra("truckWeight", truckWeight);
		    		intent.putExtra("linkMan", linkMan);
		    		// This activity is not finished here, so it stays on the back stack under
		    		// UserCenter.
		    		startActivity(intent);

		    	}
		    	else if(msg.what == 0)
		    	{
		    		// msg.obj is the server's error text, appended to the failure message.
		    		UIHelper.ToastMessage(TruckInfoModify.this, TruckInfoModify.this.getString(R.string.msg_truck_info_submit_fail) + msg.obj);
		    	}
		    	else if(msg.what == -1) 
		    	{
		    		// An AppException shows its own toast; any other exception shows only the
		    		// generic failure message.
		    		if(msg.obj instanceof AppException)
		    			((AppException)msg.obj).makeToast(TruckInfoModify.this);
		    		else
		    			UIHelper.ToastMessage(TruckInfoModify.this, TruckInfoModify.this.getString(R.string.msg_truck_info_submit_fail));
		    	}
		    }
		};
		new Thread()
		{
		    public void run() 
		    {	
		    	Message msg = new Message();
			    try 
			    {
			    	  // The field copies are set before the request, so the handler's extras match
			    	  // the sent values even when the request fails.
			    	  truckNo=textTruckNo.getText().toString();
			    	  truckWeight = textTruckWeight.getText().toString();
			    	  truckType = textTruckType.getText().toString();
			    	  truckLength = textTruckLength.getText().toString();
			    	  linkMan = textLinkMan.getText().toString();
			    	  // Type and length are sent as code values, not the display text in the
			    	  // fields.
			    	  Result res=((AppContext)getApplication()).modifyTruckInfo(truckNo,truckTypeValue,truckLengthValue,truckWeight,linkMan);
			    	  if(res.OK())
			    	  {
			    		  msg.what = 1;
			    		  msg.obj = res;
			    	  }else
			    	  {
			    		  msg.what = 0;
			    		  msg.obj = res.getErrorMessage();
			    	  }			      		      
			     } 
			     catch (Exception e) 
			     {
			    	// Any exception becomes what=-1, and the handler checks whether obj is an AppException.
			    	e.printStackTrace();
			    	msg.what = -1;
			        msg.obj = e;
			     }
			     // The message is sent once in every case, after the try or the catch has set what
			     // and obj.
			     mHandler.sendMessage(msg);
		    }
		}.start();
	}
}
