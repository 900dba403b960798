/*
 * Shows a pull-to-refresh list of the user's truck entries with paged loading, opening an entry on
 * tap and deleting it on long press. Each fetch runs on a new thread and posts a Message to
 * lvCarHandler, carrying the action (1 initial, 2 pull refresh, 3 scroll append) in arg1 and the
 * data type in arg2. On the UI thread, handleLvData merges the rows into lvCarData, which backs
 * the adapter. The handler then sets the list's tag state and the footer text. lvCarSumData counts
 * the rows loaded so far and gives the next page index for scroll loading.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.raldevio.epz.adapter.ListViewCarAdapter;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TruckSource extends BaseActivity {

	private Dialog deleteDialog;
	private PullToRefreshListView lvTruck;
	private ListViewCarAdapter lvCarAdapter;

	private List<Car> lvCarData = new ArrayList<Car>();
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private ProgressBar mHeadProgress;
	private Handler lvCarHandler;
	private Button btnBack;
	private Button btntruckDelete;

	private int lvCarSumData;

	private View lvCar_footer;
	private TextView lvCar_foot_more;
	private ProgressBar lvCar_foot_progress;;

	private Handler mhandler;

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.truck_source);
		appContext = (AppContext) getApplication();
		// initCarListView must run before initFrameListViewData, because getLvHandler captures
		// lvTruck, lvCarAdapter and the footer views as they are at that moment.
		initHeadView();
		initCarListView();
		initFrameListViewData();
	}

	private void initHeadView() {
		mHeadLogo = (ImageView) findViewById(R.id.car_detail_home);
		mHeadTitle = (TextView) findViewById(R.id.car_detail_head_title);
		btnBack = (Button) findViewById(R.id.car_detail_back);
		mHeadTitle.setText("我的线路");
		btntruckDelete= (Button) findViewById(R.id.truck_delete);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Despite the field name, this button opens PublishTruckSource.
		btntruckDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TruckSource.this,PublishTruckSource.class);
				startActivity(intent);
			}
		});
	}

	private void initFrameListViewData() {
		// 每页20条
		lvCarHandler = this.getLvHandler(lvTruck, lvCarAdapter, lvCar_foot_more,
				lvCar_foot_progress, 20);
		// lvCarData starts as a new empty list, so the first call from onCreate always loads page
		// 0 with action 1.
		if (lvCarData.isEmpty()) {
			loadLvCarData(1, 0, lvCarHandler, 1);
		}
	}

	private void initCarListView() {
		lvCarAdapter = new ListViewCarAdapter(this, lvCarData,
				R.layout.car_listitem);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvCar_footer)
					return;
				// Reads the Car from the tag on the row's departure TextView, or on the view
				// itself when the row is a TextView; a row with no tagged Car does nothing.
				Car car = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					car = (Car) view.getTag();
				} else {
					TextView text = (TextView) view
							.findViewById(R.id.car_listitem_departure);
					car = (Car) text.getTag();
				}
				if (car == null)
					return;

				// 跳转到车源详情
				UIHelper.showTruckSourceDetail(view.getContext(), car);
			}
		});

		lvTruck.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean v = false;
				// 点击头部、底部栏无效
				if (position == 0 || view == lvCar_footer)
					return v;
				Car _car = null;
				if (view instanceof TextView) {
					_car = (Car) view.getTag();
				} else {
					TextView text = (TextView) view
							.findViewById(R.id.car_listitem_departure);
					_car = (Car) text.getTag();
				}
				if (_car == null)
					return v;
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				TruckSource.this.showConfirmDialog(_car.getId());
				v = true;
				return v;
			}
		});

		lvTruck.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvTruck.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvCarData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list counts as scrolled to the end when the footer is the last visible
					// row; any exception here is treated as not at the end.
					if (view.getPositionForView(lvCar_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 列表状态: 1 可加载更多, 2 加载中
				int lvDataState = StringUtils.toInt(lvTruck.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Setting state 2 blocks more loads while this one runs, because a load starts
					// only from state 1; the handler sets the state back when the page arrives.
					lvTruck.setTag(2);
					lvCar_foot_more.setText(R.string.load_ing);
					lvCar_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvCarSumData / 20;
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
				loadLvCarData(1, 0, lvCarHandler, 2);
			}
		});
	}

	/**
	 * 加载车源列表
	 * 
	 * @param action
	 *            1 初始化, 2 下拉刷新, 3 滚动加载, 4 切换类别
	 */
	private void loadLvCarData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// The network call runs off the UI thread; the result reaches the UI only through the
		// handler's message.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					CarList list = appContext.getTruckList(catalog, pageIndex,
							isRefresh, appContext.getCity());
					// The returned page size is used as the number of rows received, or -1 marks a
					// failure, so the handler can compare it with the expected page size.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				msg.arg2 = 2;// 数据类型: 车源列表
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Created on the UI thread in onCreate, so handleMessage runs there and may update views.
		return new Handler() {
			public void handleMessage(Message msg) {
				// 列表状态: 1 可加载更多, 3 已全部加载, 4 无数据
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// With a page size of 20, a short page of 7 rows sets state 3 (all loaded),
					// and a full page of 20 sets state 1 (more can be loaded). A count above the
					// page size leaves the tag and footer unchanged.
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
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TruckSource.this);
				}
				// An empty adapter overrides whatever state was set above, including after an
				// error.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only a pull refresh (action 2) or action 4 closes the refresh header and jumps
				// back to the top; initial and scroll loads keep the current position.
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
	 * listview数据处理
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param actiontype
	 *            操作类型
	 * @return notice通知信息
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		// Actions 1, 2 and 4 replace the whole list with the new page; action 3 appends to it.
		// Only data type 2 (car list) is handled, so any other type leaves the list unchanged.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2:
				CarList carlist = (CarList) obj;
				notice = carlist.getNotice();
				// A replacing load resets the running row count to the size of this page.
				lvCarSumData = what;
				if (actiontype == 2) {
					// For a refresh, the code counts incoming ids that are not already shown
					// before the list is replaced. For example, with current ids {1,2,3} and
					// incoming {3,4,5}, newdata is 2.
					if (lvCarData.size() > 0) {
						for (Car car1 : carlist.getCarlist()) {
							boolean b = false;
							for (Car car2 : lvCarData) {
								if (car1.getId() == car2.getId()) {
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

			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 2:
				CarList list = (CarList) obj;
				notice = list.getNotice();
				// The count grows by the full page size even when duplicate rows are skipped
				// below, so the next page index follows the pages fetched, not the rows shown.
				lvCarSumData += what;
				// Appends only cars whose id is not already in the list, so overlapping pages do
				// not show duplicates.
				if (lvCarData.size() > 0) {
					for (Car car1 : list.getCarlist()) {
						boolean b = false;
						for (Car car2 : lvCarData) {
							if (car1.getId() == car2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvCarData.add(car1);
					}
				} else {
					lvCarData.addAll(list.getCarlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * 确认删除对话框
	 */
	public void showConfirmDialog(final int carId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		builder.setMessage("确定要删除吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This handler is created on the UI thread when the confirm button is pressed, so
				// the toasts and reload run there.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							// After a successful delete the list reloads from page 0 as an initial
							// load, which replaces the rows without a refresh toast.
							loadLvCarData(1, 0, lvCarHandler, 1);
							UIHelper.ToastMessage(TruckSource.this,
									getString(R.string.msg_truck_info_del_successful));
						} else if (msg.what == 0) {
							UIHelper.ToastMessage(TruckSource.this,
									getString(R.string.msg_truck_info_del_fail));
						} else if (msg.what == -1) {
							((AppException) msg.obj).makeToast(TruckSource.this);
						}
					}
				};

				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result result = appContext.delTruckSource(carId);
							if (result.OK()) {
								msg.what = 1;
								msg.obj = "OK";
							} else {
								msg.what = 0;
								msg.obj = "FAIL";
							}
						} catch (Exception e) {
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
				// The dialog closes right away; the result arrives later as a toast.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog = builder.create();
		deleteDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The "submit" extra defaults to true, so the list reloads unless the intent sets it to
		// false.
		super.onNewIntent(intent);
		// 自动刷新
		if (intent.getBooleanExtra("submit", true))
			loadLvCarData(1, 0, lvCarHandler, 1);
	}
}
