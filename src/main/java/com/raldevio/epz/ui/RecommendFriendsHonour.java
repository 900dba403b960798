package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Honour;
import com.raldevio.epz.bean.HonourList;
import com.raldevio.epz.common.UIHelper;

/**
 * 奖励排行榜：榜单标题、说明，以及每位上榜用户的名次、手机号与奖励
 */
public class RecommendFriendsHonour extends BaseActivity {

	private TextView tvTitle;
	private TextView tvDescrip;
	private LinearLayout llHonours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_reward_honour);
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvHeadTitle.setText(R.string.reward_honour_head_title);
		tvTitle = (TextView) findViewById(R.id.reward_honour_title);
		tvDescrip = (TextView) findViewById(R.id.reward_honour_descrip);
		llHonours = (LinearLayout) findViewById(R.id.reward_honour_added);
		loadHonourList();
	}

	private void loadHonourList() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showHonourList((HonourList) msg.obj);
				} else {
					((AppException) msg.obj).makeToast(RecommendFriendsHonour.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getHonourList((AppContext) getApplication());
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

	private void showHonourList(HonourList honourList) {
		tvTitle.setText(Html.fromHtml(honourList.getRewardTitle()));
		tvDescrip.setText(Html.fromHtml(honourList.getRewardDetail()));
		llHonours.removeAllViews();
		if (honourList.getHonourList().isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText(R.string.reward_honour_empty);
			llHonours.addView(empty);
			return;
		}
		for (Honour honour : honourList.getHonourList()) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, 8, 0, 8);
			row.addView(cell(honour.getNumber()));
			row.addView(cell(honour.getMobile()));
			row.addView(cell(honour.getReward()));
			llHonours.addView(row);
		}
	}

	/** 一行中等宽的一格 */
	private View cell(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}
}
