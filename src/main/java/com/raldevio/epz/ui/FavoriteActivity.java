/*
 * Shows the user's favorites in a pull-to-refresh list, loaded from AppContext on a worker thread
 * in pages of 20. Each load posts a Message back to the UI. Its what holds the item count, or -1
 * on error. Its arg1 holds the action: 1 for the first load, 2 for a pull refresh, 3 for loading
 * more. Its arg2 holds the data kind. The Handler built by getLvHandler merges the result into
 * lvFavoriteData through handleLvData and updates the footer. The list view's tag holds the paging
 * state, which the scroll listener checks before asking for the next page. Tapping a row opens a
 * detail screen chosen by the favorite's name.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewFavoriteAdapter;
import com.raldevio.epz.bean.Favorite;
import com.raldevio.epz.bean.FavoriteList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description 我的收藏
 */
public class FavoriteActivity extends BaseActivity {
	private Button mClose;
	private TextView mTitle;
	private PullToRefreshListView favoriteListView;
	// 数据
	private List<Favorite> lvFavoriteData = new ArrayList<Favorite>();
	private ListViewFavoriteAdapter lvFavoriteAdapter;// ListView内容适配器
	private Handler lvFavoriteHandler;// 动态加载handler
	private View lvFavorite_footer;
	private TextView lvFavorite_foot_more;
	private ProgressBar lvFavorite_foot_progress;
	/**
	 * Running total of the counts received in msg.what, not the size of lvFavoriteData after
	 * duplicates are dropped; it decides the next page index.
	 */
	private int lvFavoriteSumData;// 存放listview中收藏数据的总数
	private AppContext appContext;
	/**
	 * Passed as the catalog argument of every favorite request and never changed here.
	 */
	private int useState = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		appContext = (AppContext) this.getApplication();
		// initView and initFavoriteListView must run before initFrameListViewData, because
		// getLvHandler captures the list view, adapter and footer views as final parameters, and
		// they would be null if captured earlier.
		initView();
		initFavoriteListView();
		// 初始化加载后台数据
		this.initFrameListViewData();
	}

	private void initView() {
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("我的收藏");
	}

	private void initFrameListViewData() {
		// 初始化Handler
		lvFavoriteHandler = this.getLvHandler(favoriteListView,
				lvFavoriteAdapter, lvFavorite_foot_more, lvFavorite_foot_progress,
				20);
		// Only the first load uses action 1, and it is skipped when data is already present.
		if (lvFavoriteData.isEmpty()) {
			loadLvFavoriteData(useState, 0, lvFavoriteHandler, 1);
		}
	}
	
	private void initFavoriteListView() {
		// listview初始化
		lvFavoriteAdapter = new ListViewFavoriteAdapter(this,
				lvFavoriteData,R.layout.favorite_item);
		// The footer shows the load status text and a spinner; the click filter and the scroll-end
		// test both compare against this exact view instance.
		lvFavorite_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);
		favoriteListView = (PullToRefreshListView) findViewById(R.id.favorite_listView);
		favoriteListView.addFooterView(lvFavorite_footer);// 添加底部视图
		favoriteListView.setAdapter(lvFavoriteAdapter);
		favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部或底部栏无效
				if (position == 0 || view == lvFavorite_footer) return;
				// The Favorite is read from the tag of the title TextView, which is either the row
				// itself or found inside the row.
				Favorite favorite = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					favorite = (Favorite) view.getTag();
				} else {
					TextView more = (TextView) view.findViewById(R.id.favorite_title);
					favorite = (Favorite) more.getTag();
				}
				// Rows without a tagged Favorite are ignored. Each of the three name labels opens
				// its own detail screen, with its own extra key for the same info id, and any
				// other name opens nothing.
				if (favorite == null)
					return;
				// 跳转到详情
				if (favorite.getName().equalsIgnoreCase("普通货源")) {
					Intent intent = new Intent(FavoriteActivity.this, GoodsPushDetail.class);
					intent.putExtra("goods_id", favorite.getInfoId());
					startActivity(intent);
				} else if (favorite.getName().equalsIgnoreCase("车源")) {
					Intent intent = new Intent(FavoriteActivity.this, SearchCarDetail.class);
					intent.putExtra("car_id", favorite.getInfoId());
					startActivity(intent);
				} else if (favorite.getName().equalsIgnoreCase("专线")) {
					Intent intent = new Intent(FavoriteActivity.this, SearchLineDetail.class);
					intent.putExtra("line_id", favorite.getInfoId());
					startActivity(intent);
				}
			}
		});
		favoriteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				favoriteListView.onScrollStateChanged(view, scrollState);
				// No paging happens before a first page has arrived.
				if(lvFavoriteData.isEmpty()) return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The end is reached when the footer is the last visible row; any exception from
				// the position lookup just leaves scrollEnd false.
				try {
					if (view.getPositionForView(lvFavorite_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch (Exception e) {
				}
				// Tag values are 1 for more to load, 2 for loading, 3 for all loaded and 4 for
				// empty. Only state 1 starts a load, and setting 2 first stops repeated scroll
				// events from sending duplicate requests until the Handler resets the tag.
				int lvDataState = StringUtils.toInt(favoriteListView.getTag());
				if (scrollEnd && lvDataState == 1) {
					favoriteListView.setTag(2);
					lvFavorite_foot_more.setText(R.string.load_ing);
					lvFavorite_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvFavoriteSumData / 20;
					loadLvFavoriteData(useState, pageIndex, lvFavoriteHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				favoriteListView.onScroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
			}
		});
		favoriteListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh always refetches page 0, and handleLvData then replaces the list.
				loadLvFavoriteData(useState, 0, lvFavoriteHandler,2);
			}
		});
	}

	/**
	 * 创建处理列表加载结果的Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Runs on the thread that created it, the main thread here, so it may touch views and
		// lvFavoriteData.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A count below pageSize means the last page has arrived: for example, 7 of 20
					// gives tag 3 and the "full" text. Exactly pageSize means more may exist. A
					// count above pageSize matches neither branch, so the tag and footer text stay
					// unchanged.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// Tag 1, set just above, lets the next scroll to the end retry the failed
					// load.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(FavoriteActivity.this);
				}
				// Checked after every message, errors included; tag 4 shows the empty text and
				// also blocks scroll paging.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Pull refresh (2) and action 4 close the refresh header and jump to the top, and
				// only action 2 adds the current time.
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
	

	/**
	 * listview数据处理
	 * 
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @return
	 */
	@SuppressWarnings("static-access")
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Returns the received list's Notice, or null when objtype is not 2 or the action is not
		// handled; the Handler ignores the return value.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2:
				FavoriteList favoritelist = (FavoriteList) obj;
				notice = favoritelist.getNotice();
				// For replacing actions the total restarts at this page's count, so paging starts
				// over after a refresh.
				lvFavoriteSumData = what;
				if (actiontype == 2) {
					// New items are counted by id against the old list before it is replaced. For
					// example, old ids 1,2,3 and new ids 2,3,4,5 give newdata 2. With an empty old
					// list, the whole count in what is used.
					if (lvFavoriteData.size() > 0) {
						for (Favorite transProjectNew : favoritelist.getFavoritelist()) {
							boolean b = false;
							for (Favorite transProjectOld : lvFavoriteData) {
								if (transProjectNew.getId() == transProjectOld.getId()
										) {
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
				lvFavoriteData.clear();// 先清除原有数据
				lvFavoriteData.addAll(favoritelist.getFavoritelist());
				break;
			}
			if (actiontype == 2) {
				// Only the toast for new data follows the app's sound setting; the "no new data"
				// toast is always silent.
				if (newdata > 0) {
					NewDataToast.makeText(
							FavoriteActivity.this,
							getString(R.string.new_data_toast_message,newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(FavoriteActivity.this,getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 2:
				FavoriteList clist = (FavoriteList) obj;
				notice = clist.getNotice();
				// An appended page adds its full count to the total even when some of its items
				// are skipped below as duplicates.
				lvFavoriteSumData += what;
				if (lvFavoriteData.size() > 0) {
					// Items whose id is already in the list are dropped, so an overlapping page
					// adds only unseen favorites.
					for (Favorite transProjectNew : clist.getFavoritelist()) {
						boolean b = false;
						for (Favorite transProjectOld : lvFavoriteData) {
							if (transProjectNew.getId() == transProjectOld
									.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvFavoriteData.add(transProjectNew);
					}
				} else {
					lvFavoriteData.addAll(clist.getFavoritelist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * 加载线程的数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvFavoriteData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// isRefresh is true whatever the action, so every request passes true.
				boolean isRefresh = true;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					FavoriteList list = appContext.getFavoriteList(
							catalog, pageIndex, isRefresh);
					// The value from getPageSize goes in what. The Handler compares it with its
					// page size of 20, and handleLvData adds it to the running total.
					msg.what = list.getPageSize();
					msg.obj = list;

				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks failure, and the exception travels in obj so the Handler can show
					// it as a toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// listView被action执行
				// 2 is the only data kind handleLvData merges as a FavoriteList.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
