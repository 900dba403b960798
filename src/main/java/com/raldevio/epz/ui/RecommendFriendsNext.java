/*
 * Shows an invite screen for one contact whose number and name arrive as intent extras, and builds
 * an invite text that carries the logged-in user's share link when it is non-empty. Two buttons
 * send that text, one through the system SMS composer and one through a share dialog. Both buttons
 * first start a background report of the invite through AppContext, tagged 0 for SMS and 1 for
 * share, whose outcome is posted back to a Handler that shows failures as toasts.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

public class RecommendFriendsNext extends BaseActivity {

	private Button btnSubmit;
	private Button btnBack;
	private TextView mHeadTitle;

	private String strPhoneNum;
	private String strPhoneName;
	private TextView mfriendsPhoneNo;
	private TextView mfriendsPhoneName;
	private TextView mDesc;
	private TextView mfriendsTip;
	
	private Button mBtnMsgSend;
	private Button mBtnWeixinQQSend;
	/**
	 * The empty string means "no link", which selects the default invite text both in initData and
	 * in the share button handler.
	 */
	private String shareLink="";
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends_next);
		initHeadView();
		initView();
		// initData must run after initView because it writes into the text views that initView
		// looks up.
		initData();
	}

	private void initData() {
		strPhoneNum = getIntent().getStringExtra("phoneNum");
		strPhoneName= getIntent().getStringExtra("phoneName");
		mfriendsPhoneNo.setText(strPhoneNum);
		mfriendsPhoneName.setText(strPhoneName);
		
		User user = ((AppContext) getApplication()).getLoginInfo();
		// The share link and sender mobile are only filled for a logged-in user with an account;
		// otherwise mobile stays null and is passed as null to every invite report.
		if (user!= null&& user.getAccount()!=null) {
			shareLink = user.getShareLink();
			mobile=user.getMobile();
		}
		String desc="我正在使用第一配载网手机端进行配货，你也赶紧来试试吧！http://url.cn/UiME9W";
		// Only a non-empty share link replaces the fixed tail of the default text.
		if(!"".equals(shareLink)){
			desc="我正在使用第一配载网手机端进行配货，你也赶紧来试试吧！"+shareLink;
		}
		mDesc.setText(desc);
		String tipNo="好友还未注册第一配载网，邀请注册";
		mfriendsTip.setText(tipNo);
		
	}

	private void initView() {
		mfriendsPhoneNo = (TextView) findViewById(R.id.friend_phone);
		mfriendsPhoneName = (TextView) findViewById(R.id.friend_name);
		mDesc= (TextView) findViewById(R.id.recommend_friend_next_desc);
		mfriendsTip = (TextView) findViewById(R.id.friend_tip);
		mBtnMsgSend = (Button) findViewById(R.id.recommend_friend_next_msg);
		mBtnMsgSend.setOnClickListener(btnOnClickListener);
		mBtnWeixinQQSend= (Button) findViewById(R.id.recommend_friend_next_qq_weixin);
		mBtnWeixinQQSend.setOnClickListener(btnOnClickListener);
		
		
	}

	private void initHeadView() {
		btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		mHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		btnSubmit = (Button) findViewById(R.id.publish_truck_header_submit);
		btnSubmit.setVisibility(View.GONE);
		mHeadTitle.setText("邀请好友");

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RecommendFriendsNext.this.finish();

			}
		});
	}
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String shareStr;
			switch (v.getId()) {
			// 取得短信内容
			case R.id.recommend_friend_next_msg:
				// Type 0 marks an SMS invite; the report runs on its own thread, so the composer
				// opens without waiting for it.
				recordRecommendFriends(mfriendsPhoneNo.getText().toString(),0,mobile);

				// new 一个Intent对象
				String strbody = mDesc.getText().toString();
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.putExtra("address", strPhoneNum);
				mIntent.putExtra("sms_body", strbody);
				// This MIME type, together with the "address" and "sms_body" extras, opens the
				// messaging app with the recipient and text already filled in.
				mIntent.setType("vnd.android-dir/mms-sms");
				startActivity(mIntent);// 打开发送短信的页面
				break;
				//选择一个操作
			case R.id.recommend_friend_next_qq_weixin:
				recordRecommendFriends(mfriendsPhoneNo.getText().toString(),1,mobile);

				 // The text is rebuilt here with the same rule as initData rather than read from
				 // mDesc.
				 shareStr="我正在使用第一配载网手机端进行配货，你也赶紧来试试吧！http://url.cn/UiME9W";
					if(!"".equals(shareLink)){
						shareStr="我正在使用第一配载网手机端进行配货，你也赶紧来试试吧！"+shareLink;
					}
				UIHelper.showShareDialog(RecommendFriendsNext.this,"选择一项操作",shareStr);
				break;
			}
		}
	};
	
	private void recordRecommendFriends(final String phoneNo,final int type,final String mobile){
		// The Handler binds to the thread that creates it, which is the UI thread here because
		// this method runs from click listeners, so the toasts are shown on the UI thread. A what
		// of 1 is success and shows nothing, 0 carries the server's error text, and -1 carries the
		// exception.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 0 && msg.obj != null) {
					//操作失败
					UIHelper.ToastMessage(RecommendFriendsNext.this,
							msg.obj.toString());
				} else if (msg.what == 1) {

				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RecommendFriendsNext.this);
				}

			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					AppContext ac = (AppContext) getApplication();
					
					// When the phone number is empty, no request is made, but the message still
					// goes out with what 0 and a null obj, so the handler shows nothing.
					if(phoneNo!=null&& !phoneNo.equals("")){
					Result res =ac.recordRecommendFriends(phoneNo, type, mobile);
						if (res.OK()) {

							msg.what = 1;
							msg.obj = res;
						} else {
							msg.what = 0;
							msg.obj = res.getErrorMessage();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// The caught exception travels in obj so the handler can turn it into a toast
					// on the UI thread.
					msg.obj = e;
				}
				handler.sendMessage(msg);


			}
		}.start();
	}
}
