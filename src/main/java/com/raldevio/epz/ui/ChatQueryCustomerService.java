/*
 * Lets the user write a query for customer service, by typing or by tapping suggested phrases, and
 * sends it through AppContext.submitChat on a background thread. onCreate inflates the layout,
 * then initView wires the views, then initData fills the suggestion grid; initData must come after
 * initView because setGrid adds rows to llChooseAll. Suggestions are the phrases AppContext keeps
 * locally, topped up from a server template when fewer than ten are stored. Tapped phrases are
 * appended to etContent, and on confirm the text is split into phrases that are saved back to
 * AppContext for later visits.
 */
package com.raldevio.epz.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ChatQueryCustomerService extends BaseActivity {
	/**
	 * Container that setGrid appends suggestion rows and divider lines to.
	 */
	public LinearLayout llChooseAll;
	public EditText etContent;
	public Button btnBack;
	public Button btnConfirm;
	public AppContext appContext;
	/**
	 * Shown in place of btnConfirm while a send is running; the failure paths in publish swap the
	 * two back.
	 */
	private ProgressBar mHeadProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_query_customer_service);
		initView();
		initData();
	}
	public void initView() {
		appContext = (AppContext) getApplication();
		mHeadProgress = (ProgressBar) findViewById(R.id.chat_query_customer_service_progress);
		btnBack = (Button) findViewById(R.id.chat_query_customer_service_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnConfirm = (Button) findViewById(R.id.chat_query_customer_service_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String content = etContent.getText().toString();
				if(StringUtils.isNullOrEmpty(content)){
					UIHelper.ToastMessage(ChatQueryCustomerService.this, "请填写信息");
				}
				else{
					// Hiding the confirm button while the request runs blocks a second submission;
					// publish's handler restores it on failure and finishes the activity on
					// success.
					btnConfirm.setVisibility(View.GONE);
					mHeadProgress.setVisibility(View.VISIBLE);
					try {
						// The server gets the URL-encoded text, while the copy saved below keeps
						// the raw text.
						publish(URLEncoder.encode(content));
					} catch (DbException e) {
						e.printStackTrace();
					}
					//本地保留发送结果
					String[] contents = content.replaceAll("；", ";").split(";");
					if(contents!=null && contents.length >0){
						for(int i=0;i<contents.length;i++){
							if(!StringUtils.isNullOrEmpty(contents[i])){
								appContext.addChatQueryContents(contents[i]);
							}
						}
					}
					
				}
			}
		});
		etContent = (EditText) findViewById(R.id.chat_query_customer_service_content);
		llChooseAll = (LinearLayout)findViewById(R.id.chat_query_customer_service_chooseAll_ll);
	}
	/**
	 * Sends content on a worker thread and reports back through a Handler created on the UI
	 * thread, so toasts and view changes run there. Codes: 1 success, 0 server rejection with its
	 * message in obj, -1 an AppException in obj.
	 */
	private void publish(final String content) throws DbException {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(ChatQueryCustomerService.this,
							"您的信息已发送给客服");
					finish();

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ChatQueryCustomerService.this,getString(R.string.msg_chat_publish_fail)+ msg.obj);
					 mHeadProgress.setVisibility(View.GONE);
					 btnConfirm.setVisibility(View.VISIBLE);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ChatQueryCustomerService.this);
					mHeadProgress.setVisibility(View.GONE);
					 btnConfirm.setVisibility(View.VISIBLE);
				} 
			}
		};
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					Result res =appContext.submitChat("2474", content);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					}
					else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				
				}
				// Reached on every path, since each branch above sets what and obj.
				handler.sendMessage(msg);

			}
		}.start();
	}
	/**
	 * setGrid shows at most ten phrases, so the server template is fetched only when fewer than
	 * ten are stored; otherwise the grid is built at once.
	 */
	public void initData() {
		final ArrayList<String> chatQueryContentsList = appContext.getChatQueryContents();
		if(chatQueryContentsList==null || chatQueryContentsList.size() <10){
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						//整理本地存储数据
						String[] list = msg.obj.toString().split(";");
						if(list!=null && list.length >0){
							for(int i=0;i<list.length;i++){
								if(!StringUtils.isNullOrEmpty(list[i]) &&!chatQueryContentsList.contains(list[i])){
									chatQueryContentsList.add(list[i]);
								}
							}
						}

					} else if (msg.what == 0) {
						UIHelper.ToastMessage(ChatQueryCustomerService.this,getString(R.string.msg_chat_publish_fail)+ msg.obj);
						 mHeadProgress.setVisibility(View.GONE);
						 btnConfirm.setVisibility(View.VISIBLE);
					} else if (msg.what == -1) {
						((AppException) msg.obj).makeToast(ChatQueryCustomerService.this);
						mHeadProgress.setVisibility(View.GONE);
						 btnConfirm.setVisibility(View.VISIBLE);
					} 
					// Runs for every message code, so stored phrases are still shown when the
					// template request fails.
					setGrid(chatQueryContentsList);
				}
			};
			new Thread() {
	
				public void run() {
					Message msg = new Message();
					try {
						Result res =appContext.getChatQueryContentsTemplate();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = res.getErrorMessage();
						}
						else {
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
		else{
			setGrid(chatQueryContentsList);
		}
	}
	/**
	 * Lays out up to ten phrases two per row, each row a horizontal LinearLayout 80 pixels high
	 * followed by a 1-pixel divider. With seven phrases, rows start at i = 0, 2, 4 and 6, and the
	 * last row holds only a left cell. Each cell's tag keeps its phrase for onClick.
	 */
	public void setGrid(final ArrayList<String> chatQueryContentsList){
		for (int i = 0; i < chatQueryContentsList.size() && i <10; i += 2) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 80));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout linearLayoutLeft = new LinearLayout(this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			ll.gravity=Gravity.CENTER_VERTICAL;
			linearLayoutLeft.setLayoutParams(ll);
			linearLayoutLeft.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutLeft.setTag(chatQueryContentsList.get(i).toString());
			linearLayoutLeft.setOnClickListener(onClick);
			linearLayoutLeft.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView textViewPlus = new TextView(this);
			LinearLayout.LayoutParams lpPlus = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpPlus.setMargins(10, 0, 0, 0);
			textViewPlus.setLayoutParams(lpPlus);
			textViewPlus.setHintTextColor(Color.parseColor("#C6C7CC"));
			textViewPlus.setTextSize(16);
			textViewPlus.setGravity(Gravity.CENTER_VERTICAL);
			textViewPlus.setHint("+");
			linearLayoutLeft.addView(textViewPlus);
			
			TextView textViewLeft = new TextView(this);
			textViewLeft.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textViewLeft.setTextColor(Color.parseColor("#383838"));
			textViewLeft.setTextSize(16);
			textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
			textViewLeft.setText(chatQueryContentsList.get(i).toString());
			linearLayoutLeft.addView(textViewLeft);
			linearLayout.addView(linearLayoutLeft);
			
			View viewBorderCenter = new View(this);
			viewBorderCenter.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderCenter.setLayoutParams(new ViewGroup.LayoutParams(1,
					ViewGroup.LayoutParams.FILL_PARENT));
			linearLayout.addView(viewBorderCenter);
			// The right cell is built only when a second phrase exists; the center divider is
			// added either way.
			if(i+1 < chatQueryContentsList.size()){
				LinearLayout linearLayoutRight = new LinearLayout(this);
				LinearLayout.LayoutParams lr = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
				lr.gravity=Gravity.CENTER_VERTICAL;
				linearLayoutRight.setLayoutParams(lr);
				linearLayoutRight.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutRight.setTag(chatQueryContentsList.get(i+1).toString());
				linearLayoutRight.setOnClickListener(onClick);
				linearLayoutRight.setGravity(Gravity.CENTER_VERTICAL);
				TextView textViewPlus1 = new TextView(this);
				// Reuses lpPlus, so both plus signs get the same 10-pixel left margin.
				textViewPlus1.setLayoutParams(lpPlus);
				textViewPlus1.setHintTextColor(Color.parseColor("#C6C7CC"));
				textViewPlus1.setTextSize(16);
				textViewPlus1.setGravity(Gravity.CENTER_VERTICAL);
				textViewPlus1.setHint("+");
				linearLayoutRight.addView(textViewPlus1);
				TextView textViewRight = new TextView(this);
				textViewRight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				textViewRight.setTextColor(Color.parseColor("#383838"));
				textViewRight.setTextSize(16);
				textViewRight.setGravity(Gravity.CENTER_VERTICAL);
				textViewRight.setText(chatQueryContentsList.get(i+1).toString());
				linearLayoutRight.addView(textViewRight);
				linearLayout.addView(linearLayoutRight);
			}
			llChooseAll.addView(linearLayout);
			View viewBorderBottom = new View(this);
			viewBorderBottom.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderBottom.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,1));
			llChooseAll.addView(viewBorderBottom);
		}
	}
	/**
	 * Appends the tapped phrase, always ending it with a full-width semicolon and adding one
	 * before it if the text doesn't already end in either form: "a" becomes "a；b；", "a；" becomes
	 * "a；b；", and empty text becomes "b；".
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			String content = etContent.getText().toString().trim();
			if(!StringUtils.isNullOrEmpty(content)){
				if(content.endsWith(";") ||content.endsWith("；")){
					content = content+ tag+"；";
				}
				else{
					content =content+"；"+ tag+"；";
				}
			}
			else{//first
				content =tag + "；";
			}
			etContent.setText(content);
			// Puts the cursor at the end so typing continues after the appended phrase.
			etContent.setSelection(content.length(), content.length());
		}
	};
}
