/*
 * Contact screen with four actions: phone, email, in-app chat with a fixed support id, and sharing
 * the app. The on-screen back button and the hardware BACK key use the same routing. If the
 * backBtnIsFinsh extra is true, they just finish; otherwise they open the home screen that matches
 * the logged-in user's member type. Sharing also requests a lottery chance from the server on a
 * worker thread and shows a toast only on success.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

public class CustomerService extends BaseActivity {
	private Button btnCall;
	private Button btnMail;
	private Button btnChat;
	private Button btnback;
	private TextView mHead;
	private Button btnShare;
	private AppContext appContext;
	private User user ;
	/**
	 * Comes from the launching intent and defaults to false, so by default back goes to a role
	 * home screen instead of returning to the previous screen.
	 */
	private boolean backBtnIsFinsh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service);
		appContext = (AppContext) getApplication();
		// The user is captured once here, and both back paths later read its member type from this
		// object.
		user = appContext.getLoginInfo();
		backBtnIsFinsh = getIntent().getBooleanExtra("backBtnIsFinsh", false);
		initView();
	}

	private void initView(){
		btnShare = (Button) findViewById(R.id.customer_service_share);
		btnShare.setOnClickListener(shareListener);
		
		btnback = (Button) findViewById(R.id.publish_truck_header_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Member type codes are compared ignoring case: "40" opens the driver home, "10"
				// or "20" the owner home, "30" the logistics home, and null or any other code just
				// finishes. onKeyDown repeats this chain, so change both together.
				if(backBtnIsFinsh){
					finish();
				}else{
					if(user.getMemType() != null && user.getMemType().equalsIgnoreCase("40")){//司机
						UIHelper.showDriverHome(CustomerService.this);
					}else if(user.getMemType() != null && (user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20"))){//货主
						UIHelper.showOwnerHome(CustomerService.this);
					}else if(user.getMemType() != null && user.getMemType().equalsIgnoreCase("30")){//物流
						UIHelper.showLogisticsHome(CustomerService.this);
					}else{
						finish();
					}
				}
			}
		});
		mHead = (TextView) findViewById(R.id.publish_truck_header_title);
		mHead.setText("联系客服");
		btnCall = (Button) findViewById(R.id.customer_service_btn_call);
		btnCall.setOnClickListener(CallClickListener);
		btnMail = (Button) findViewById(R.id.customer_service_btn_mail);
		btnMail.setOnClickListener(MailClickListener);
		btnChat = (Button) findViewById(R.id.customer_service_btn_chat);
		btnChat.setOnClickListener(ChatClickListener);
	}
	private View.OnClickListener CallClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly rather than opening the dialer; Android
			// requires the CALL_PHONE permission for this.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));  
			startActivity(intent);  
		}
	};
	private View.OnClickListener MailClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with a mailto URI limits the choice to email apps, and the subject is
			// filled in beforehand.
			Intent data = new Intent(Intent.ACTION_SENDTO);  
            data.setData(Uri.parse("mailto:service@freight.example"));  
            data.putExtra(Intent.EXTRA_SUBJECT, "客户咨询");  
            CustomerService.this.startActivity(data);  
		}
	};
	private View.OnClickListener ChatClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The chat always targets the fixed id "2474" with a fixed display name; isBackHome is
			// passed as true.
			Intent intent = new Intent(CustomerService.this, ChatDetail.class);
			 intent.putExtra("anotherId", "2474");
			 intent.putExtra("anotherName", "客服专员");
			 intent.putExtra("isBackHome", true);
			 startActivity(intent);
		}
		
	};
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UIHelper.showShareDialog(CustomerService.this, "示例物流平台", "我正在使用示例物流平台手机端进行配货，你也赶紧来试试吧！http://url.cn/UiME9W");
			// The lottery chance is requested as soon as the share dialog is opened, with behavior
			// type "recommend_to_friends" and count 1.
			clientActivityOpp("recommend_to_friends",1);//添加抽奖机会
		}
	};
	
	//添加抽奖机会
		private void clientActivityOpp(final String behaviorType, final int times){

			// Only what 1 produces feedback, a success toast; a server refusal (0) or an exception
			// (-1) returns without any message to the user.
			final android.os.Handler handler = new android.os.Handler(){
	      		@Override
	      		public void handleMessage(Message msg) {
	      			if(msg.what == 1){
	      				UIHelper.ToastMessage(CustomerService.this, R.string.msg_lottery_rotary_opp_successful);
	      			}else if(msg.what == 0){return ;
	      			}else if(msg.what == -1){return;
	      			}
	      		}
	      	};


			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						AppContext ac = (AppContext) getApplication();
						Result res = ac.addLotteryRotaryOpp(behaviorType, times);
						// Both branches put the server's message text in obj, but the Handler
						// above never reads obj.
						if(res.OK()){
							msg.what = 1;
							msg.obj = res.getErrorMessage();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Keep this chain in step with the back button listener in initView so that the hardware
        // and on-screen back keys behave the same.
        if(keyCode == KeyEvent.KEYCODE_BACK){
			if(backBtnIsFinsh){
				finish();
			}else{
				if(user.getMemType() != null && user.getMemType().equalsIgnoreCase("40")){//司机
					UIHelper.showDriverHome(CustomerService.this);
				}else if(user.getMemType() != null && (user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20"))){//货主
					UIHelper.showOwnerHome(CustomerService.this);
				}else if(user.getMemType() != null && user.getMemType().equalsIgnoreCase("30")){//物流
					UIHelper.showLogisticsHome(CustomerService.this);
				}else{
					finish();
				}
			}
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        // BACK is consumed here; every other key is handled by the superclass.
        return flag;
	}
}
