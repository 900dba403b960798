package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.CarLocation;
import com.raldevio.epz.common.UIHelper;

/**
 * 车辆位置：车源发布人（司机，"member_id"）最近的定位记录，按时间列出地址；车牌号来自 "car_no"
 */
public class SearchCarDetailLocation extends BaseActivity {

	private TextView tvInfo;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car_detail_location);
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvHeadTitle.setText(R.string.car_location_head_title);
		TextView tvTitle = (TextView) findViewById(R.id.search_car_detail_location_title);
		String carNo = getIntent().getStringExtra("car_no");
		tvTitle.setText(getString(R.string.car_location_title, carNo == null ? "" : carNo));
		tvInfo = (TextView) findViewById(R.id.search_car_detail_location_hinfo);
		mWebView = (WebView) findViewById(R.id.search_car_detail_location_webview);
		loadLocation(getIntent().getIntExtra("member_id", 0));
	}

	private void loadLocation(final int memberId) {
		tvInfo.setText(R.string.load_ing);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showLocation((CarLocation) msg.obj);
				} else {
					tvInfo.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(SearchCarDetailLocation.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getCarLocation((AppContext) getApplication(), memberId);
					msg.what = 1;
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
	 * 每条定位记录一行：时间与地址
	 */
	private void showLocation(CarLocation carLocation) {
		if (carLocation.getCarLocationInfoList().isEmpty()) {
			tvInfo.setText(R.string.car_location_empty);
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			return;
		}
		tvInfo.setText(getString(R.string.car_location_year, carLocation.getYear()));
		StringBuilder html = new StringBuilder("<html><body style=\"font-size:15px\">");
		for (CarLocation.CarLocationInfo info : carLocation.getCarLocationInfoList()) {
			html.append("<p><b>").append(TextUtils.htmlEncode(info.getDate())).append("</b><br/>")
					.append(TextUtils.htmlEncode(info.getAddress())).append("</p>");
		}
		html.append("</body></html>");
		mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}
}
