/*
 * Shows a paged list of bill records for one selected month, along with that month's and the
 * year's totals. onCreate wires up the views and starts a worker thread that fetches the available
 * month codes; mhandler turns them into query and display arrays, selects the first month and
 * starts the first page load. loadLvMyBillData fetches a page on another thread and posts it to
 * the handler built by getLvHandler, which merges rows through handleLvData and records the list
 * state in the list view's tag. Scrolling to the footer, pull-to-refresh and the month picker all
 * reload through the same path. initMyBillListView must run before initFrameListViewData, because
 * the handler factory takes the list view, adapter and footer views as arguments.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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
import com.raldevio.epz.adapter.ListViewMyBillAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.OnroadMonthList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;
import com.raldevio.epz.widget.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyBillActivity extends BaseActivity {
	private AppContext appContext;
	private String curMonth;
	private View lvMyBill_footer;
	private TextView lvMyBill_foot_more;
	private ProgressBar lvMyBill_foot_progress;
	private PullToRefreshListView lvMyBill;
	private ListViewMyBillAdapter lvMyBillAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only on the UI thread, in handleLvData
	 * and the month picker.
	 */
	private List<Onroad> lvOnroadData = new ArrayList<Onroad>();
	private Handler lvMyBillHandler;
	/**
	 * Rows received so far for the current month; divided by 20 to get the next page index.
	 */
	private int lvMyBillSumData;
	private Button btnBack;
	private Handler mhandler;
	/**
	 * Written by the loading thread just before it posts, then shown by the list handler.
	 */
	private String monthSum;
	private String yearSum;
	/**
	 * monthList holds query values and monthNameList the matching display labels; both share the
	 * same index.
	 */
	private String[] monthList;
	private String[] monthNameList;
	private TextView tvMonth = null;
	private TextView tvMonthSum=null;
	private TextView tvYearSum=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybill);
		appContext = (AppContext) getApplication();
		// 初始化加载,加载页面有关控件，设置控件属性
		initHeadView();
		initMonthView();
		// 加载页面内容数据，绑定到相关控件
		initMyBillListView();
		// curMonth is still null here, since only mhandler and the month picker set it, so the
		// first load is actually started from mhandler.
		initFrameListViewData();
	}

	private void initMonthView() {
		tvMonth = (TextView) findViewById(R.id.mybill_month);
		tvMonth.setOnTouchListener(mMonthListener);// 月份选择查询条件;
		tvMonthSum=(TextView) findViewById(R.id.mybill_monthSum);
		tvYearSum=(TextView) findViewById(R.id.mybill_yearSum);
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is 1 when month codes came back, 0 when the list was empty, and -1 on an
				// AppException.
				if (msg.what == 1) {
					OnroadMonthList onroadList = (OnroadMonthList) msg.obj;
					if (onroadList != null){
						monthList = new String[onroadList.getCodeList().size()];
						monthNameList = new String[onroadList.getCodeList().size()];
						for (int i = 0; i < onroadList.getCodeList().size(); i++) {
							String month = (String) onroadList.getCodeList().get(i);
							// A code is split after its fourth character, so a six-character code
							// "AAAABB" becomes "AAAA-BB" for queries and "AAAA年BB月" for display;
							// substring throws on codes shorter than four characters.
							monthList[i] = month.substring(0, 4) + "-"
									+ month.substring(4);
							monthNameList[i] = month.substring(0, 4) + "年"
									+ month.substring(4) + "月";
						}
					}
					// If onroadList is null the arrays keep their previous values, which are null
					// on the first run.
					if(monthList!=null && monthList.length>0){
						tvMonth.setText(monthNameList[0]);
						curMonth = monthList[0];
					}else{
						tvMonth.setText("-年-月");
						curMonth = "";
					}

					// Action 1 goes through lvMyBillHandler, which already exists because this
					// message is handled after onCreate returns.
					if (!StringUtils.isNullOrEmpty(curMonth)) {
						// 1: 初始加载
						loadLvMyBillData(curMonth, 0, lvMyBillHandler, 1);
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MyBillActivity.this, R.string.mybill_load_empty);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyBillActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					OnroadMonthList mlist = appContext.getOnroadMonthList();
					// Only a non-empty code list leads to a load; an empty list just shows a
					// toast.
					if (mlist.getCodeList().size() > 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}

					msg.obj = mlist;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The handler was created on the main thread, so handleMessage runs there and can
				// touch views.
				mhandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化头部视图
	 */
	private void initHeadView() {
		btnBack = (Button) findViewById(R.id.mybill_head_back);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 初始化账单列表
	 */
	public void initMyBillListView() {
		lvMyBillAdapter = new ListViewMyBillAdapter(this, lvOnroadData,
				R.layout.mybill_listitem);

		lvMyBill_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvMyBill_foot_more = (TextView) lvMyBill_footer
				.findViewById(R.id.listview_foot_more);
		lvMyBill_foot_progress = (ProgressBar) lvMyBill_footer
				.findViewById(R.id.listview_foot_progress);

		lvMyBill = (PullToRefreshListView) findViewById(R.id.frame_listview_mybill);
		lvMyBill.addFooterView(lvMyBill_footer);// 添加底部视图 必须在setAdapter前
		lvMyBill.setAdapter(lvMyBillAdapter);
		lvMyBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvMyBill_footer)
					return;

				Onroad onroad = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					onroad = (Onroad) view.getTag();
				} else {
					TextView send = (TextView) view
							.findViewById(R.id.mybill_listitem_sendLot);
					onroad = (Onroad) send.getTag();
				}
				if (onroad == null)
					return;
				// 跳转到在途查询详情
				UIHelper.showOnroadRedirect(view.getContext(), onroad.getId(),
						Integer.parseInt(onroad.getBillType()), onroad
								.getBillState());
			}
		});
		lvMyBill
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						lvMyBill.onScrollStateChanged(view, scrollState);

						// 数据为空--不用继续下面代码了
						if (lvOnroadData.isEmpty())
							return;

						// 判断是否滚动到底部
						boolean scrollEnd = false;
						// Any exception from getPositionForView is swallowed and leaves scrollEnd
						// false, so no page is requested.
						try {
							if (view.getPositionForView(lvMyBill_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
						}

						// Tag states: 1 can load more, 2 loading, 3 all loaded, 4 empty; setting 2
						// here stops further scroll events from starting a second load.
						int lvDataState = StringUtils.toInt(lvMyBill.getTag());
						// 列表状态 1: 可加载更多, 2: 加载中
						if (scrollEnd && lvDataState == 1) {
							lvMyBill.setTag(2);
							lvMyBill_foot_more
									.setText(R.string.load_ing);
							lvMyBill_foot_progress.setVisibility(View.VISIBLE);
							// With 40 rows loaded, 40 / 20 gives page index 2, which is the third
							// page counting from 0.
							int pageIndex = lvMyBillSumData / 20;
							// 3: 滚动加载下一页
							loadLvMyBillData(curMonth, pageIndex,
									lvMyBillHandler, 3);
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lvMyBill.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});
		lvMyBill.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 2: 下拉刷新
				loadLvMyBillData(curMonth, 0, lvMyBillHandler, 2);
			}
		});
	}

	/**
	 * 初始化账单列表的数据
	 */
	private void initFrameListViewData() {
		lvMyBillHandler = this.getLvHandler(lvMyBill, lvMyBillAdapter,
				lvMyBill_foot_more, lvMyBill_foot_progress, 20);
		if (lvOnroadData.isEmpty()&&!StringUtils.isNullOrEmpty(curMonth)) {
			loadLvMyBillData(curMonth, 0, lvMyBillHandler, 1);
		}
	}

	/**
	 * 线程加载账单数据
	 * 
	 * @param month
	 *            月份
	 * @param pageIndex
	 *            当前页数
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作标识
	 */
	private void loadLvMyBillData(final String month, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Pull-refresh (2) and scroll paging (3) pass isRefresh true; the initial and
				// month-change loads (1) pass false.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					OnroadList mylist = appContext.getMyBillList(month,
							pageIndex, isRefresh);

					monthSum = mylist.getMonthSum();
					yearSum =  mylist.getYearSum();
					// what carries the number of rows in this page, which the handler compares
					// with the page size.
					msg.what = mylist.getPageSize();
					msg.obj = mylist;
				} catch (AppException e) {
					monthSum="0";
					yearSum="0";
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				// 17 selects the OnroadList branch in handleLvData.
				msg.arg2 = 17;// 告知handler，操作哪个列表
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取账单列表的Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// With pageSize 20, a page of 7 marks the list full (tag 3), while exactly 20
					// keeps paging open (tag 1). A larger count matches neither branch, so the tag
					// stays at 2 and the adapter is not notified here.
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
					((AppException) msg.obj).makeToast(MyBillActivity.this);
				}
				// An empty adapter overrides the states above with tag 4 and an empty message.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.mybill_load_empty);
				}
				progress.setVisibility(View.GONE);
				// Action 2 finishes the pull-refresh with an update-time label; action 4 finishes
				// it without a label.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				tvMonthSum.setText(monthSum);
				tvYearSum.setText(yearSum);
			}

		};
	}

	/**
	 * 方法描述：月份选择
	 */
	private View.OnTouchListener mMonthListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The wheel's font size is derived from the display size plus 4.
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder builder = new EpzDialog.Builder(
						MyBillActivity.this);
				builder.setTitle("选择账单日期");
				final WheelView catalogWheel = new WheelView(
						MyBillActivity.this, fontSize, 180);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Nothing can be chosen until the month codes have loaded.
								if (monthList == null || monthList.length == 0)
									return;
								tvMonth.setText(monthNameList[catalogWheel
										.getCurrentItem()].toString());
								curMonth = monthList[catalogWheel
										.getCurrentItem()];
								// Clearing and notifying removes the old month's rows before
								// action 1 replaces the list contents.
								lvOnroadData.clear();
								lvMyBillAdapter.notifyDataSetChanged();
								lvMyBill_foot_progress
								.setVisibility(View.VISIBLE);
								loadLvMyBillData(curMonth,0,
										lvMyBillHandler,1);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				catalogWheel.setCyclic(false);
				// The wheel reads monthNameList as it is at touch time, which may still be null
				// before the months load.
				catalogWheel
						.setAdapter(new ArrayWheelAdapter<String>(monthNameList));
				builder.setContentView(catalogWheel);
				builder.create().show();
			}
			// Returning false does not consume the touch event.
			return false;
		}
	};

	/**
	 * Actions 1, 2 and 4 replace the list with the new page; action 3 appends only rows whose id
	 * is not already present. Returns the page's notice.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		int newdata = 0;
		switch (actiontype) {
		case 2:
		case 1:
		case 4:
			switch (objtype) {
			case 17:
				OnroadList onroadlist = (OnroadList) obj;
				notice = onroadlist.getNotice();
				// A replace resets the running row count to this page's size.
				lvMyBillSumData = what;

				// Counts incoming ids that are missing from the old list before it is replaced;
				// old {1,2,3} and new {3,4,5} give 2.
				if (actiontype == 2) {
					if (lvOnroadData.size() > 0) {
						for (Onroad onroadNew : onroadlist.getOnroadlist()) {
							boolean b = false;
							for (Onroad onroadOld : lvOnroadData) {
								if (onroadNew.getId() == onroadOld.getId()) {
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
				lvOnroadData.clear();
				lvOnroadData.addAll(onroadlist.getOnroadlist());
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
			case 17:
				OnroadList olist = (OnroadList) obj;
				notice = olist.getNotice();

				// The full page size is added even when duplicates are skipped, so the next page
				// index still advances: 20 + 20 = 40, which requests page 2.
				lvMyBillSumData += what;
				if (lvOnroadData.size() > 0) {
					for (Onroad onroadNew : olist.getOnroadlist()) {
						boolean b = false;
						for (Onroad onroadOld : lvOnroadData) {
							if (onroadNew.getId() == onroadOld.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvOnroadData.add(onroadNew);
					}
				} else {
					lvOnroadData.addAll(olist.getOnroadlist());
				}
				break;
			}
			break;
		}
		return notice;
	}
}
