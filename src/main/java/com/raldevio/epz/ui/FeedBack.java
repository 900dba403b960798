/*
 * Collects feedback text and sends it through AppContext on a worker thread. Users who are not
 * logged in also see contact name and phone fields; both are required and are appended to the
 * text. Logged-in users see only the text box. The screen closes as soon as the upload starts, and
 * the outcome arrives later as a toast through the Handler.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

/**
 * @description 意见反馈
 */
public class FeedBack extends BaseActivity {
	private Button mClose;
	private EditText mEditer;
	private Button mPublish;
	private EditText linkMan;
	private EditText phone;
	private LinearLayout LLLinkMan;
	private LinearLayout LLPhone;
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		appContext = (AppContext)this.getApplication();
		initView();
	}

	private void initView() {
		mClose = (Button) findViewById(R.id.feedback_close_button);
		mEditer = (EditText) findViewById(R.id.feedback_content);
		mPublish = (Button) findViewById(R.id.feedback_publish);
		linkMan = (EditText) findViewById(R.id.feedback_man);
		phone = (EditText) findViewById(R.id.feedback_phone);
		LLLinkMan = (LinearLayout) findViewById(R.id.feedback_man_ll);
		LLPhone = (LinearLayout) findViewById(R.id.feedback_phone_ll);
		// 隐藏或者显示联系人和联系电话
		if(!appContext.isLogin()){
			LLLinkMan.setVisibility(View.VISIBLE);
			LLPhone.setVisibility(View.VISIBLE);
		}else{
			LLLinkMan.setVisibility(View.GONE);
			LLPhone.setVisibility(View.GONE);
		}
		
		mClose.setOnClickListener(UIHelper.finish(this));
		mPublish.setOnClickListener(publishClickListener);
	}

	/**
	 * Built with the instance, but it reads the EditText fields only when clicked, after initView
	 * has assigned them.
	 */
	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String content = mEditer.getText().toString();
			// Empty text, as judged by StringUtils.isEmpty, is rejected before anything is sent.
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(v.getContext(), "反馈信息不能为空");
				return;
			}
			if(!appContext.isLogin()){
				String strLinkMan = linkMan.getText().toString();
				if (StringUtils.isEmpty(strLinkMan)) {
					UIHelper.ToastMessage(v.getContext(), "联系人不能为空");
					return;
				}
				String strPhone = phone.getText().toString();
				if (StringUtils.isEmpty(strPhone)) {
					UIHelper.ToastMessage(v.getContext(), "联系电话不能为空");
					return;
				}
				// Contact details are sent inside the feedback text itself rather than as separate
				// values.
				content += "联系人：" + strLinkMan + "联系方式:" + strPhone;
			}
			// 提交反馈
			feedback(content);
			// The screen closes right after the thread starts, without waiting for the result.
			finish();
		}

	};

	/**
	 * 意见反馈
	 * 
	 * @param content
	 *            反馈信息
	 */
	private void feedback(final String content) {
		// Created on the main thread, so its toasts run there. A success message carrying a null
		// Result shows nothing, and a Result shows its getErrorMessage text even on success.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(FeedBack.this, res.getErrorMessage());
					res.OK();
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(FeedBack.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.updateFeedBack(content);
					// A null result is still reported as what 1, which the Handler then ignores.
					if (res != null) {
						res.OK();
					}
					msg.what = 1;// 成功
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
