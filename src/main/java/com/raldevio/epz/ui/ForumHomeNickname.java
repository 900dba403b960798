/*
 * Sends a forum nickname through AppContext on a worker thread and closes the screen when the
 * returned Result reports OK. The submit button is made unclickable while a request is pending. It
 * becomes clickable again on empty input or when any result message reaches the Handler, which
 * blocks double submission.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.UIHelper;

public class ForumHomeNickname extends BaseActivity{
	private Button mClose;
	private Button btnSubmit;
	private EditText editNickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_home_nickname);
		initView();
	}
	
	
	private void initView(){
		editNickname = (EditText) findViewById(R.id.forum_home_nickname_name);
		btnSubmit = (Button) findViewById(R.id.forum_home_nickname_submit);
		mClose = (Button) findViewById(R.id.forum_home_nickname_close_button);
		mClose.setOnClickListener(UIHelper.finish(this));
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled first so quick taps cannot start a second request; every path below
				// must re-enable it.
				btnSubmit.setClickable(false);
				String strNickname = editNickname.getText().toString();
				// Only an exactly empty string is rejected, so text made only of spaces is sent as
				// typed.
				if("".equals(strNickname)){
					UIHelper.ToastMessage(ForumHomeNickname.this, "请输入论坛昵称！");
					btnSubmit.setClickable(true);
					return; 
				}else{
					nickNameSubmit(strNickname);
				}
			}
		});
	}
	
	/**
	 * 昵称提交
	 * @param strNickname 
	 */
	private void nickNameSubmit(final String strNickname){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Re-enabled for every outcome so the user can retry after an error.
				btnSubmit.setClickable(true);
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					// OK() decides success; on failure the server's error text is shown and the
					// screen stays open.
					if(res.OK())
						finish();
					else
						UIHelper.ToastMessage(ForumHomeNickname.this, res.getErrorMessage());
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ForumHomeNickname.this, ((Result) msg.obj).getErrorMessage());
				} else if (msg.what == -1 && msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(ForumHomeNickname.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.nicknameSubmit(strNickname);
					// A null result is also sent as what 1, and the Handler then only re-enables
					// the button.
					msg.what = 1;
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
