/*
 * Activity that lets a user notify a goods owner about a shipment by text message, either through
 * the phone's own SMS app or through a paid server send costing one coin per message. On creation
 * it reads the phone number, batch number and waybill number from the launching intent. It then
 * starts two background requests. One asks the server for a short tracking link and builds the
 * message text in mDesc from it. The other loads the coin balance shown in the checkbox label.
 * Every network call runs on its own Thread and posts a Message to a Handler made on the UI
 * thread, with what set to 1 on success, 0 when the server rejects the request and -1 on an
 * AppException.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;

public class NoticeGoodsOwnerNext extends BaseActivity 
{
	private Button btnBack;
	private Button btnSubmit;
	private TextView mHeadTitle;
	private TextView mTitle,mDesc;
	private Button mBtnMsgSend,mBtnMsgSendCoins;
	private CheckBox mCheck;
	
	/**
	 * Batch and waybill numbers from the intent. A non-empty sendLot takes precedence over
	 * transNo, both for the link request and for the message text.
	 */
	private String sendLot,transNo;
	
	private String strPhoneNum;
	/**
	 * Local coin balance. It is zero until loadCoins answers, then drops by one after each
	 * successful paid send without asking the server again.
	 */
	private int coins;
	
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header and views must be found before initData runs, because initData and its
		// handlers write to mTitle, mDesc and mCheck.
		setContentView(R.layout.notice_goods_owner_next);
		initHeadView();
		initView();
		initData();
	}
	
	private void initData() {
		AppContext ac = (AppContext) getApplication();
		strPhoneNum = this.getIntent().getStringExtra("phoneNum");
		String strTitle = "您好，将给   "+ strPhoneNum +" 用户发送如下短信:";
		mTitle.setText(strTitle);
		sendLot = this.getIntent().getStringExtra("sendLot");
		transNo = this.getIntent().getStringExtra("transNo");
		User user = ac.getLoginInfo();
		// Picks which identifier is sent to the server as the long URL, using the same precedence
		// the message text applies later.
		if(!StringUtils.isEmpty(sendLot))
		{
			generateShareLink(sendLot,user.getContactName());
		}
		else
		{
			generateShareLink(transNo,user.getContactName());
		}
		
		// Starting at zero means a paid-send click before the balance arrives shows the
		// not-enough-coins toast.
		coins = 0;
		loadCoins();
	}
	
	private void initView() {
		mTitle = (TextView) this.findViewById(R.id.notice_goods_owner_next_title);
		mDesc = (TextView) this.findViewById(R.id.notice_goods_owner_next_desc);
		mCheck = (CheckBox) this.findViewById(R.id.notice_goods_owner_next_checkbox);
		
		mBtnMsgSend = (Button) this.findViewById(R.id.notice_goods_owner_next_msg);
		mBtnMsgSend.setOnClickListener(btnOnClickListener);
		mBtnMsgSendCoins = (Button) this.findViewById(R.id.notice_goods_owner_next_msg_coins);
		mBtnMsgSendCoins.setOnClickListener(btnOnClickListener);
	}
	
	private void initHeadView()
	{
		btnBack = (Button) this.findViewById(R.id.publish_truck_header_back);
		mHeadTitle = (TextView) this.findViewById(R.id.publish_truck_header_title);
		btnSubmit = (Button) this.findViewById(R.id.publish_truck_header_submit);
		// The submit button is hidden, and its listener below does nothing.
		btnSubmit.setVisibility(View.GONE);
		mHeadTitle.setText("通知货主");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			switch (arg0.getId()) {
			case R.id.notice_goods_owner_next_msg:
				String strbody = mDesc.getText().toString();
				// Opens the system SMS composer with the address and body prefilled. Nothing is
				// sent until the user acts in that app, and no coin is deducted.
				Intent mIntent=new Intent(android.content.Intent.ACTION_VIEW);  
				mIntent.putExtra("address", strPhoneNum);  
				mIntent.putExtra("sms_body", strbody);  
				mIntent.setType("vnd.android-dir/mms-sms");
				startActivity(mIntent); 
				
				break;
			case R.id.notice_goods_owner_next_msg_coins:
				// At least two coins are needed. With a balance of 1, the toast is shown instead
				// of the confirmation dialog.
				if(coins > 1)
				{
					AlertDialog dialog = new AlertDialog.Builder(NoticeGoodsOwnerNext.this).create();
					dialog.setTitle("确定要使用配载币发送短信吗，每条短信将耗费您1个配载币？");
					dialog.setIcon(android.R.drawable.ic_dialog_info);
					dialog.setButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.dismiss();
							// Strips the bracketed platform tag before the server send. For
							// example, a text ending "司机:X[示例平台]" is sent ending "司机:X".
							String desc = mDesc.getText().toString().replaceAll("\\[示例平台\\]","").trim();
							sendMsg(strPhoneNum,desc);
						}
					});
					dialog.setButton2("取消", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else
				{
					UIHelper.ToastMessage(NoticeGoodsOwnerNext.this, R.string.msg_notice_msg_send_not_enough_coins);
				}
				
				break;
			default:
				break;
			}
						
		}
	};
	
	@SuppressLint("HandlerLeak")
	private void sendMsg(final String mobile, final String msgContent)
	{
		// A Handler created here is bound to the main looper, so handleMessage can safely touch
		// views and coins.
		final Handler loginHandler = new Handler() 
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1) 
				{
					UIHelper.ToastMessage(NoticeGoodsOwnerNext.this, R.string.msg_notice_msg_send_successful);
					// Only the local count changes. The displayed balance can differ from the
					// server's if other sends happen elsewhere.
					coins--;
					setmCheckText();
				} 
				else 
				{
					// on failure the message carries either the error text or the exception
					String error = (msg.obj instanceof Result) ? ((Result) msg.obj).getErrorMessage() : String.valueOf(msg.obj);
					UIHelper.ToastMessage(NoticeGoodsOwnerNext.this,error);
				}
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// This runs off the main thread, so the network call does not block the UI.
					Result res = ac.sendMsg(mobile,msgContent);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private void loadCoins()
	{
		final Handler loginHandler = new Handler() 
		{
			public void handleMessage(Message msg)
			{
				// Failures are ignored here, so the label keeps showing the previous balance, or
				// is never set.
				if (msg.what == 1) 
				{
					Result res = (Result) msg.obj;
					// The server returns the balance as a decimal string in the result's message
					// field.
					coins = Integer.parseInt(res.getErrorMessage());
					setmCheckText();
				} 
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.getCoins(ac.getLoginAccount());
					if (res.OK()) {
			              msg.what = 1;
			              msg.obj = res;
			            } else {
			              msg.what = 0;
			              msg.obj = res.getErrorMessage();
			            }
				} catch (AppException e) {
					e.printStackTrace();
		            msg.what = -1;
		            msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void setmCheckText()
	{
		 // The checkbox only displays the balance; its checked state is not read anywhere in this
		 // class.
		 mCheck.setText("免费使用配载币发送短信，1配载币/条，您当前剩余配载币"+coins+"个");
	}
	
	/**
	 * 生成共享链接
	 * 
	 * @param longUrl
	 * @param contactName
	 */
	private void generateShareLink(final String longUrl, final String contactName) {
		final Handler shareLinkHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed before branching, so the loading dialog closes on every outcome.
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1) 
				{
					Result result = (Result) msg.obj;
					String shortUrl = result.getErrorMessage();
					StringBuilder desc = new StringBuilder();
					// An empty short link falls back to the fixed tracking page address.
					if(shortUrl.equals(""))
					{
						desc.append("您好,您的货物运单已经维护至在途信息,您可以至示例平台货物跟踪界面(http://www.tracking.example/goods_follow.shtml)");
					}
					else
					{
						desc.append("您好,您的货物运单已经维护至在途信息,您可以至示例平台货物跟踪界面("+shortUrl+")");
					}
					String transNoDesc;
					// For example, with sendLot "A1" the text reads "…输入发车批次号(A1)进行跟踪查询。"; with an
					// empty sendLot, transNo appears instead.
					if(!StringUtils.isEmpty(sendLot)){
						 transNoDesc = ("输入发车批次号(" + sendLot + ")");
					}else{
						 transNoDesc = ("输入运单号(" + transNo + ")");
					}
					desc.append(transNoDesc);
					desc.append("进行跟踪查询。");
					if (!StringUtils.isNullOrEmpty(contactName)) {
						desc.append("司机:" + contactName);
					}
					// The tag goes last so the paid-send path can remove it with one replaceAll.
					desc.append("[示例平台]");
					mDesc.setText(desc);
				} else {
					// on failure the message carries either the error text or the exception
					String error = (msg.obj instanceof Result) ? ((Result) msg.obj).getErrorMessage() : String.valueOf(msg.obj);
					UIHelper.ToastMessage(NoticeGoodsOwnerNext.this, error);
				}
			}
		};

		 // A new dialog is created on every call and stored in the field, so the handler dismisses
		 // the most recent one.
		 loading = new LoadingDialog(this);
	     if (loading != null) 
		 {
		     loading.setLoadText("加载中，请稍后···");
		     loading.show();
		 }
		(new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// The batch or waybill identifier is passed as-is as the long URL, and the
					// short link comes back in the message field.
					Result res = ac.generateShareLink(longUrl);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				shareLinkHandler.sendMessage(msg);
			}
		}).start();
	}
}
