package com.raldevio.epz.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.URLs;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

/**
 * 抽奖活动（网页）：按登录用户打开活动页面，可后退、刷新，标题取网页标题
 */
public class LotteryActivity extends BaseActivity {

	private WebView mWebView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_activity);
		AppContext appContext = (AppContext) getApplication();
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
			finish();
			return;
		}

		Button btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.textview_title);
		mTitle.setText(R.string.lottery_activity_title);
		Button btnUpPage = (Button) findViewById(R.id.up_page);
		btnUpPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		Button btnRefresh = (Button) findViewById(R.id.refresh_page);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultFontSize(15);
		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!StringUtils.isEmpty(title)) {
					mTitle.setText(title);
				}
			}
		});
		mWebView.loadUrl(URLs.LOTTERY_WEBVIEW + "uid=" + appContext.getLoginUid()
				+ "&fromSource=android");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
