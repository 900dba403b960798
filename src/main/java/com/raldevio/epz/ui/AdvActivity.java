/*
 * Shows an advert page in a ProgressWebView, using the title and URL of the Advert passed in the
 * intent and POSTing the login uid as the body. Same-host links load in place; links to other
 * hosts open in an external app. Page scripts call the "ad" interface to show toasts or move
 * between pages, and it keeps two stacks, backUrls and titles. The home button pops from these
 * stacks, and the title field is written into the header each time a page finishes loading.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.view.ProgressWebView;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class AdvActivity extends BaseActivity {
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;
	private static final int DATA_LOAD_FAIL = 0x003;
	
	private Button mHome;
	private TextView mHeadTitle;
	private ProgressWebView mWebView;
	
	/**
	 * titles starts with the advert title, and every later change pushes or pops both stacks
	 * together, so titles holds one more entry than backUrls.
	 */
	AdvertList.Advert advert;
	ArrayList titles;
	ArrayList backUrls;
	
	String oriUrl = "";
	String url = "";
	String title = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert_activity);

		backUrls = new ArrayList();
		titles = new ArrayList();
		initView();
        initData();		
	}
	
	private void initView(){
        mHome = (Button)findViewById(R.id.advert_activity_home);
        mHeadTitle = (TextView)findViewById(R.id.advert_activity_head_title);
        
        mWebView = (ProgressWebView)findViewById(R.id.advert_activity_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultFontSize(15);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        mHome.setOnClickListener(homeClickListener);

        // The advert must be in the intent as serializable extra "advert"; its title seeds the
        // bottom of the titles stack.
        advert = (AdvertList.Advert)getIntent().getSerializableExtra("advert");
        title = advert.getTitle();
        titles.add(title);
	}
	
	private void initData(){
		mHeadTitle.setText(advert.getTitle());
        AppContext ac = (AppContext)getApplication();
        // The form body is "wd=" plus the login uid, sent by postUrl as a POST.
        String postData = "wd=" + ac.getLoginUid();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // These run after initView, so zoom ends up turned off.
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultFontSize(15);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // Page scripts reach MyJavaScriptInterface as the global "ad", e.g. ad.loadUrl(url, title,
        // urlBefore).
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "ad");//添加JS监听 
				
		mWebView.postUrl(advert.getUrl(), EncodingUtils.getBytes(postData, "BASE64"));
		
        WebViewClient wvc = new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		      	super.onPageFinished(view, url);
		      	// Changes to title by the interface or the home button show up in the header after
		      	// the next page load.
		      	mHeadTitle.setText(title);
		    }	    
		    
		    @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 广告站点以外的网页交给浏览器打开，不带"ad"接口
                if (!Uri.parse(advert.getUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        };
        
        mWebView.setWebViewClient(wvc);
	}
	
	private View.OnClickListener homeClickListener = new View.OnClickListener(){
        public void onClick(View v) {
        	// Pops one entry from each stack and makes the new top title current. With an empty
        	// stack backUrl stays empty and the home screen opens.
        	String backUrl = "";
        	if (backUrls != null && backUrls.size() > 0) {
	        	backUrl = backUrls.get(backUrls.size() - 1).toString();
	        	backUrls.remove(backUrls.size() - 1);
	        	titles.remove(titles.size() - 1);
	        	title = titles.get(titles.size() - 1).toString();
        	}
        	
        	if (!StringUtils.isNullOrEmpty(backUrl))
        		mWebView.loadUrl(backUrl);
        	else
        		UIHelper.showHome(AdvActivity.this);
        	
        	if (backUrl.equalsIgnoreCase(oriUrl))
        		title = advert.getTitle();
        }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history without touching the stacks, and finishes the screen
		// once no history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		
		finish();
		
		return false;
	}
	
	final class MyJavaScriptInterface {	
		public void toast(String content) {  
			UIHelper.ToastMessage(AdvActivity.this, content);  
		}

		/**
		 * An empty urlBefore counts as a back step that loads the saved URL. A urlBefore equal to
		 * the top of backUrls pops one step, any other urlBefore pushes it, and the first call
		 * pushes. Example: backUrls [A], titles [T0,T1]; loadUrl(B,"T2",C) gives [A,C],
		 * [T0,T1,T2], sets title T2 and loads B.
		 */
		public void loadUrl(final String url, final String titlenew, final String urlBefore) {
			// 页面脚本在 WebView 的后台线程调用这里，网页和返回列表只在主线程改动
			runOnUiThread(new Runnable() {
				public void run() {
					if (!StringUtils.isNullOrEmpty(titlenew))
						title = titlenew;
					if (backUrls != null && backUrls.size() > 0) {
						if (StringUtils.isNullOrEmpty(urlBefore)) {
							titles.remove(titles.size() - 1);
							title = titles.get(titles.size() - 1).toString();
					
							// The saved URL is loaded only when the top entry is set; it is popped
							// either way.
							if (backUrls.get(backUrls.size() - 1) != null && backUrls.get(backUrls.size() - 1) != "")
								mWebView.loadUrl(backUrls.get(backUrls.size() - 1).toString());
							backUrls.remove(backUrls.size() - 1);
						} else {
							if (backUrls.get(backUrls.size() - 1).toString().equalsIgnoreCase(urlBefore)) {//从后倒退一步，删除一个title和url
								backUrls.remove(backUrls.size() - 1);
								titles.remove(titles.size() - 1);						
								title = titles.get(titles.size() - 1).toString();		
							} else {//前进一步，添加一个title和url
								backUrls.add(urlBefore);
								titles.add(titlenew);
							}
						}
					} else {
						//第一次打开时，添加urlBefore和title
							backUrls.add(urlBefore);
							titles.add(titlenew);
					}
			
					if (!StringUtils.isNullOrEmpty(url)) {
						mWebView.loadUrl(url);
					}
				}
			});
		}
	}
}
