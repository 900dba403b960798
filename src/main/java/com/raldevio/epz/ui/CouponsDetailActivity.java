/*
 * Shows one coupon whose image URL, HTML content, scope and validity text arrive as intent extras,
 * and lets the user claim it. onCreate copies the extras into fields and initView binds them to
 * the views. Tapping the claim button runs submitCoupon, which calls AppContext.submitCoupon on a
 * background thread and posts a Message back to a Handler made on the UI thread. On success that
 * Handler opens MyCouponActivity; otherwise it shows a toast with the error. When the "from" extra
 * is "myCouponActivity", the claim button is hidden and no claim can start.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.UIHelper;

public class CouponsDetailActivity extends BaseActivity {

	private Button mClose;
	private TextView mTitle;
	private Button mPublish;
	
	private ImageView couponsImage;
	private TextView coupon_content;
	private TextView coupon_scope;
	private TextView coupon_date;
	
	/**
	 * These defaults last only until onCreate, where getStringExtra replaces them; an extra that
	 * is absent yields null, not the default.
	 */
	String couponId = "0";
	String couponImageUrl = "";
	String couponContent = "";
	String couponDetail = "";
	String couponScope = "";
	String couponValidateDay = "";
	String from = "";
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail);
		couponId = getIntent().getStringExtra("couponid");
		couponImageUrl = getIntent().getStringExtra("couponUrl");
		couponContent = getIntent().getStringExtra("couponContent");
		couponDetail = getIntent().getStringExtra("couponDetail");
		couponScope = getIntent().getStringExtra("couponScope");
		couponValidateDay = getIntent().getStringExtra("couponValidateDay");
		appContext = (AppContext) getApplication();
		// Read last, but it must be set before initView runs, because initView uses it to decide
		// whether the claim button is shown.
		from = getIntent().getStringExtra("from");
		initView();
	}
	
	private void initView(){
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("优惠券领取");
		couponsImage = (ImageView) findViewById(R.id.coupons_image);
		UIHelper.showUserFace(couponsImage,couponImageUrl);
		
		coupon_content = (TextView) findViewById(R.id.coupon_content);
		coupon_scope = (TextView) findViewById(R.id.coupon_scope);
		coupon_date = (TextView) findViewById(R.id.coupon_date);
		
		mPublish = (Button) findViewById(R.id.coupon_detail_submit);
		// INVISIBLE hides the button but keeps its space in the layout. No listener is attached in
		// this branch, so the hidden button can never start submitCoupon.
		if(from.equals("myCouponActivity")){
			mPublish.setVisibility(View.INVISIBLE);
		}else{
			mPublish.setOnClickListener(submitOnClickListener);
		}
		// Only the content is parsed as HTML, so markup in it is shown as styled text; scope and
		// date are shown exactly as received.
		coupon_content.setText(Html.fromHtml(couponContent)); 
		coupon_scope.setText(couponScope);
		coupon_date.setText(couponValidateDay);
	}
	
	/**
	 * Asks AppContext for coupon details using couponId parsed as an int, with the same thread and
	 * Handler pattern and the same result handling as submitCoupon. A non-numeric id makes
	 * Integer.parseInt throw, which lands in the catch and is sent as what -1.
	 */
	private void initCoupon(){
		 // A Handler built with no Looper argument binds to the calling thread's Looper, here the
		 // UI thread. handleMessage therefore runs where starting activities and showing toasts is
		 // allowed.
		 Handler couponDetailHandler = new Handler(){
	         @Override
	         public void handleMessage(Message msg) {
	                 if(msg.what == 1 && msg.obj != null){//领券成功
	                	 Intent intent = new Intent();
	         			 intent.putExtra("from_activity", "couponsDetail");
	         			 intent.setClass(CouponsDetailActivity.this, MyCouponActivity.class);
	         			 startActivity(intent);
	                 }else if(msg.what == 0){//服务端返回失败
	                     Result res = (Result)msg.obj;                    	
	                     String errorStr = res.getErrorMessage();
	                     UIHelper.ToastMessage(CouponsDetailActivity.this, errorStr);
	                 }else if(msg.what == -1 && msg.obj != null){//请求异常
	                	 ((AppException)msg.obj).makeToast(CouponsDetailActivity.this);
	                 }
	         }
	 };

	 new Thread(){
	         @Override
	         public void run() {
	                 super.run();
	 				// Result codes: 1 means an OK Result; 0 means the server declined or returned
	 				// null; -1 means an exception was thrown, and the exception is sent as obj.
	 				Message msg = new Message();
	                 try {
	         					Result res = ((AppContext)getApplication()).getCouponDetailUrl(Integer.parseInt(couponId));
	                         if(res != null && res.OK()){
	                         	msg.what = 1;
	                         	msg.obj = res;
	                         }else{
	                        	 msg.what = 0;
	                             msg.obj = res;
	                         }
	                 } catch (Exception e) {
	                     e.printStackTrace();
	                     msg.what = -1;
	                     msg.obj = e;
	                 }
	                 couponDetailHandler.sendMessage(msg);
	         }
	 }.start();
	}
	
	/**
	 * Claims coupon couponId on a worker thread. For example, an OK Result becomes what 1 on the
	 * UI thread, which starts MyCouponActivity with from_activity set to "couponsDetail".
	 */
	private void submitCoupon(){
		 Handler couponHandler = new Handler(){
	         @Override
	         public void handleMessage(Message msg) {
	                 if(msg.what == 1 && msg.obj != null){//领券成功
	                	 Intent intent = new Intent();
	         			 intent.putExtra("from_activity", "couponsDetail");
	         			 intent.setClass(CouponsDetailActivity.this, MyCouponActivity.class);
	         			 startActivity(intent);
	                 }else if(msg.what == 0){//服务端返回失败
	                     Result res = (Result)msg.obj;                    	
	                     String errorStr = res.getErrorMessage();
	                     UIHelper.ToastMessage(CouponsDetailActivity.this, errorStr);
	                 }else if(msg.what == -1 && msg.obj != null){//请求异常
	                	 ((AppException)msg.obj).makeToast(CouponsDetailActivity.this);
	                 }
	         }
	 };

	 new Thread(){
	         @Override
	         public void run() {
	                 super.run();
	 				Message msg = new Message();
	                 try {
	         					Result res = ((AppContext)getApplication()).submitCoupon(couponId);
	                         // A null Result fails this test and falls into the else branch, so
	                         // what 0 also covers "no response object".
	                         if(res != null && res.OK()){
	                         	msg.what = 1;
	                         	msg.obj = res;
	                         }else{
	                        	 msg.what = 0;
	                             msg.obj = res;
	                         }
	                 } catch (Exception e) {
	                     e.printStackTrace();
	                     msg.what = -1;
	                     msg.obj = e;
	                 }
	                 // The worker thread must not touch views, so the outcome goes to the UI
	                 // thread through the Handler's message queue.
	                 couponHandler.sendMessage(msg);
	         }
	 }.start();
	}
	
	/**
	 * Each tap calls submitCoupon again, which starts a separate thread and request.
	 */
	private View.OnClickListener submitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitCoupon();
		}
	};
	
	/**
	 * Callbacks that act on this activity. comment builds a HomeItem for the given pid and fires
	 * its onClick, close opens MyCouponActivity, and toast shows the given text.
	 */
	final class MyJavaScriptInterface {
	    public void comment(final String pid) {
	    	HomeItem exceItem=new HomeItem("推送货源",R.drawable.home_hy,pid,CouponsDetailActivity.this,0);
	    	exceItem.onClick();
	    }
	    
	    public void close() {
	    		Intent intent = new Intent();
				// Unlike the claim-success path, this passes "userCenter" as from_activity.
				intent.putExtra("from_activity", "userCenter");
            	intent.setClass(CouponsDetailActivity.this, MyCouponActivity.class);
            	startActivity(intent);
	        }
	    
	    public void toast(String msg){
	    	UIHelper.ToastMessage(CouponsDetailActivity.this, msg);
	    }
	}
}
