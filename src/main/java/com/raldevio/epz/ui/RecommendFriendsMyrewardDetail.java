package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListviewRewardDetailAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.Reward;
import com.raldevio.epz.bean.RewardList;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖励明细：奖励说明，以及登录用户每一笔奖励的类型、金额、余额与时间
 */
public class RecommendFriendsMyrewardDetail extends BaseActivity {

	private AppContext appContext;
	private TextView tvDescrip;
	private TextView tvEmpty;
	private ListviewRewardDetailAdapter lvRewardAdapter;
	private List<Reward> lvRewardData = new ArrayList<Reward>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends_myrewards_detail);
		appContext = (AppContext) getApplication();
		Button btnBack = (Button) findViewById(R.id.car_detail_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvHeadTitle = (TextView) findViewById(R.id.car_detail_head_title);
		tvHeadTitle.setText(R.string.reward_detail_head_title);
		tvDescrip = (TextView) findViewById(R.id.reward_detail_descrip);
		tvEmpty = (TextView) findViewById(R.id.reward_detail_empty);
		ListView lvReward = (ListView) findViewById(R.id.frame_listview_reward);
		lvRewardAdapter = new ListviewRewardDetailAdapter(this, lvRewardData,
				R.layout.rewards_detail_listitem);
		lvReward.setAdapter(lvRewardAdapter);
		lvReward.setEmptyView(tvEmpty);
		loadTips();
		loadRewardDetail();
	}

	private void loadTips() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					tvDescrip.setText(Html.fromHtml((String) msg.obj));
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ApiClient.getRewardDetailTips(appContext);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadRewardDetail() {
		tvEmpty.setText(R.string.load_ing);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					lvRewardData.clear();
					lvRewardData.addAll(((RewardList) msg.obj).getRewardlist());
					lvRewardAdapter.notifyDataSetChanged();
					tvEmpty.setText(R.string.reward_detail_empty);
				} else {
					tvEmpty.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(RecommendFriendsMyrewardDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getRewardDetailList(appContext, appContext.getLoginUid());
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
}
