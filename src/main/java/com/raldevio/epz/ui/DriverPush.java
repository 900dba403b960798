/*
 * Shows the logged-in user's cars as a pull-to-refresh list loaded in pages, and lets the user
 * mark rows and delete them on the server. Loading runs on a worker thread that calls
 * appContext.getDriverPushList and posts a Message to the handler from getLvHandler. That handler
 * merges the cars into lvCarData through handleLvData on the UI thread and stores the list's load
 * state in the list view's tag. Selection mode spreads over deleteState, selectAll, cbList, each
 * Car's select flag and the adapter's static delete flag, so these are changed together. Deletion
 * sends a copy of cbList to submitDeletePushDriver on a worker thread, and mHandler then removes
 * the deleted rows and leaves selection mode.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewDriverPushAdapter;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriverPush extends BaseActivity {
	private AppContext appContext;
	private User user;
	private Button btnHome;
	private ImageView mRefresh;
	private LoadingDialog loading;
	private Handler mDriverPushHandler;
	Handler mHandler;
	
	private PullToRefreshListView mlvDriverPush;
	private ListViewDriverPushAdapter lvDriverPushAdapter;
	private List<Car> lvCarData = new ArrayList<Car>();
	private View lvDriverPush_footer;
	private TextView lvDriverPush_foot_more;
	private ProgressBar lvDriverPush_foot_progress;
	private Handler lvDriverHandler;
	private int lvSumData;
	/**
	 * Running count of cars received across pages: set to the first page's count on load or
	 * refresh and increased on each load-more. The next page index is derived from it.
	 */
	private int lvCarSumData;
	private int curLvDataState;
	ListViewDriverPushAdapter.ListItemView listItemView = null;
	
	private LinearLayout layoutBottomBar;
	private TextView selectedCounts;
	private Button btnPushDelete;
	private Button btnSubmit;
	private Button btnCancel;
	/**
	 * Ids of the selected cars as strings, kept matched with each Car's select flag, so a row is
	 * in this list exactly when its flag is true.
	 */
	private List<String> cbList = new ArrayList<String>();
	private boolean deleteState = false;
	private boolean selectAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.driver_push);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		initView();
		// Built after initView because it captures the list view, adapter and footer views, which
		// are null before then. The page size of 20 must match the divisor used by the scroll
		// listener.
		lvDriverHandler = this.getLvHandler(mlvDriverPush, lvDriverPushAdapter,
				lvDriverPush_foot_more, lvDriverPush_foot_progress,
				20);
		if (appContext.isLogin()) {
			loadlvCarData(1, 0, lvDriverHandler,
					1);
		} else {
			UIHelper.showLoginDialog(this);
		}
	}
	
	/**
	 * View initialize
	 */
	private void initView() {
		btnHome = (Button) findViewById(R.id.driver_push_btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routes by member type code: 40 opens the driver home, 10 or 20 the owner home,
				// 30 the logistics home, and any other value just closes this screen.
				if (user.getMemType().equalsIgnoreCase("40")) {
					UIHelper.showDriverHome(DriverPush.this);
				} else if (user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20")) {
					UIHelper.showOwnerHome(DriverPush.this);
				} else if (user.getMemType().equalsIgnoreCase("30")) {
					UIHelper.showLogisticsHome(DriverPush.this);
				} else {
					finish();
				}
			}
		});
		mRefresh = (ImageView) findViewById(R.id.driver_push_head_refresh);
		mRefresh.setOnClickListener(refreshClickListener);
		
		layoutBottomBar = (LinearLayout) findViewById(R.id.driver_push_bottom_bar);
		selectedCounts = (TextView) findViewById(R.id.driver_push_selected_count);
		btnPushDelete = (Button) findViewById(R.id.driver_push_btn_delete);
		btnPushDelete.setOnClickListener(deleteListener);
		btnSubmit = (Button) findViewById(R.id.driver_push_btn_submit);
		btnSubmit.setOnClickListener(submitListener);
		btnCancel = (Button) findViewById(R.id.driver_push_btn_cancel);
		btnCancel.setOnClickListener(cancelListener);
		
		lvDriverPushAdapter = new ListViewDriverPushAdapter(this, lvCarData,
			R.layout.driver_push_listitem);
		lvDriverPush_footer = getLayoutInflater().inflate(
			R.layout.listview_footer, null);
		lvDriverPush_foot_more = (TextView) lvDriverPush_footer
			.findViewById(R.id.listview_foot_more);
		lvDriverPush_foot_progress = (ProgressBar) lvDriverPush_footer
			.findViewById(R.id.listview_foot_progress);
		mlvDriverPush = (PullToRefreshListView) findViewById(R.id.driver_push_listview);
		mlvDriverPush.addFooterView(lvDriverPush_footer);// 添加底部视图
															// 必须在setAdapter前
		mlvDriverPush.setAdapter(lvDriverPushAdapter);
		mlvDriverPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvDriverPush_footer) {
					return;
				}
				// 减1是因为上面添加了一个listview的头部
				Car carInfo = lvCarData.get(position - 1);
				if (carInfo != null) {
					// In selection mode a tap toggles the car's flag and adds or removes its id.
					// The count label is then rebuilt from cbList's size, so it always shows the
					// real number selected.
					if (deleteState) { // 删除状态
						if (carInfo.getSelectState() != null && carInfo.getSelectState()) {
							carInfo.setSelectState(false);
							cbList.remove(String.valueOf(carInfo.getId()));
						} else {
							carInfo.setSelectState(true);
							cbList.add(String.valueOf(carInfo.getId()));
						}
						selectedCounts.setText("选中了" + String.valueOf(cbList.size())
								+ "条");
						ListViewDriverPushAdapter.setDeletestate(true);
						lvDriverPushAdapter.notifyDataSetChanged();
					} else {
						// Outside selection mode a tap opens the detail screen for this car's id.
						listItemView = (ListViewDriverPushAdapter.ListItemView)view.getTag();
						UIHelper.showDriverPushDetail(DriverPush.this, carInfo.getId());
					}
				}
			}
		});
		mlvDriverPush.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press enters selection mode and resets selectAll, so the next press of
				// the delete button selects every row.
				deleteState = true;
				layoutBottomBar.setVisibility(View.VISIBLE);
				selectAll = false;
				btnPushDelete.setText("全选");
				return true;
			}
			
		});
		mlvDriverPush.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mlvDriverPush.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvCarData.isEmpty()) {
					return;
				}
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// 相等说明滚动到底部了
					if (view.getPositionForView(lvDriverPush_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// Tag states: 1 means more pages can be loaded, 2 loading, 3 all loaded, 4 empty.
				// Only state 1 starts a load, and setting 2 first blocks repeated loads until the
				// handler resets the tag.
				int lvDataState = StringUtils.toInt(mlvDriverPush.getTag());
				if (scrollEnd && lvDataState == 1) {
					mlvDriverPush.setTag(2);
					lvDriverPush_foot_more.setText(R.string.load_ing);
					lvDriverPush_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageindex
					int pageIndex = lvCarSumData / 20;
					loadlvCarData(1, pageIndex, lvDriverHandler,
							3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mlvDriverPush.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
			}
		});
		mlvDriverPush
		.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 0 with action 2, which replaces the list and shows
				// a toast with the number of new ids.
				loadlvCarData(1, 0, lvDriverHandler,
						2);
			}
		});
	}

	/**
	 * 获取listview的初始化Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.what holds the number of cars in the reply, or -1 on failure. The handler is
				// created on the main thread in onCreate, so this runs there.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// With page size 20, a reply of 7 means the last page, so the tag becomes 3
					// and the footer shows the full text. A reply of exactly 20 sets tag 1, so
					// scrolling to the footer fetches the next page. A reply above 20 changes no
					// tag.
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
					((AppException) msg.obj).makeToast(DriverPush.this);
				}
				// This check runs after both branches, so an empty adapter overrides them with tag
				// 4 and the empty tip.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.owner_truck_load_emptyTip);
				}
				progress.setVisibility(ProgressBar.GONE);
				// arg1 is the action. Action 2 (pull refresh) shows the update time in the header,
				// action 4 closes the header without it, and both scroll back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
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
	 *            --数据的数量条数
	 * @param obj
	 *            --数据
	 * @param objtype
	 *            -- 数据类型
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		// Actions 1, 2 and 4 replace the list, and action 3 appends to it. Only objtype 2, the car
		// list, is handled; any other objtype leaves the list unchanged. Returns the list's
		// notice, or null when no branch matched.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2:
				CarList carlist = (CarList) obj;
				notice = carlist.getNotice();
				// Resetting the count to this reply's size makes the next load-more ask for page 1
				// after a full first page.
				lvCarSumData = what;
				if (actiontype == 2) {
					// Counts ids not yet in the list. For example, if 20 cars are shown and the
					// refresh returns 20 of which 17 ids are already present, newdata is 3. With
					// an empty list, every received car counts as new.
					if (lvCarData.size() > 0) {
						for (Car car1 : carlist.getCarlist()) {
							boolean b = false;
							for (Car car2 : lvCarData) {
								if (car1.getId() == car2.getId()) {
									b = true;
									break;
								}
							}
							if (b == false)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// The list is replaced only after the new ids have been counted, because the count
				// compares against the old rows.
				lvCarData.clear();// 先清除原有数据
				lvCarData.addAll(carlist.getCarlist());
				break;
			}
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
		case 3:
			switch (objtype) {
			case 2:
				CarList plist = (CarList) obj;
				notice = plist.getNotice();
				// The count grows by the whole reply, including cars skipped below as duplicates,
				// so page indexes keep following the server's pages.
				lvCarSumData += what;
				if (lvCarData.size() > 0) {
					// Appends only cars whose id is not already shown, so overlapping pages do not
					// create duplicate rows.
					for (Car car1 : plist.getCarlist()) {
						boolean b = false;
						for (Car car2 : lvCarData) {
							if (car1.getId() == car2.getId()) {
								b = true;
								break;
							}
						}
						if (b == false)
							lvCarData.add(car1);
					}
				} else {
					lvCarData.addAll(plist.getCarlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * 线程加载car列表信息
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadlvCarData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					CarList list = appContext.getDriverPushList(pageIndex,
							isRefresh);
					// what is the returned list's page size, or 0 when no list came back. The
					// catch below sets -1 and puts the exception in obj.
					msg.what = (list == null) ? 0 : list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 of 2 selects the car-list branch in handleLvData.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 刷新页面
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * 底部主页
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 删除按钮，选中时“全选”--点中后“删除”--删除状态下“取消”
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In selection mode the button toggles between selecting every row and clearing them
			// all; otherwise it enters selection mode.
			if (deleteState) { // 删除状态下
				if (selectAll) {
					for (int i = 0; i < lvCarData.size(); i++) {
						Car car = lvCarData.get(i);
						car.setSelectState(false);
					}
					cbList.clear();
					selectAll = false;
					selectedCounts.setText("");
				} else {
					// Cleared first so ids already picked by tapping are not added twice.
					cbList.clear();
					for (int i = 0; i < lvCarData.size(); i++) {
						Car car = lvCarData.get(i);
						car.setSelectState(true);
						cbList.add(String.valueOf(car.getId()));
					}
					selectAll = true;
					selectedCounts.setText("选中了" + String.valueOf(cbList.size()) + "条");
				}
				lvDriverPushAdapter.notifyDataSetChanged();
			} else {
				deleteState = true;
				layoutBottomBar.setVisibility(View.VISIBLE);
				btnPushDelete.setText("全选");
				
				ListViewDriverPushAdapter.setDeletestate(true);
				lvDriverPushAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 确定删除
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The confirm dialog appears only when at least one row is selected; otherwise a toast
			// reports that nothing was chosen.
			if (cbList.size() > 0) {
				AlertDialog dialog = new AlertDialog.Builder(DriverPush.this).create();
				dialog.setTitle("确定要删除信息吗？");
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setButton(
					"确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The dialog is dismissed before the delete starts.
							submitDelete();
						}
				});
				dialog.setButton2(
					"取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
				});
				dialog.show();
			} else {
				UIHelper.ToastMessage(DriverPush.this,
					"没有要删除的数据！");
			}
		}
	};
	
	/**
	 * 取消按钮，恢复初始状态
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Leaves selection mode and clears every row flag, every id and the adapter's delete
			// flag, returning the screen to browsing.
			layoutBottomBar.setVisibility(View.GONE);
			selectedCounts.setText("");
			btnPushDelete.setText("删除");
			deleteState = false;
			
			for (int i = 0; i < lvCarData.size(); i++) {
				Car car = lvCarData.get(i);
				car.setSelectState(false);
			}
			cbList.clear();
			ListViewDriverPushAdapter.setDeletestate(false);
			lvDriverPushAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 提交删除结果
	 */
	private void submitDelete() {

		// A new handler is made on each submit. It is created on the UI thread, so handleMessage
		// runs there, and it is assigned before the worker thread starts and reads it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
				loading.dismiss();
				}
				layoutBottomBar.setVisibility(View.GONE);
				selectedCounts.setText("");
				btnPushDelete.setText("删除");
				deleteState = false;
				selectAll = false;
				// 1 means the server accepted, 0 means it refused with its message in obj, and -1
				// means an exception is in obj.
				if (msg.what == 1) {
					// 倒序遍历，删除元素后不会跳过下一项
					for (int i = lvCarData.size() - 1; i >= 0; i--) {
						Car car = lvCarData.get(i);
						car.setSelectState(false);
						String pId = String.valueOf(car.getId());
						if (cbList.contains(pId)) {
							lvCarData.remove(i);
						}
					}
					ListViewDriverPushAdapter.setDeletestate(false);
					lvDriverPushAdapter.notifyDataSetChanged();
					cbList.clear();
					UIHelper.ToastMessage(DriverPush.this,"删除成功！");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(DriverPush.this,"删除失败" + msg.obj);
				} else if (msg.what == -1) {
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(DriverPush.this);
					} else {
						UIHelper.ToastMessage(DriverPush.this, "删除失败");
					}
				}
				// On any failure the rows stay, but the selection is cleared, so the user must
				// select them again.
				if (msg.what != 1) {
					for (Car car : lvCarData)
						car.setSelectState(false);
					cbList.clear();
					ListViewDriverPushAdapter.setDeletestate(false);
					lvDriverPushAdapter.notifyDataSetChanged();
				}
			}
		};
		if (loading != null) {
			loading.setLoadText("正在处理请稍后···");
			loading.show();
		}
		// A snapshot, so the worker thread sends the ids chosen at submit time even though the
		// handler later clears cbList.
		final List<String> ids = new ArrayList<String>(cbList);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.submitDeletePushDriver(ids);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 接收处理后的数据
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the first page when the LOGIN extra is true or missing, since true is the
		// default.
		if (intent.getBooleanExtra("LOGIN", true)) {
			this.loadlvCarData(1, 0, lvDriverHandler, 1);
		}
		
	}
}
