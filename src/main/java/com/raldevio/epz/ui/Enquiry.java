/*
 * Shows one price enquiry, identified by the "compareId" intent extra, and lets the user answer
 * it. onCreate first restores or asks for a login, then wires the views, reads the extra and loads
 * the enquiry, in that order, because the load thread reads compareId and appContext. Each network
 * call runs on a new Thread and posts a Message to a Handler built on the UI thread, which fills
 * the views or shows a toast. The three buttons submit states 2, 1 and 3 and go home at once,
 * without waiting for the reply.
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

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ProviderSourcePriceCompare;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;

public class Enquiry extends BaseActivity  {
	
	
	private Button mBtnBack;
	private TextView mHeadTitle;
	private EditText mEtPrice; // 报价
	/**
	 * Set only in the mBtnIm click handler, so the quick and cancel buttons send whatever it last
	 * held, which is null until mBtnIm has been pressed.
	 */
	private String price;
	private Button mBtnIm;
	private Button mBtnQuick;
	private Button mBtnCancel;
	/**
	 * Null if the launching intent has no "compareId" extra. It is passed unchanged to the detail
	 * load and to every submit.
	 */
	private String compareId;
	private Handler mHandler;
	private AppContext appContext;
	private LoadingDialog loading;
	private TextView mtxtNihao;
	private TextView mtxtGoodsDesc;
	/**
	 * Replaced on every submitPriceCompare call. Worker threads read this field when they send, so
	 * results from overlapping submits all reach the newest handler.
	 */
	private Handler mSubmitHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enquiry);
		
		/*
		 *判断是否登录
		 */
		if (!((AppContext) this.getApplication()).isLogin()) {// 没有登录
			User user = ((AppContext) this.getApplication()).getLoginInfo();
			if (user != null && user.isRememberMe()) {
				login(user.getAccount(), user.getPwd(), user.isRememberMe(),user.getMemType());
				((AppContext) this.getApplication()).initLoginInfo();
			} else {
				UIHelper.showLoginDialog(this);
			}
		}
		// initView must run before loadDate, because loadDate's thread uses appContext, which
		// initView assigns.
		initView();
		initRedirectData();
		loadDate();
		
	}
	/**
	 * 登录
	 * @param account
	 * @param pwd
	 * @param isRememberMe 
	 * @param memType
	 */
	private void login(final String account, final String pwd,final boolean isRememberMe,final String memType) {
		// Built on the UI thread, so handleMessage runs there. what 1 means the validated user was
		// saved, 0 means validation failed and -1 means an AppException was thrown; both failure
		// codes bring back the login dialog.
		final Handler loginHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						ApiClient.cleanCookie();
					}
				} else {
					UIHelper.showLoginDialog(Enquiry.this);
				}
			};
		};

		new Thread() {
			public void run() {
				
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// The entered credentials and flags are copied onto the returned user before
					// saving, so the saved record can drive the next remember-me login in
					// onCreate.
					User user = ac.loginVerify(account, pwd,memType);
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					user.setMemType(memType);
					Result res = user.getValidate();
					if (res.OK()) {
						ac.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent on every path, so the handler always gets exactly one message per login
				// attempt.
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		appContext = (AppContext) getApplication();
		mBtnBack = (Button) findViewById(R.id.publish_truck_header_back);
		mBtnBack.setOnClickListener(UIHelper.finish(this));
		mHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mHeadTitle.setText("询价");
		mEtPrice = (EditText) findViewById(R.id.enquiry_price);
		mBtnIm = (Button) findViewById(R.id.enquiry_btn_im);
		mBtnIm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				price = mEtPrice.getText().toString();
				// Only this button reads the EditText. showHome runs while the submit thread is
				// still working, so the result toast appears later through appContext.
				submitPriceCompare(compareId,price,2);
				UIHelper.showHome(Enquiry.this);
			}
		});
		mBtnQuick = (Button) findViewById(R.id.enquiry_btn_quick);
		mBtnQuick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPriceCompare(compareId,price,1);
				UIHelper.showHome(Enquiry.this);
			}
		});
		mBtnCancel = (Button) findViewById(R.id.enquiry_btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPriceCompare(compareId,price,3);
				UIHelper.showHome(Enquiry.this);
			}
		});
		mtxtNihao = (TextView) findViewById(R.id.enquiry_nihao);
		mtxtGoodsDesc = (TextView) findViewById(R.id.enquiry_goods_desc);
		
	}
	
	/*
	 * 获取前一个页面传递的DATA
	 */
	private void initRedirectData(){
		Intent intent = getIntent();
		compareId = intent.getStringExtra("compareId");
	}
	
	/**
	 * 加载显示数据
	 */
	private void loadDate() {
		// arg1 1 carries a ProviderSourcePriceCompare in obj. Any other value, from an
		// AppException, shows a network-error toast.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) 
					loading.dismiss();
				
				if (msg.arg1 == 1) {
					ProviderSourcePriceCompare providerSourcePriceCompare = (ProviderSourcePriceCompare) msg.obj;
					String nihao = "您好，货主 " + providerSourcePriceCompare.getMemberName() + " 给您发来询价信息，是否立即报价？";
					StringBuffer goodsDesc = new StringBuffer();
					goodsDesc.append(providerSourcePriceCompare.getDeparture() + " → " + providerSourcePriceCompare.getArrival());
					// An optional field is appended only when it is neither null, the text "null"
					// nor empty, so a missing date adds nothing to the description.
					if (providerSourcePriceCompare.getPublishDate() != null &&
							!providerSourcePriceCompare.getPublishDate().equals("null") &&
							!providerSourcePriceCompare.getPublishDate().equals("")) {
						goodsDesc.append("  发布时间："+providerSourcePriceCompare.getPublishDate());
					}
					if (providerSourcePriceCompare.getTransLimit() != null &&
							!providerSourcePriceCompare.getTransLimit().equals("null") &&
							!providerSourcePriceCompare.getTransLimit().equals("")) {
						goodsDesc.append("  有效期限：" + providerSourcePriceCompare.getTransLimit());
					}
					String price;
					// The same three checks pick the price text. For example, "120" becomes
					// "120元", while null, "null" or "" becomes "面议".
					if (providerSourcePriceCompare.getPrice() == null ||  
							providerSourcePriceCompare.getPrice().equals("null") ||  
							providerSourcePriceCompare.getPrice().equals("")) {
						price = "面议";
					} else {
						price = providerSourcePriceCompare.getPrice() + "元";
					}
					goodsDesc.append("  报价：" + price);
					goodsDesc.append("  货物描述:" + providerSourcePriceCompare.getGoodsDesc());
					mtxtNihao.setText(nihao);
					mtxtGoodsDesc.setText(goodsDesc.toString());
				} else {
					UIHelper.ToastMessage(appContext, "网络异常");
				}

			};
		};

		// loading is never assigned here, so this guard keeps the show call from running on null.
		if (loading != null) {
			loading.setLoadText("正在加载请稍后···");
			loading.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					
					ProviderSourcePriceCompare providerSourcePriceCompare = appContext.getEnquiryDetail(compareId);
					msg.arg1 = 1;
					msg.obj = providerSourcePriceCompare;
				} catch (AppException e) {
					e.printStackTrace();
					msg.arg1 = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 提交报价
	 * @param compareId 
	 * @param price
	 * @param state 
	 */
	private void submitPriceCompare(final String compareId,final String price,final int state) {
		mSubmitHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					UIHelper.ToastMessage(appContext, "提交已处理");
				} else {
					UIHelper.ToastMessage(appContext, "网络异常");
				}
			};
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.submitPriceCompare(compareId,price,state);
					// Only error code 1 counts as success. Any other code sets arg1 to 0 and shows
					// the same network-error toast as an exception.
					if (res.getErrorCode() == 1) {
						msg.arg1 = 1;
						msg.obj = res.getErrorMessage();
					} else {
						msg.arg1 = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.arg1 = -1;
					msg.obj = e;
				}
				mSubmitHandler.sendMessage(msg);
			}
		}.start();
	}

}
