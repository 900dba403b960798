/*
 * Prepares and sends a driver's truck-availability message to logistics companies in the driver's
 * city. On creation, the full profile of the logged-in user is loaded on a worker thread. The
 * handler derives a city name from the current address and fills the editable text from truck
 * type, length, weight and mobile number. Sending stays ignored until the city name is known. It
 * then URL-encodes the text and the city and submits them on another thread, closing the screen on
 * success. The header progress bar is visible while either request runs.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.net.URLEncoder;

public class ChatQuery extends BaseActivity {
	/**
	 * Load states for headButtonSwitch; complete and fail both just hide the progress bar.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_FAIL = 3;
	private AppContext appContext; // 全局Context
	private Button btnHome, btnCancel, btnSend;
	private ProgressBar mProgressbar;
	private String loginAccount;
	private TextView notify;
	private EditText sendText;
	/**
	 * Stays null until the profile has loaded; the send button checks it.
	 */
	private String cityName;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_query);

		appContext = (AppContext) getApplication();

		// 绑定初始化Widget
		initView();
		// 初始化数据状态
		initData();

	}

	/**
	 * 绑定初始化Widget
	 */
	private void initView() {
		btnHome = (Button) findViewById(R.id.chat_query_btn_header_back);
		btnHome.setOnClickListener(backClickListener);
		btnCancel = (Button) findViewById(R.id.chat_query_btn_cancel);
		btnCancel.setOnClickListener(backClickListener);

		btnSend = (Button) findViewById(R.id.chat_query_btn_send);
		btnSend.setOnClickListener(sendClickListener);

		mProgressbar = (ProgressBar) findViewById(R.id.chat_query_head_progress);
		notify = (TextView) findViewById(R.id.chat_query_notify);
		sendText = (EditText) findViewById(R.id.chat_query_send_text);

		loginAccount = appContext.getLoginAccount();
	}

	/**
	 * 初始化数据状态
	 */
	private void initData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					User user =  (User) msg.obj;
					// Example: "江苏省苏州市工业园区" loses everything up to 省, giving "苏州市工业园区", then
					// everything from 市 onward, giving "苏州". An empty address falls back to "苏州市",
					// which becomes "苏州".
					String tmp = StringUtils.isNullOrEmpty(user.getCurrentAddress()) ? "苏州市" : user.getCurrentAddress();
					int indexs = tmp.indexOf("省");
					if(indexs != -1){
						tmp = tmp.substring(indexs + 1);
					}
					indexs = tmp.indexOf("市");
					if(indexs != -1){
						tmp = tmp.substring(0, indexs);
					}
					cityName = tmp;
					String sHtml = "<html><head></head><body><p><font color=\"Black\">&nbsp;&nbsp;&nbsp;&nbsp;您将发送以下信息至<span style='text-decoration:underline;font-size:14pt;'>"
							+ tmp
							+ "</span>内各物流公司，请核对信息，如信息无误，点击发送按钮。</font></p></body></html>";
					// Html.fromHtml renders the notice with the city underlined.
					notify.setText(Html.fromHtml(sHtml));

					// Only non-empty fields are appended, and a weight of "0" or "0.0" is skipped.
					// A truck length of 9.6, for example, adds "9.6米,".
					StringBuilder sb = new StringBuilder();
					sb.append("你好,我有车,");
					if(!StringUtils.isNullOrEmpty(user.getTruckType())){
						sb.append(user.getTruckType() + ",");
					}
					if(!StringUtils.isNullOrEmpty(user.getTruckLength())){
						sb.append(user.getTruckLength() + "米,");
					}
					if(!StringUtils.isNullOrEmpty(user.getTruckWeight()) && !user.getTruckWeight().equalsIgnoreCase("0") && !user.getTruckWeight().equalsIgnoreCase("0.0")){
						sb.append(user.getTruckWeight() + "吨,");
					}
					sb.append("如果您有合适的货源,请及时联系我,期待与您的合作,谢谢。");
					if(!StringUtils.isNullOrEmpty(user.getMobile())){
						sb.append("联系电话:" + user.getMobile());
					}
					sendText.setText(sb.toString());
				} else if (msg.what == 0) {
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(ChatQuery.this,
							R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException) msg.obj).makeToast(ChatQuery.this);
				}
			}
		};
		initData(loginAccount);
	}

	private void initData(final String loginAccount) {
		headButtonSwitch(DATA_LOAD_ING);

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = appContext.getLoginInfo();
					// The login info supplies only the account; the full profile used to prefill
					// the message is fetched again by that account.
					user = appContext.getTaUser(user.getAccount());
					if (user != null) {
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = user;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Send and Cancel stay disabled until the reply arrives, so a second submission cannot start
	 * meanwhile.
	 */
	private void setChat(final String sendText, final String cityName) {
		headButtonSwitch(DATA_LOAD_ING);
		btnSend.setEnabled(false);
		btnCancel.setEnabled(false);
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Re-enabled on every outcome, so a failed send can be retried.
				btnSend.setEnabled(true);
				btnCancel.setEnabled(true);
				if (msg.what == 1) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
					UIHelper.ToastMessage(ChatQuery.this, "信息发送成功");
					finish();
				} else if (msg.what == 0) {
					// 服务端返回的错误信息
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(ChatQuery.this,
							msg.obj != null ? msg.obj.toString() : "");
				} else if (msg.what == -1) {
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException) msg.obj).makeToast(ChatQuery.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.submitChatTruckInfo(sendText, cityName);
					// A non-OK result passes the server's error message as obj, and the handler
					// shows it as a toast.
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getNotice();
					} else {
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
	 * 头部按钮展示
	 * 
	 * @param type
	 */
	private void headButtonSwitch(int type) {
		switch (type) {
		case DATA_LOAD_ING:
			mProgressbar.setVisibility(ProgressBar.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			mProgressbar.setVisibility(ProgressBar.GONE);
			break;
		case DATA_LOAD_FAIL:
			mProgressbar.setVisibility(ProgressBar.GONE);
			break;
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 发送按钮
	 */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks before the profile has loaded do nothing, since no city is known yet.
			if (cityName == null) {
				return;
			}
			// The single-argument URLEncoder.encode uses the platform default charset.
			setChat(URLEncoder.encode(sendText.getText().toString()), URLEncoder.encode(cityName));
		}

	};

	/**
	 * 刷新按钮
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reloading the profile refills the message text, replacing any edits the user made.
			initData(loginAccount);
		}
	};
}
