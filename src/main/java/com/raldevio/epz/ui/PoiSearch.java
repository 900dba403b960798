package com.raldevio.epz.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

/**
 * 位置显示：显示传入车辆（"tmsTruck"）最近一次定位的车牌、时间和地址，或传入的一个经纬度
 * （"longitude"、"latitude"）；两者都没有时向定位服务请求本机当前位置并显示。
 */
public class PoiSearch extends BaseActivity {

	private TextView tvTruckNo;
	private TextView tvTime;
	private TextView tvAddress;
	private TextView tvCoordinate;

	private LocationClient mLocClient;
	private BDLocationListener myListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvTitle.setText(R.string.poisearch_title);
		tvTruckNo = (TextView) findViewById(R.id.pop_truckNo);
		tvTime = (TextView) findViewById(R.id.pop_time);
		tvAddress = (TextView) findViewById(R.id.poisearch_address);
		tvCoordinate = (TextView) findViewById(R.id.poisearch_coordinate);

		TmsTruck tmsTruck = (TmsTruck) getIntent().getSerializableExtra("tmsTruck");
		if (tmsTruck != null) {
			showTruck(tmsTruck);
		} else if (getIntent().hasExtra("longitude") && getIntent().hasExtra("latitude")) {
			tvTruckNo.setVisibility(View.GONE);
			tvTime.setVisibility(View.GONE);
			tvAddress.setText(R.string.poisearch_address_unknown);
			showCoordinate(String.valueOf(getIntent().getDoubleExtra("longitude", 0)),
					String.valueOf(getIntent().getDoubleExtra("latitude", 0)));
		} else {
			tvTruckNo.setVisibility(View.GONE);
			requestMyLocation();
		}
	}

	private void showTruck(TmsTruck tmsTruck) {
		tvTruckNo.setText(getString(R.string.poisearch_truck_no, tmsTruck.getTruckNo()));
		tvTime.setText(getString(R.string.poisearch_time, tmsTruck.getCurrentTime()));
		tvAddress.setText(StringUtils.isEmpty(tmsTruck.getCurrentAddress())
				? getString(R.string.poisearch_address_unknown) : tmsTruck.getCurrentAddress());
		showCoordinate(tmsTruck.getLongitude(), tmsTruck.getLatitude());
	}

	private void showCoordinate(String longitude, String latitude) {
		if (StringUtils.isEmpty(longitude) || StringUtils.isEmpty(latitude)) {
			tvCoordinate.setVisibility(View.GONE);
		} else {
			tvCoordinate.setText(getString(R.string.poisearch_coordinate, longitude, latitude));
		}
	}

	/**
	 * 请求一次定位（带地址），结果到达后显示
	 */
	private void requestMyLocation() {
		tvAddress.setText(R.string.poisearch_locating);
		mLocClient = ((AppContext) getApplication()).mLocationClient;
		myListener = new BDLocationListener() {
			public void onReceiveLocation(final BDLocation location) {
				runOnUiThread(new Runnable() {
					public void run() {
						showMyLocation(location);
					}
				});
			}
		};
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	private void showMyLocation(BDLocation location) {
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
			tvAddress.setText(R.string.poisearch_locate_fail);
			return;
		}
		tvTime.setText(getString(R.string.poisearch_time, location.getTime()));
		tvAddress.setText(StringUtils.isEmpty(location.getAddrStr())
				? getString(R.string.poisearch_address_unknown) : location.getAddrStr());
		showCoordinate(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null && myListener != null) {
			mLocClient.unRegisterLocationListener(myListener);
		}
		super.onDestroy();
	}
}
