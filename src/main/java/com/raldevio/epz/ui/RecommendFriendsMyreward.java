/*
 * Shows the signed-in user's referral rewards in a pull-to-refresh list with a load-more footer,
 * plus a summary title. Pages of 20 are fetched on background threads by loadLvRewardData and
 * posted to the Handler from getLvHandler, which merges them through handleLvData and updates the
 * footer. The list's tag holds the load state: 1 means more can be loaded, 2 loading, 3 all
 * loaded, 4 empty; scrolling to the footer only fetches when it is 1. Message.arg1 carries the
 * action (1 first load, 2 pull refresh, 3 next page) and arg2 the payload type, 2 for a
 * RewardList.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewRewardAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.Reward;
import com.raldevio.epz.bean.RewardList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendFriendsMyreward extends BaseActivity {
	private TextView mHeadTitle;
	private Button btntruckDelete;
	private Button btnBack;
	private AppContext appContext;

	private TextView lvReward_title;
	private PullToRefreshListView lvReward;
	private ListViewRewardAdapter lvRewardAdapter;
	/**
	 * Backing list handed to the adapter in initCarListView; it is changed in place so the adapter
	 * keeps seeing the same list.
	 */
	private List<Reward> lvRewardData = new ArrayList<Reward>();
	private Handler lvRewardHandler;
	/**
	 * Running count of rows received, used to work out the next page index; reset by any full
	 * reload and added to by each appended page.
	 */
	private int lvRewardSumData;
	private View lvReward_footer;
	private TextView lvReward_foot_more;
	private ProgressBar lvReward_foot_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends_myrewards);
		appContext = (AppContext) getApplication();
		initHeadView();
		initCarListView();
		// Must run after initCarListView, since it passes the adapter and footer views created
		// there into the handler.
		initFrameListViewData();
		loadTitleData();
	}

	private void initHeadView() {
		mHeadTitle = (TextView) findViewById(R.id.car_detail_head_title);
		lvReward_title = (TextView) findViewById(R.id.frame_listview_title);
		btnBack = (Button) findViewById(R.id.car_detail_back);
		mHeadTitle.setText("我的奖励");
		btntruckDelete = (Button) findViewById(R.id.truck_delete);
		btntruckDelete.setText("奖励明细");
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btntruckDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RecommendFriendsMyreward.this,RecommendFriendsMyrewardDetail.class);
				startActivity(intent);
			}
		});
	}

	/***
	 * 加载数据准备
	 */
	private void initFrameListViewData() {
		// The final argument 20 is the page size: a page with exactly 20 rows keeps load-more
		// enabled, a shorter one marks the list as full.
		lvRewardHandler = getLvHandler(lvReward, lvRewardAdapter,
				lvReward_foot_more, lvReward_foot_progress, 20);
		if (lvRewardData.isEmpty()) {
			loadLvRewardData(1, 0, lvRewardHandler, 1);
		}
	}

	/***
	 * 初始化VIEW
	 */
	private void initCarListView() {
		// The adapter wraps lvRewardData directly, so handleLvData only needs notifyDataSetChanged
		// after editing that list.
		lvRewardAdapter = new ListViewRewardAdapter(RecommendFriendsMyreward.this, lvRewardData, R.layout.rewards_listitem);
		lvReward_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvReward_foot_more = (TextView) lvReward_footer.findViewById(R.id.listview_foot_more);
		lvReward_foot_progress = (ProgressBar) lvReward_footer.findViewById(R.id.listview_foot_progress);
        lvReward = (PullToRefreshListView) findViewById(R.id.frame_listview_rewards);
		lvReward.addFooterView(lvReward_footer);
		lvReward.setAdapter(lvRewardAdapter);
		/** 点击事件监听 */
		lvReward.setOnItemClickListener(new OnItemClickListener() {
					// Position 0 is the pull-to-refresh header; the Reward is read from the tag of
					// the row or of its operation_title view.
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvReward_footer)return;
						Reward reward = null;
						// 判断是否是TextView
						if (view instanceof TextView) {
							reward = (Reward) view.getTag();
						} else {
							TextView tv = (TextView) view.findViewById(R.id.operation_title);
							reward = (Reward) tv.getTag();
						}
						// Rewards whose operation reads "已注册" do not open the next screen; other
						// rewards do.
						if (reward != null && !reward.getOperation().equals("已注册")) {
							UIHelper.showRecommendFriendsNext(view.getContext(),reward);
						}
					}
				});
		lvReward.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh header keeps its own scroll state.
				lvReward.onScrollStateChanged(view, scrollState);   
				if (lvRewardData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when it is the last visible row;
					// getPositionForView can throw when the footer is off screen, which is read as
					// not at the end.
					if (view.getPositionForView(lvReward_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Requiring state 1 and setting 2 before the request stops a second scroll from
				// starting another load while one is running.
				int lvDataState = StringUtils.toInt(lvReward.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvReward.setTag(2);
					lvReward_foot_more.setText(R.string.load_ing);
					lvReward_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvRewardSumData / 20;
					// With 40 rows loaded the index is 40 / 20 = 2, which is passed as pageIndex
					// with action 3 so handleLvData appends.
					loadLvRewardData(1, pageIndex, lvRewardHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvReward.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvReward.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						loadLvRewardData(1, 0, lvRewardHandler, 2);
					}
				});
	}
	/***
	 * 加载数据信息
	 */
	private void loadLvRewardData(final int catalog, final int pageIndex,final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					RewardList list = appContext.getRewardList(catalog,pageIndex, isRefresh);
					// what carries the number of rows returned, which the handler compares with
					// the page size; an AppException sets it to -1 instead.
					msg.what = list.getPageSize();// 获取数据成功
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前的动作状态：刷新、下拉
				// Payload type 2 tells handleLvData to treat obj as a RewardList.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	/***
	 * listView更新handle
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter, final TextView more,final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Any count from 0 upward is data; for example 20 rows sets tag 1 and shows load
				// more, while 7 rows sets tag 3 and shows all loaded.
				if (msg.what >= 0) {
					RecommendFriendsMyreward.this.handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    if (msg.what < pageSize) {// 改变底部显示
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

				} else if (msg.what == -1) {
					// 有异常-显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(RecommendFriendsMyreward.this);
				}
				// Runs after the branches above, so an empty adapter ends in state 4 whether the
				// load succeeded or failed.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A pull refresh (action 2) closes the header with an updated-at time and scrolls
				// to the top; a next-page load leaves the position alone.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/***
	 * 加载ListView数据
	 */
	private Notice handleLvData(int what, Object obj, int objtype,int actiontype) {
		Notice notice = null;
		// Actions 1, 2 and 4 replace the whole list with the new page, while action 3 appends the
		// page to the rows already shown.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 2:
				RewardList rewardlist = (RewardList) obj;
				notice = rewardlist.getNotice();
				lvRewardSumData = what;
				// On pull refresh, rows whose id is not already shown are counted to report how
				// many are new; with an empty list every returned row counts.
				if (actiontype == 2) {
					if (lvRewardData.size() > 0) {
						for (Reward rewardNew : rewardlist.getRewardlist()) {
							boolean b = false;
							for (Reward rewardOld : lvRewardData) {
								if (rewardNew.getId() == rewardOld.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// Clearing comes after the new-row count, because that count compares against the
				// rows shown before the refresh.
				lvRewardData.clear();// 先清除原有数据
				lvRewardData.addAll(rewardlist.getRewardlist());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_message, newdata),appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 2:
				RewardList clist = (RewardList) obj ;
				notice = clist.getNotice();
				// Appending adds this page's row count, so the next page index keeps moving
				// forward even when some rows are dropped as duplicates.
				lvRewardSumData += what;
				// Rows whose id is already shown are skipped, so a page overlapping rows already
				// loaded does not duplicate them.
				if (lvRewardData.size() > 0) {
					for (Reward rewardNew : clist.getRewardlist()) {
						boolean b = false;
						for (Reward rewardOld : lvRewardData) {
							if (rewardNew.getId() == rewardOld.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvRewardData.add(rewardNew);
					}
				} else {
					lvRewardData.addAll(clist.getRewardlist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flag defaults to true, so any new intent reloads page 0 unless it explicitly passes
		// submit=false.
		boolean first = intent.getBooleanExtra("submit", true);
		if (first) {
			loadLvRewardData(1, 0, lvRewardHandler, 1);
		}
	}

	private void loadTitleData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					if (msg.what == 1) {
						Result rs = (Result) msg.obj;
						// The server message is split on "-" and only the part before the first
						// dash is shown, rendered as HTML.
						String[] title = rs.getErrorMessage().split("-");
						lvReward_title.setText(Html.fromHtml(title[0]));
					} else if (msg.what == -1) {
						((AppException) msg.obj).makeToast(RecommendFriendsMyreward.this);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.getRecommendFriendsCount();
					if (res.OK()) {
						msg.what = 1; // 成功标记
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();	
	}
}
