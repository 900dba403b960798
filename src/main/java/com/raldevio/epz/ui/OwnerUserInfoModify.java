/*
 * Lets the cargo owner edit a contact person and a company name that arrive as extras on the
 * launching Intent. onCreate injects the annotated views, wires the back and submit buttons, and
 * fills both fields from those extras. The submit listener checks that neither field is empty,
 * then submitOwnerUserInfoModify shows a loading dialog and calls AppContext on a worker thread.
 * The outcome comes back as a Message whose what code (1 success, 0 rejected, -1 exception) a
 * UI-thread Handler turns into a toast, and on success into a jump to UserCenter carrying the new
 * values.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.raldevio.epz.widget.LoadingDialog;

public class OwnerUserInfoModify extends BaseActivity{

	@ViewInject(R.id.publish_truck_header_back)
	private Button mHeadBack;

	@ViewInject(R.id.publish_truck_header_title)
	private TextView headerTitle;

	@ViewInject(R.id.owner_user_info_modify_edittext_linkman)
	private EditText editlinkMan;

	@ViewInject(R.id.owner_user_info_modify_edittext_company)
	private EditText editcompay;

	@ViewInject(R.id.owner_user_info_modify_btn_submit)
	private Button submitClick;
	
	/**
	 * A new dialog is created on each submission, and the handler dismisses whichever one is
	 * current when the result arrives.
	 */
	private LoadingDialog loading;
	
	private String strUserInfoOwnerPageLinkman;
	private String strUserInfoOwnerPageCompany;
	
	/**
	 * Checks stop at the first empty field with a toast, so a request is sent only when both
	 * fields have text; the values are passed on untrimmed.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			final String strLinkMan = editlinkMan.getText().toString();
			if (StringUtils.isEmpty(strLinkMan)) {
				UIHelper.ToastMessage(v.getContext(), "请输入联系人");
				return;
			}
			
			final String strCompany = editcompay.getText().toString();
			if (StringUtils.isEmpty(strCompany)) {
				UIHelper.ToastMessage(v.getContext(), "请输入联系单位");
				return;
			}
			
			submitOwnerUserInfoModify(strLinkMan,strCompany);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.owner_user_info_modify);

		// Injection has to follow setContentView and come before the listeners are set, because
		// the @ViewInject fields stay null until it runs.
		ViewUtils.inject(this);

		submitClick.setOnClickListener(submitClickListener);
		headerTitle.setText("货主资料修改");
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		initData();
	}
	
	private void initData() {
		strUserInfoOwnerPageLinkman = getIntent().getStringExtra("userInfoOwnerPageLinkman").toString();
		strUserInfoOwnerPageCompany = getIntent().getStringExtra("userInfoOwnerPageCompany").toString();
		
		editlinkMan.setText(strUserInfoOwnerPageLinkman);
		editcompay.setText(strUserInfoOwnerPageCompany);
	}
	
	private void submitOwnerUserInfoModify(final String strLinkMan,final String strCompany) {
		// The Handler is built on the UI thread, so handleMessage runs there and can dismiss the
		// dialog and show toasts.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (loading != null) {
					loading.dismiss();
				}

				if (msg.what == 1) {
					UIHelper.ToastMessage(OwnerUserInfoModify.this, "修改成功！");
					// This screen is not finished here; UserCenter is started with a boolean flag
					// plus the submitted linkman and company as extras.
					Intent intent = new Intent(OwnerUserInfoModify.this, UserCenter.class);
					intent.putExtra("OwnerUserInfoModifyBack", true);
					intent.putExtra("OwnerUserInfoModify", strLinkMan);
					intent.putExtra("OwnerUserInfoCompanyModify", strCompany);
					startActivity(intent);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(OwnerUserInfoModify.this, "提交失败"+msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(OwnerUserInfoModify.this);
				}
			}
		};

		loading = new LoadingDialog(this);
		loading.setLoadText("提交中请稍后···");
		loading.show();

		// The network call runs off the main thread, and a rejection or any thrown exception is
		// packed into the same Message so the dialog is dismissed in every one of those cases.
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitOwnerUserInfoModify(strLinkMan,strCompany);

					if (res.OK()) {
						msg.what = 1;// 提交成功
						msg.obj = res;// Result
					} else {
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
}
