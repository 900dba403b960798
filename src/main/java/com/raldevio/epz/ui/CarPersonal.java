/*
 * Shows a paged, pull-to-refresh list of cars for the publisher id passed as "publishManId", 20
 * per page, and opens a detail screen on tap. Each load runs on a worker thread in loadLvCarData
 * and posts a Message. In it, what is the page's item count (or -1 with the exception), arg1 the
 * action (1 initial, 2 pull refresh, 3 scroll to end) and arg2 the data type. The Handler from
 * getLvHandler merges the page through handleLvData, then stores the load state in lvTruck's tag:
 * 1 more available, 2 loading, 3 all loaded, 4 empty. The scroll listener reads that tag before
 * requesting the next page.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewCarOtherAdapter;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarPersonal extends BaseActivity {

	private PullToRefreshListView lvTruck;
	private Button btntruckDelete;
	private AppContext appContext;
	private View lvCar_footer;
	private TextView lvCar_foot_more;
	private ProgressBar lvCar_foot_progress;
	private ListViewCarOtherAdapter lvCarAdapter;
	private List<Car> lvCarData = new ArrayList<Car>();
	private Handler lvCarHandler;
	/**
	 * Running total of page sizes received; divided by 20 it gives the next page index.
	 */
	private int lvCarSumData;

	private ImageView mHeadLogo;
	private ProgressBar mHeadProgress;
	private Button btnBack;
	private TextView mHeadTitle;
	/**
	 * Publisher id from the intent, 0 when absent; passed to every getTruckList call.
	 */
	private int otherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_personal);
		
		appContext = (AppContext) getApplication();
		
		otherId = getIntent().getIntExtra("publishManId",0);

		initHeadView();
		
		// This must run before initFrameListViewData, because getLvHandler captures lvTruck, the
		// adapter and the footer views created here.
		initCarListView();

		initFrameListViewData();
	}

	private void initHeadView() {

		mHeadLogo = (ImageView)findViewById(R.id.car_detail_home);
        mHeadTitle = (TextView)findViewById(R.id.car_detail_head_title);
        btnBack = (Button)findViewById(R.id.car_detail_back);
        btntruckDelete = (Button)findViewById(R.id.truck_delete);
        // The delete button from the shared header layout is hidden on this screen.
        btntruckDelete.setVisibility(View.GONE);

		mHeadTitle.setText("他的线路");
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CarPersonal.this.finish();
			}          	
         });
		
	}

	private void initFrameListViewData() {


		// 每页20条
		lvCarHandler = getLvHandler(lvTruck, lvCarAdapter, lvCar_foot_more,
				lvCar_foot_progress, 20);
		// Only an empty list triggers the initial load.
		if (lvCarData.isEmpty()) {
			// 动作1:初始化
			loadLvCarData(1, 0, lvCarHandler, 1);
		}

	}
	
	// 初始化线路ListView
	private void initCarListView() {
		lvCarAdapter = new ListViewCarOtherAdapter(this, lvCarData,
				R.layout.car_other_listitem);
		lvCar_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvCar_foot_more = (TextView) lvCar_footer
				.findViewById(R.id.listview_foot_more);
		lvCar_foot_progress = (ProgressBar) lvCar_footer
				.findViewById(R.id.listview_foot_progress);

		lvTruck = (PullToRefreshListView) findViewById(R.id.frame_listview_car);
		lvTruck.addFooterView(lvCar_footer);// 添加底部视图 必须在setAdapter前
		lvTruck.setAdapter(lvCarAdapter);
		lvTruck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				// Position 0 and the footer row are ignored. Other rows carry their Car in the tag
				// of the row itself when it is a TextView, or else of its title TextView.
				if (position == 0 || view == lvCar_footer)
					return;

				Car car = null;
				if (view instanceof TextView) {
					car = (Car) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.car_other_listitem_title);
					car = (Car) tv.getTag();
				}
				if (car == null)
					return;

				// 跳转线路详情
				UIHelper.showDriverPushDetail(view.getContext(), car.getId());
			}
		});
		lvTruck.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are also passed on to lvTruck's own handlers.
				lvTruck.onScrollStateChanged(view, scrollState);

				if (lvCarData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the bottom was reached; any
					// exception here counts as not at the end.
					if (view.getPositionForView(lvCar_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load. Setting state 2 first keeps further scroll events
				// from requesting the same page while it is in flight.
				int lvDataState = StringUtils.toInt(lvTruck.getTag());
				// 状态1:可加载更多
				if (scrollEnd && lvDataState == 1) {
					// 状态2:加载中
					lvTruck.setTag(2);
					lvCar_foot_more.setText(R.string.load_ing);
					lvCar_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvCarSumData / 20;
					// 动作3:滚动加载
					loadLvCarData(1, pageIndex, lvCarHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lvTruck.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTruck.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 动作2:下拉刷新
				loadLvCarData(1, 0, lvCarHandler, 2);
			}
		});
	}
	
	private void loadLvCarData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					CarList list = appContext.getTruckList(catalog, pageIndex,
							isRefresh,appContext.getCity(),otherId);
					// pageSize>0说明有数据
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 2;// 数据类型
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
								 final BaseAdapter adapter, final TextView more,
								 final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is the page size. Fewer than 20 marks the last page (state
				// 3), exactly 20 means more may follow (state 1). E.g. a 7-item page sets state 3
				// and the footer shows load_full.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);
					if (msg.what < pageSize) {
						// 状态3:已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 状态1:可加载更多
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(CarPersonal.this);
				}
				// An empty adapter overrides any state set above with 4.
				if (adapter.getCount() == 0) {
					// 状态4:无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A pull refresh (arg1 2) shows the update time and scrolls to the top; arg1 4
				// completes the refresh without a time.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Merges a page into lvCarData by action and returns its Notice, null unless objtype is 2.
	 * Actions 1, 2 and 4 replace the list and reset lvCarSumData to the page size. Action 3
	 * appends only cars whose id is not already present.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:// 初始化
		case 2:// 刷新
		case 4:// 切换类别
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2:
                CarList carlist = (CarList) obj;
				notice = carlist.getNotice();
				lvCarSumData = what;
				// Refresh counts new cars before the list is replaced: old ids {1,2,3} and a page
				// {3,4,5} give newdata 2. With an empty list every item counts as new.
				if (actiontype == 2) {
					if (lvCarData.size() > 0) {
						for (Car carNew : carlist.getCarlist()) {
							boolean b = false;
							for (Car carOld : lvCarData) {
								if (carNew.getId() == carOld.getId()) {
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
				lvCarData.clear();// 先清除原有数据
				lvCarData.addAll(carlist.getCarlist());
				break;
			}
			// Only a refresh shows the new-data toast, with sound when the app setting allows it.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:// 滚动加载
			switch (objtype) {
			case 2:
				CarList clist = (CarList) obj;
				notice = clist.getNotice();
				// The total grows by the full page size even when duplicates were skipped, so the
				// next page index follows the server's paging.
				lvCarSumData += what;
				if (lvCarData.size() > 0) {
					for (Car carNew : clist.getCarlist()) {
						boolean b = false;
						for (Car carOld : lvCarData) {
							if (carNew.getId() == carOld.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvCarData.add(carNew);
					}
				} else {
					lvCarData.addAll(clist.getCarlist());
				}
				break;
			}
			break;
		}
		
		return notice;
	}
	
}
