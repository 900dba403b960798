package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewNearByAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.NearBy;
import com.raldevio.epz.bean.NearByList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 找附近：当前定位地址附近的会员（车辆），每页20条，下拉刷新、滚动到底部加载更多；
 * 点击一行的地址在地图界面显示其位置
 */
public class NearByActivity extends BaseActivity {

	private static final int PAGE_SIZE = 20;

	private AppContext appContext;
	private TextView tvAddress;
	private PullToRefreshListView lvNearBy;
	private ListViewNearByAdapter lvNearByAdapter;
	private List<NearBy> lvNearByData = new ArrayList<NearBy>();
	private View lvNearBy_footer;
	private TextView lvNearBy_foot_more;
	private ProgressBar lvNearBy_foot_progress;
	private Handler lvNearByHandler;
	private int lvNearBySumData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby);
		appContext = (AppContext) getApplication();
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
		}
		initHeadView();
		initListView();
		lvNearByHandler = getLvHandler();
		loadLvNearByData(0, 1);
	}

	private void initHeadView() {
		Button btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		TextView tvTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		tvTitle.setText(R.string.nearby_title);
		tvAddress = (TextView) findViewById(R.id.nearby_address);
		String address = appContext.getAddrStr();
		tvAddress.setText(getString(R.string.nearby_address,
				StringUtils.isEmpty(address) ? getString(R.string.nearby_address_unknown) : address));
	}

	private void initListView() {
		lvNearByAdapter = new ListViewNearByAdapter(this, lvNearByData, R.layout.nearby_listitem);
		lvNearBy_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNearBy_foot_more = (TextView) lvNearBy_footer.findViewById(R.id.listview_foot_more);
		lvNearBy_foot_progress = (ProgressBar) lvNearBy_footer.findViewById(R.id.listview_foot_progress);
		lvNearBy = (PullToRefreshListView) findViewById(R.id.hot_nearby);
		lvNearBy.addFooterView(lvNearBy_footer);
		lvNearBy.setAdapter(lvNearByAdapter);
		lvNearBy.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNearBy.onScrollStateChanged(view, scrollState);
				if (lvNearByData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvNearBy_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// 列表状态：1 可加载更多，2 加载中，3 已全部加载，4 无数据
				if (scrollEnd && StringUtils.toInt(lvNearBy.getTag()) == 1) {
					lvNearBy.setTag(2);
					lvNearBy_foot_more.setText(R.string.load_ing);
					lvNearBy_foot_progress.setVisibility(View.VISIBLE);
					loadLvNearByData(lvNearBySumData / PAGE_SIZE, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lvNearBy.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNearBy.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvNearByData(0, 2);
			}
		});
	}

	/**
	 * @param action 1 首次加载，2 下拉刷新，3 加载更多
	 */
	private void loadLvNearByData(final int pageIndex, final int action) {
		final String address = appContext.getAddrStr() == null ? "" : appContext.getAddrStr();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					NearByList list = ApiClient.getNearByList(appContext, pageIndex, PAGE_SIZE,
							appContext.getLoginUid(), address);
					msg.what = list.getNearByList().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				msg.arg1 = action;
				lvNearByHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					NearByList list = (NearByList) msg.obj;
					if (msg.arg1 == 3) {
						lvNearBySumData += msg.what;
						lvNearByData.addAll(list.getNearByList());
					} else {
						lvNearBySumData = msg.what;
						lvNearByData.clear();
						lvNearByData.addAll(list.getNearByList());
					}
					lvNearByAdapter.notifyDataSetChanged();
					if (msg.what < PAGE_SIZE) {
						lvNearBy.setTag(3);
						lvNearBy_foot_more.setText(R.string.load_full);
					} else {
						lvNearBy.setTag(1);
						lvNearBy_foot_more.setText(R.string.load_more);
					}
				} else {
					lvNearBy.setTag(1);
					lvNearBy_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(NearByActivity.this);
				}
				if (lvNearByAdapter.getCount() == 0) {
					lvNearBy.setTag(4);
					lvNearBy_foot_more.setText(R.string.load_empty);
				}
				lvNearBy_foot_progress.setVisibility(View.GONE);
				if (msg.arg1 == 2) {
					lvNearBy.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lvNearBy.setSelection(0);
				}
			}
		};
	}
}
