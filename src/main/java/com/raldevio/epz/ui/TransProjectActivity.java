/*
 * Shows a pull-to-refresh list of transport projects, with a banner image and a line of driver
 * counts, and loads each page on a background thread. onCreate builds the views and wires the list
 * and its footer, then creates a Handler and starts the first load. Each load posts a Message to
 * the Handler: what holds the page's item count or -1, arg1 holds the action (1 initial, 2 pull
 * refresh, 3 scroll load) and arg2 is always 2. The Handler merges the page into
 * lvTransProjectData, which the adapter shares, and keeps the load state in the list's tag: 1
 * more, 2 loading, 3 full, 4 empty.
 */
package com.raldevio.epz.ui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewTransProjectAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.TransProject;
import com.raldevio.epz.bean.TransProjectList;
import com.raldevio.epz.common.AsyncImageLoader;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransProjectActivity extends BaseActivity {

	private Button mClose;
	private TextView mTitle;
	private LinearLayout ivInstructions;
	private TextView joinInfo;

	private ListViewTransProjectAdapter lvTransProjectAdapter;
	/**
	 * Shared with the adapter and changed in place (cleared, refilled or appended), so the adapter
	 * sees changes once notifyDataSetChanged runs.
	 */
	private List<TransProject> lvTransProjectData = new ArrayList<TransProject>();
	private View lvTransProject_footer;
	private TextView lvTransProject_foot_more;
	private ProgressBar lvTransProject_foot_progress;
	private Handler lvTransProjectHandler;
	/**
	 * Running count of fetched items: reset on replace, added to on scroll load, and divided by 20
	 * to get the next page index.
	 */
	private int lvTransProjectSumData;
	
	private Dialog deleteDialog;
	private PullToRefreshListView transProjectListView;
	private AppContext appContext;
	private int useState=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trans_project);
		appContext = (AppContext) getApplication();
		initView();
		initTransProjectListView();
		// Order matters: the list setup must run first because getLvHandler captures the adapter
		// and footer views, and the handler must exist before any load posts to it.
		initFrameListViewData();

	}

	private void initView() {
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("最新运输项目");

		ivInstructions = (LinearLayout) findViewById(R.id.trans_project_instructions);
		joinInfo = (TextView) findViewById(R.id.trans_project_join_info);

	}

	private void initFrameListViewData() {
		lvTransProjectHandler = this.getLvHandler(transProjectListView,
				lvTransProjectAdapter, lvTransProject_foot_more,
				lvTransProject_foot_progress, 20);
		// Loads only when nothing is held yet.
		if (lvTransProjectData.isEmpty()) {
			// 初始化加载
			loadLvTransProjectData(useState, 0, lvTransProjectHandler, 1);
		}
	}

	private void initTransProjectListView() {
		lvTransProjectAdapter = new ListViewTransProjectAdapter(this,
				lvTransProjectData, R.layout.trans_project_item);

		lvTransProject_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvTransProject_foot_more = (TextView) lvTransProject_footer
				.findViewById(R.id.listview_foot_more);
		lvTransProject_foot_progress = (ProgressBar) lvTransProject_footer
				.findViewById(R.id.listview_foot_progress);

		transProjectListView = (PullToRefreshListView) findViewById(R.id.trans_project_listView);
		transProjectListView.addFooterView(lvTransProject_footer);// 添加底部视图
																// 必须在setAdapter前
		transProjectListView.setAdapter(lvTransProjectAdapter);
		transProjectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		transProjectListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});

		transProjectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Forwards scroll events so the pull-to-refresh list can still track its
						// own pull gesture.
						transProjectListView.onScrollStateChanged(view,
								scrollState);
						// 判断是否已经滚动到底部
						if (lvTransProjectData.isEmpty())
							return;
						boolean scrollEnd = false;
						try {
							// The footer's position matching the last visible position means the
							// footer is on screen, i.e. the bottom is reached; any exception
							// counts as not at the end.
							if (view.getPositionForView(lvTransProject_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}
						
						int lvDataState = StringUtils.toInt(transProjectListView.getTag());
						// 1: 还有更多数据
						if (scrollEnd && lvDataState == 1) {
							// 2: 正在加载
							transProjectListView.setTag(2);
							lvTransProject_foot_more.setText(R.string.load_ing);
							lvTransProject_foot_progress.setVisibility(View.VISIBLE);
							// 当前pageIndex
							int pageIndex = lvTransProjectSumData / 20;
							// 滚动加载
							loadLvTransProjectData(useState, pageIndex, lvTransProjectHandler, 3);
							
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						transProjectListView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});
		transProjectListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// A pull-down reloads page 0 as action 2, which replaces the list and toasts
					// how many new ids arrived.
					@Override
					public void onRefresh() {
						// 下拉刷新
						loadLvTransProjectData(useState, 0, lvTransProjectHandler, 2);
					}
				});

	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views
		// posted from the loader threads.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// listview数据处理
				if (msg.what >= 0) {
					// Passes arg2 as the object type and arg1 as the action type.
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					// The cast holds because loadLvTransProjectData puts a TransProjectList in obj
					// whenever what is not negative.
					TransProjectList transProjectList = (TransProjectList) msg.obj;
					lvTransProjectAdapter.setMemAuthentication(transProjectList.getMemAuthentication());
					String urlStr = transProjectList.getProjectAllUrl();
					// An empty URL falls back to a bundled drawable; otherwise the image loads
					// asynchronously and is applied only if it arrives non-null.
					if("".equals(urlStr)){
						ivInstructions.setBackgroundResource(R.drawable.forum_thread_detail_user_img);	
					}else{
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					asyncImageLoader.loadDrawable(TransProjectActivity.this, urlStr,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
					if (imageDrawable != null) {
						ivInstructions.setBackgroundDrawable(imageDrawable);
					}
					}
					});
					}
					joinInfo.setText("已有"+ transProjectList.getJoinDriverCount()  + "位司机申请加入    "+ "已征集"+  transProjectList.getGetDriverCount()+"位司机");
					
					
					// Fewer than pageSize items, e.g. 7 of 20, marks the last page (state 3);
					// exactly 20 means more may follow (state 1).
					if (msg.what < pageSize) {
						// 3: 数据已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 1: 还有更多数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TransProjectActivity.this);
				}
				// Runs after both success and error, overriding the state with 4 whenever the
				// adapter holds nothing.
				if (adapter.getCount() == 0) {
					// 4: 无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A pull refresh (action 2) closes the header with an update timestamp and action
				// 4 closes it without one; scroll loads only hide the footer progress.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Merges one page into lvTransProjectData and returns the page's notice: actions 1, 2 and 4
	 * replace the list and action 3 appends to it. Only objtype 2 is handled; any other value
	 * leaves the data and count untouched.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2:
				TransProjectList plist = (TransProjectList) obj;
				notice = plist.getNotice();
				lvTransProjectSumData = what;
				if (actiontype == 2) {
					// For a refresh, counts page items whose id is not already held, e.g. held ids
					// {1,2,3} and page {4,1,5} give newdata 2; with nothing held, every item
					// counts.
					if (lvTransProjectData.size() > 0) {
						for (TransProject tbf1 : plist.getTransProjectlist()) {
							boolean b = false;
							for (TransProject tbf2 : lvTransProjectData) {
								if (tbf1.getId() == tbf2.getId()) {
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
				// Clearing comes after counting, because the count compares against the old
				// contents.
				lvTransProjectData.clear();// 先清除原有数据
				lvTransProjectData.addAll(plist.getTransProjectlist());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					// The new-data toast plays a sound if the app setting allows it; the no-data
					// toast is always silent.
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 2:
				TransProjectList plist = (TransProjectList) obj;
				notice = plist.getNotice();
				// Adds the full page size, including items skipped as duplicates below, so the
				// next page index still advances.
				lvTransProjectSumData += what;
				// Appends only items whose id is not already held, scanning the whole list for
				// each page item.
				if (lvTransProjectData.size() > 0) {
					for (TransProject tpf1 : plist.getTransProjectlist()) {
						boolean b = false;
						for (TransProject tpf2 : lvTransProjectData) {
							if (tpf1.getId() == tpf2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvTransProjectData.add(tpf1);
					}
				} else {
					lvTransProjectData.addAll(plist.getTransProjectlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	private void loadLvTransProjectData(final int catalog,
			final int pageIndex, final Handler handler, final int action) {
		// Each load runs the network call on a new thread and reports back only through the
		// handler's message.
		new Thread() {
			public void run() {
				Message msg = new Message();
				// isRefresh is true for every action.
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					TransProjectList list = appContext.getTransProjectList(
							catalog, pageIndex, isRefresh,String.valueOf(useState));
					// The item count lets the handler compare it with the page size of 20.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks a failure, and obj carries the exception so the handler can show
					// its toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Object type 2 selects the TransProjectList branch in handleLvData.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

}
