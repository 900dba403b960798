/*
 * Shows a web page in a WebView and lets the page's script drive navigation through a JavaScript
 * bridge named "ad". The start url is built from the "signin_url" extra plus the user id. Pages
 * call the bridge's loadUrl with a target url, a new title and the url they came from, and the
 * bridge keeps backUrls and titles as paired stacks. The header back button pops those stacks and
 * reloads the previous url, or opens the home screen when the stack is empty. Each finished page
 * load copies the shared title field into the header.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.view.ProgressWebView;

import java.util.ArrayList;

public class SigninWebview  extends BaseActivity{
	private ProgressWebView couponWebview;
	private TextView mTitle;
	private Button mClose;
	private AppContext appContext;
	String signinUrl = "";
	String url="";
	/**
	 * The back button and the bridge write this value, and the header shows it once the next page
	 * finishes loading.
	 */
	String title="我的中奖记录";
	// Back-navigation stack of page urls and their titles (titles keeps one extra root entry)
	ArrayList backUrls;
	ArrayList titles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signin_webview);
		appContext = (AppContext) getApplication();
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(SigninWebview.this);
			finish();
		}
		initView();		
		
		backUrls = new ArrayList();
		titles = new ArrayList();
		
		// Seeds titles with the root title, so titles stays one entry longer than backUrls and
		// popping a pair leaves the previous page's title on top.
		titles.add("我的中奖记录");
	}
	
	private void initView(){

		Math.random();
		// The uid is appended directly, so the extra must already end where a query parameter can
		// follow; an extra ending in "?" gives "...?uid=<id>&fromSource=android".
		url = getIntent().getStringExtra("signin_url")+"uid="+appContext.getLoginUid()+"&fromSource=android";
		// Kept so the back button can tell when it has returned to the start page.
		signinUrl = url;
        mClose = (Button) findViewById(R.id.publish_truck_header_back);
        
        mClose.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
        		String backUrl = "";
        		
        		// With backUrls [A, B] and titles [root, tA, tB], one press loads B, leaves [A]
        		// and [root, tA], and sets title to tA.
        		if(backUrls != null && backUrls.size() > 0){
        			backUrl = backUrls.get(backUrls.size()-1).toString();
        			backUrls.remove(backUrls.size()-1);
        			titles.remove(titles.size()-1);
        			title = titles.get(titles.size()-1).toString();
        		}
        		
        		if (StringUtils.isNullOrEmpty(backUrl)){
        			UIHelper.showHome(SigninWebview.this);
        		}else{
        			couponWebview.loadUrl(backUrl);
        		}
        		
        		// Returning to the start url forces the root title, whatever the stack held.
        		if(backUrl.equalsIgnoreCase(signinUrl))
        			title = "我的中奖记录";
			}
		});
       
       mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
      
       mTitle.setText(title);
       
        couponWebview = (ProgressWebView) findViewById(R.id.signin_detail_webview);
        couponWebview.getSettings().setJavaScriptEnabled(true); 
        couponWebview.getSettings().setSupportZoom(false);  
        couponWebview.getSettings().setBuiltInZoomControls(false);  
        couponWebview.getSettings().setDefaultFontSize(15);
        couponWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches MyJavaScriptInterface as window.ad, which needs the JavaScript
        // setting enabled above.
        couponWebview.addJavascriptInterface(new MyJavaScriptInterface(), "ad");
        couponWebview.loadUrl(url);
        
        // This client is set after the first loadUrl call, and its onPageFinished refreshes the
        // header from title on every completed load.
        WebViewClient wvc = new WebViewClient() {
			
        	 @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mTitle.setText(title);
			}
        	 
		};
        couponWebview.setWebViewClient(wvc);
        	
		
	}
	    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
final class MyJavaScriptInterface {
        
        public void toast(String msg) {         	 
        	UIHelper.ToastMessage(SigninWebview.this, msg);       	
        }
        
        /**
         * On a non-empty stack there are three cases. An empty urlBefore pops one pair and reloads
         * the popped url. A urlBefore equal to the top, ignoring case, pops the pair without
         * loading it. Any other urlBefore pushes urlBefore with titlenew. On an empty stack the
         * pair is pushed. Any non-empty url is loaded after the stack work.
         */
        public void loadUrl(final String url, final String titlenew, final String urlBefore) {
        	// 页面脚本在 WebView 的后台线程调用这里，网页和返回列表只在主线程改动
        	runOnUiThread(new Runnable() {
        		public void run() {
        			if(!StringUtils.isNullOrEmpty(titlenew))
        				title = titlenew;
        	
        			if(backUrls != null && backUrls.size() > 0){
        				if(StringUtils.isNullOrEmpty(urlBefore)){
        					titles.remove(titles.size()-1);
        					title = titles.get(titles.size()-1).toString();
        					if(backUrls.get(backUrls.size()-1) != null && backUrls.get(backUrls.size()-1) != "")
        						couponWebview.loadUrl(backUrls.get(backUrls.size()-1).toString());
        			
        					backUrls.remove(backUrls.size()-1);
        				}else{
        					if(backUrls.get(backUrls.size()-1).toString().equalsIgnoreCase(urlBefore)){
        						backUrls.remove(backUrls.size()-1);
        						titles.remove(titles.size()-1);
        						title = titles.get(titles.size()-1).toString();
        					}else{
        						backUrls.add(urlBefore);
        						titles.add(titlenew);
        					}
        			
        				}
        		        		
        			}else{
        		    	backUrls.add(urlBefore);
        		    	titles.add(titlenew);

        			}
        	
        			if(!StringUtils.isNullOrEmpty(url)) 
        			{
        			   couponWebview.loadUrl(url);
        			}               	
        		}
        	});
        }
        /**
         * Maps a page request to a native screen. UserScore gets params0 parsed as an int score,
         * Share opens the share dialog, and any other name is loaded as a class in the
         * com.raldevio.epz.ui package. An unknown name only prints the ClassNotFoundException.
         */
        public void changeActivity(String newAcvitityName, String params0){
        	if(newAcvitityName.equalsIgnoreCase("UserScore"))
			{
				Intent intent = new Intent(SigninWebview.this, UserScore.class);
				intent.putExtra("score", Integer.parseInt(params0));			
				startActivity(intent);
			}
        	else if(newAcvitityName.equalsIgnoreCase("Share")){
            	//分享类型选择dialog
        		UIHelper.showShareDialog(SigninWebview.this);  
            }
        	else
        	{
	        	try {
					Intent intent = new Intent(SigninWebview.this, Class.forName("com.raldevio.epz.ui."+newAcvitityName));
					startActivity(intent);				
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
        	}
        }
       
        
    }
}
