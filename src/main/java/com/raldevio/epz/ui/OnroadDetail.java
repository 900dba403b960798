package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

/**
 * 在途运单详情：运单信息与运踪记录（"onroadId"、"billType"、"billStatus"）。
 * 有图片的运踪点击后查看图片；底部按钮补充在途描述，提交后回到这里重新加载。
 */
public class OnroadDetail extends BaseActivity {

	private int onroadId;
	private int billType;
	private String billStatus;

	private ProgressBar mProgress;
	private ImageView mRefresh;
	private TextView tvState;
	private LinearLayout llBills;
	private LinearLayout llTracks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onroad_detail);
		readExtras(getIntent());

		Button btnBack = (Button) findViewById(R.id.onroad_detail_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		mProgress = (ProgressBar) findViewById(R.id.onroad_detail_head_progress);
		mRefresh = (ImageView) findViewById(R.id.onroad_detail_refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadDetail();
			}
		});
		tvState = (TextView) findViewById(R.id.onroad_detail_state);
		llBills = (LinearLayout) findViewById(R.id.onroad_detail_bills);
		llTracks = (LinearLayout) findViewById(R.id.onroad_detail_tracks);
		Button btnDesc = (Button) findViewById(R.id.onroad_detail_desc);
		btnDesc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OnroadDetail.this, OnroadInfoDetailDesc.class);
				intent.putExtra("onroadId", onroadId);
				intent.putExtra("billType", billType);
				intent.putExtra("billStatus", billStatus);
				startActivity(intent);
			}
		});
		loadDetail();
	}

	private void readExtras(Intent intent) {
		onroadId = intent.getIntExtra("onroadId", 0);
		billType = intent.getIntExtra("billType", 0);
		billStatus = intent.getStringExtra("billStatus");
	}

	/**
	 * 补充描述提交后（UIHelper.showOnroadDetail）回到这里，重新加载
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readExtras(intent);
		loadDetail();
	}

	private void loadDetail() {
		mProgress.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					showDetail((List<Onroad>) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(OnroadDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getOnroadDetailListNew((AppContext) getApplication(),
							onroadId, billType);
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

	private void showDetail(List<Onroad> onroads) {
		llBills.removeAllViews();
		llTracks.removeAllViews();
		String state = billStatus;
		if (!onroads.isEmpty() && !StringUtils.isEmpty(onroads.get(0).getBillState())) {
			state = onroads.get(0).getBillState();
		}
		tvState.setText(getString(R.string.onroad_detail_state, state == null ? "" : state));
		if (onroads.isEmpty()) {
			llBills.addView(text(getString(R.string.onroad_detail_empty)));
			return;
		}
		for (Onroad onroad : onroads) {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.onroad_detail_transNo, onroad.getTransNo())).append('\n');
			sb.append(getString(R.string.onroad_detail_route, onroad.getDeparture(), onroad.getDestination()));
			if (!StringUtils.isEmpty(onroad.getTransferStation())) {
				sb.append('\n').append(getString(R.string.onroad_detail_transfer, onroad.getTransferStation()));
			}
			sb.append('\n').append(getString(R.string.onroad_detail_goods, onroad.getGoodsName(),
					onroad.getQuantity(), onroad.getWeight(), onroad.getVolume()));
			sb.append('\n').append(getString(R.string.onroad_detail_consignee, onroad.getConsignee(),
					onroad.getConsigneePhone()));
			if (!StringUtils.isEmpty(onroad.getAddress())) {
				sb.append('\n').append(getString(R.string.onroad_detail_address, onroad.getAddress()));
			}
			llBills.addView(text(sb.toString()));
		}
		List<Onroad.TrackInfo> tracks = onroads.get(0).getTrackinfoList();
		if (tracks == null || tracks.isEmpty()) {
			llTracks.addView(text(getString(R.string.onroad_detail_track_empty)));
			return;
		}
		for (final Onroad.TrackInfo track : tracks) {
			String line = track.getTrackdate() + "  " + track.getTrackstate() + "\n" + track.getAddress();
			TextView tv = text(line);
			if (!StringUtils.isEmpty(track.getTrackUrl())) {
				tv.setText(line + "\n" + getString(R.string.onroad_detail_track_pictures));
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(OnroadDetail.this, OnroadInfoTrackImg.class);
						intent.putExtra("trackId", track.getTrackId());
						startActivity(intent);
					}
				});
			}
			llTracks.addView(tv);
		}
	}

	private TextView text(String s) {
		TextView tv = new TextView(this);
		tv.setText(s);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setPadding(0, 8, 0, 8);
		return tv;
	}
}
