/*
 * Shows the user's pushed waybill entries in a pull-to-refresh list, with search by bill number,
 * paging and deleting several entries at once. Each load calls appContext.getOnroadPushList on a
 * worker thread and posts a Message: what is the returned page size (or -1 on error) and arg1 is
 * the action (1 first load or search, 2 pull refresh, 3 load more). The handler from getLvHandler
 * merges the rows through handleLvData and sets the list tag that decides whether scrolling to the
 * end may load more. A long press or the delete button enters delete mode, where taps collect ids
 * in cbList and submitDelete sends them. The home button and the back key open a home screen
 * chosen by the user's member type.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewWaybillInfoAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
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

public class WaybillInfo extends BaseActivity {
	private AppContext appContext;
	private User user;
	private Button btnSearch;
	private EditText etBillNo;
	private Button btnHome;
	private Button btnWaybillInfoDelete;
	private ImageView mRefresh;
	private LinearLayout layoutBottomBar;
	private TextView selectedCounts;
	private Button btnSubmit;
	private Button btnCancel;
	private InputMethodManager imm;

	private View lvWaybillInfo_footer;
	private TextView lvWaybillInfo_foot_more;
	private ProgressBar lvWaybillInfo_foot_progress;
	private ListViewWaybillInfoAdapter lvWaybillInfoAdapter;
	private Handler lvWaybillInfoHandler;
	/**
	 * Running count of rows the server reported for the loaded pages: a replacing load sets it to
	 * the page size, load more adds to it, and the scroll listener divides it by 20 to get the
	 * next page index.
	 */
	private int lvWaybillInfoSumData;
	private PullToRefreshListView mlvWaybillInfo;
	/**
	 * Backing list the adapter reads; the code changes it in place and never assigns a new list,
	 * so the adapter keeps showing this same list.
	 */
	private List<Onroad> lvOnroadData = new ArrayList<Onroad>();
	private LoadingDialog loading;
	Handler mHandler;
	/**
	 * Ids of the rows selected in delete mode, stored as strings and kept in step with each row's
	 * select state.
	 */
	private List<String> cbList = new ArrayList<String>();
	ListViewWaybillInfoAdapter.ListItemView listItemView = null;
	/**
	 * True while the list is in delete mode; taps then toggle selection instead of opening the
	 * item.
	 */
	private boolean deleteState = false;
	/**
	 * Whether the delete-mode button last selected every row, so its next press clears them.
	 */
	private boolean selectAll = false;
	private String billNo = "";
	// The query of the rows on screen, which load more keeps.
	private String lvBillNo = "";
	/**
	 * Read from the launching intent; when true, home and back just finish instead of opening a
	 * home screen.
	 */
	private boolean backBtnIsFinsh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.waybill_info);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		backBtnIsFinsh = getIntent().getBooleanExtra("backBtnIsFinsh", false);
		// Only shows the login dialog; the screen is still built and starts loading.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
		}
		initView();
		// Must come after initView: the handler captures the list, adapter and footer references
		// at this call, and those fields are only assigned in initView. The page size 20 matches
		// the divisor used for load more.
		lvWaybillInfoHandler = this
				.getLvHandler(mlvWaybillInfo, lvWaybillInfoAdapter,
						lvWaybillInfo_foot_more, lvWaybillInfo_foot_progress,
						20);
		
		// First load: page 0, action 1, with billNo still empty.
		loadLvOnroadData(1, 0, lvWaybillInfoHandler,
				1, billNo);

	}

	private void initView() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		btnHome = (Button) this.findViewById(R.id.waybill_info_btn_home);
		btnHome.setOnClickListener(btnClickListener);

		mRefresh = (ImageView) this.findViewById(R.id.waybill_info_head_refresh);
		mRefresh.setOnClickListener(refreshClickListener);

		layoutBottomBar = (LinearLayout) this
				.findViewById(R.id.waybill_info_bottom_bar);
		selectedCounts = (TextView) this
				.findViewById(R.id.waybill_info_selected_count);

		btnWaybillInfoDelete = (Button) this
				.findViewById(R.id.waybill_info_btn_delete);
		btnWaybillInfoDelete.setOnClickListener(deleteListener);
		btnSubmit = (Button) this.findViewById(R.id.waybill_info_btn_submit);
		btnSubmit.setOnClickListener(submitListener);
		btnCancel = (Button) this.findViewById(R.id.waybill_info_btn_cancel);
		btnCancel.setOnClickListener(cancelListener);

		// 为ListView添加数据
		lvWaybillInfoAdapter = new ListViewWaybillInfoAdapter(this,
				lvOnroadData, R.layout.waybill_listitem);

		lvWaybillInfo_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvWaybillInfo_foot_more = (TextView) lvWaybillInfo_footer
				.findViewById(R.id.listview_foot_more);
		lvWaybillInfo_foot_progress = (ProgressBar) lvWaybillInfo_footer
				.findViewById(R.id.listview_foot_progress);
		mlvWaybillInfo = (PullToRefreshListView) this
				.findViewById(R.id.waybill_info_listview);
		mlvWaybillInfo.addFooterView(lvWaybillInfo_footer);// 添加底部视图 必须在setAdapter前
		mlvWaybillInfo.setAdapter(lvWaybillInfoAdapter);
		mlvWaybillInfo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvWaybillInfo_footer) {
							return;
						}
						Onroad item = null;

						// Position 0 is skipped above, so data index is position minus one; a tap
						// at position 3 reads lvOnroadData index 2.
						item = (Onroad) lvOnroadData.get(position - 1);
						if (item != null) {
							// In delete mode a tap toggles the row, a null select state counting
							// as unselected, and adds or removes its id in cbList so the count
							// label stays right.
							if (deleteState) {
								if (item.getSelectState() != null
										&& item.getSelectState()) {
									item.setSelectState(false);
									cbList.remove(String.valueOf(item.getId()));
								} else {
									item.setSelectState(true);
									cbList.add(String.valueOf(item.getId()));
								}
								selectedCounts.setText("选中了"
										+ String.valueOf(cbList.size()) + "条");
								ListViewWaybillInfoAdapter.setDeletestate(true);
								lvWaybillInfoAdapter.notifyDataSetChanged();
								return;
							}

							listItemView = (ListViewWaybillInfoAdapter.ListItemView) view
									.getTag();
							// Opens the item's screen; billType is parsed as an int, so a
							// non-numeric value throws NumberFormatException here.
							UIHelper.showOnroadRedirect(view.getContext(),
									item.getLoadId(),
									Integer.parseInt(item.getBillType()),
									item.getBillState());

						}
					}
				});
		// 添加长按点击
		mlvWaybillInfo
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press enters delete mode without selecting the pressed row,
						// resets the select-all toggle and relabels the delete button as select
						// all.
						deleteState = true;
						layoutBottomBar.setVisibility(View.VISIBLE);
						selectAll = false;
						btnWaybillInfoDelete.setText("全选");
						ListViewWaybillInfoAdapter.setDeletestate(true);
						lvWaybillInfoAdapter.notifyDataSetChanged();
						return true;
					}
				});

		mlvWaybillInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mlvWaybillInfo.onScrollStateChanged(view, scrollState);
				// Any scroll state change hides the soft keyboard of the bill-number field.
				imm.hideSoftInputFromWindow(etBillNo.getWindowToken(), 0);
				if (lvOnroadData.isEmpty()) {
					return;
				}
				boolean scrollEnd = false;
				// The end is reached when the footer is the last visible row; any exception from
				// the lookup counts as not at the end.
				try {
					if (view.getPositionForView(lvWaybillInfo_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Loads more only when the tag is 1 (more pages). Setting 2 first keeps further
				// scroll events from starting a second load while this one runs.
				int lvDataState = StringUtils.toInt(mlvWaybillInfo.getTag());
				if (scrollEnd && lvDataState == 1) {
					mlvWaybillInfo.setTag(2);
					lvWaybillInfo_foot_more.setText(R.string.load_ing);
					lvWaybillInfo_foot_progress.setVisibility(View.VISIBLE);
					// Pages are counted from 0: after 40 rows the index is 2, the third page of
					// 20.
					int pageIndex = lvWaybillInfoSumData / 20;
					// Uses lvBillNo, the query behind the rows on screen, not text typed since.
					loadLvOnroadData(1, pageIndex,
							lvWaybillInfoHandler,
							3, lvBillNo);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mlvWaybillInfo.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		mlvWaybillInfo
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {

						// Pull refresh reloads page 0 with the current billNo, which may differ
						// from the last search.
						loadLvOnroadData(1, 0,
								lvWaybillInfoHandler,
								2, billNo);
					}
				});

		etBillNo = (EditText) this.findViewById(R.id.waybill_info_billno);
		etBillNo.addTextChangedListener(mTextWatcher);

		btnSearch = (Button) this.findViewById(R.id.waybill_info_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed; rows are cleared and the footer shows loading before the
				// request, and tag 2 blocks load more until the result arrives.
				billNo = etBillNo.getText() == null ? "" : etBillNo.getText()
						.toString().trim();

				lvOnroadData.clear();// 先清除原有数据
				lvWaybillInfoAdapter.notifyDataSetChanged();
				mlvWaybillInfo.setTag(2);
				lvWaybillInfo_foot_more.setText(R.string.load_ing);
				lvWaybillInfo_foot_progress.setVisibility(View.VISIBLE);

				loadLvOnroadData(1, 0,
						lvWaybillInfoHandler, 1,
						billNo);

			}

		});
	}

	/**
	 * listview初始化Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// Created on the main thread in onCreate, so handleMessage runs there although
		// loadLvOnroadData posts from a worker thread.
		return new Handler() {
			public void handleMessage(Message msg) {
				// what is the returned page size. Fewer than pageSize marks the list full (tag 3),
				// exactly pageSize marks more available (tag 1): with 20, a page of 7 ends paging
				// and a page of 20 lets the next scroll to the end load more.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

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
					// Tag 1 is restored so a later scroll to the end tries the load again.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(WaybillInfo.this);
				}
				// An empty adapter overrides the states above with tag 4, which also stops load
				// more.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the pull refresh with the update time and scrolls to the top;
				// action 4 ends it without a time.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
					// 如果没有新数据 - 也要更新时间
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * 处理加载到的Onroad数据
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		// Returns the page's notice. actiontype is the action from arg1, objtype the data kind
		// from arg2; only kind 3 is handled.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新增数据个数
			switch (objtype) {
			case 3:
				OnroadList nlist = (OnroadList) obj;
				if (nlist != null) {
					notice = nlist.getNotice();
				}

				lvWaybillInfoSumData = what;
				// A pull refresh counts rows whose id is not yet shown, before the list is
				// replaced: 20 returned with 18 already present gives 2. With nothing shown yet,
				// every reported row counts as new.
				if (actiontype == 2) {
					if (nlist != null && lvOnroadData.size() > 0) {
						for (Onroad onroad1 : nlist.getOnroadlist()) {
							boolean b = false;
							for (Onroad onroad2 : lvOnroadData) {
								if (onroad1.getId() == onroad2.getId()) {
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

				// Actions 1, 2 and 4 replace all rows; a null list leaves the list empty.
				lvOnroadData.clear();// 先清除原有数据
				if (nlist != null) {
					lvOnroadData.addAll(nlist.getOnroadlist());
				}

				break;
			}
			// Only a pull refresh shows a toast, with the new-row count or a no-new-data message;
			// the sound flag is used only when there is new data.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,	getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 3:
				OnroadList list = (OnroadList) obj;
				// A null page changes neither the rows nor the running count.
				if (list == null)
					break;
				notice = list.getNotice();
				// Load more adds to the running count and appends only rows whose id is not shown
				// yet, so overlapping pages don't duplicate rows.
				lvWaybillInfoSumData += what;
				if (lvOnroadData.size() > 0) {
					for (Onroad onroad1 : list.getOnroadlist()) {
						boolean b = false;
						for (Onroad onroad2 : lvOnroadData) {
							if (onroad1.getId() == onroad2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvOnroadData.add(onroad1);
					}
				} else {
					lvOnroadData.addAll(list.getOnroadlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * 线程加载Onroad数据
	 */
	private void loadLvOnroadData(final int catalog, final int pageIndex,
			final Handler handler, final int action, final String billNo) {
		// Load more keeps the previous query; every other action records this billNo as the one
		// now shown.
		if (action != 3)
			lvBillNo = billNo;
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Refresh and load more pass isRefresh true to getOnroadPushList; first loads and
				// searches pass false.
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					OnroadList onroadList = appContext.getOnroadPushList(
							pageIndex, isRefresh, billNo);
					// A null result reports 0 rows, which the handler treats as a short, final
					// page.
					msg.what = (onroadList == null ? 0 : onroadList
							.getPageSize());
					msg.obj = onroadList;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 with the exception in obj makes the handler show the error.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				msg.arg2 = 3;// 告知handler数据类型
				handler.sendMessage(msg);
			}
		}.start();
	}

	private OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.waybill_info_btn_home) {
				if (backBtnIsFinsh) {
					WaybillInfo.this.finish();

				} else {
					// The member type picks the home screen, ignoring case: 40 driver, 10 or 20
					// owner, 30 logistics; any other value, null included, finishes.
					if (user.getMemType() != null
							&& user.getMemType().equalsIgnoreCase(
									"40")) {
						UIHelper.showDriverHome(WaybillInfo.this);
					} else if (user.getMemType() != null
							&& (user.getMemType().equalsIgnoreCase(
									"10") || user
									.getMemType().equalsIgnoreCase(
											"20"))) {
						UIHelper.showOwnerHome(WaybillInfo.this);
					} else if (user.getMemType() != null
							&& user.getMemType().equalsIgnoreCase(
									"30")) {
						UIHelper.showLogisticsHome(WaybillInfo.this);
					} else {
						WaybillInfo.this.finish();
					}
				}

			}
		}
	};

	private OnClickListener deleteListener = new OnClickListener() {

		public void onClick(View v) {

			// In delete mode the button toggles between selecting every row and clearing the
			// selection; outside it, the button only enters delete mode.
			if (deleteState) {
				if (selectAll) {
					for (int i = 0; i < lvOnroadData.size(); i++) {
						Onroad item = (Onroad) lvOnroadData.get(i);
						item.setSelectState(false);
					}
					cbList.clear();
					selectAll = false;
					selectedCounts.setText("");
				} else {
					// cbList is emptied first so ids already selected aren't added twice.
					cbList.clear();
					for (int i = 0; i < lvOnroadData.size(); i++) {
						Onroad item = (Onroad) lvOnroadData.get(i);
						item.setSelectState(true);
						cbList.add(String.valueOf(item.getId()));
					}
					selectAll = true;
					selectedCounts.setText("选中了"
							+ String.valueOf(cbList.size()) + "条");
				}
				lvWaybillInfoAdapter.notifyDataSetChanged();
			} else {
				deleteState = true;
				layoutBottomBar.setVisibility(View.VISIBLE);
				btnWaybillInfoDelete.setText("全选");
				ListViewWaybillInfoAdapter.setDeletestate(true);
				lvWaybillInfoAdapter.notifyDataSetChanged();
			}

		}
	};

	private OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Asks for confirmation only when something is selected; the delete runs from the
			// confirm button.
			if (cbList.size() > 0)// 检查复选
			{
				AlertDialog dialog = new AlertDialog.Builder(
						WaybillInfo.this).create();
				dialog.setTitle("确定要删除信息吗？");
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submitDelete();

							}
						});

				dialog.setButton2("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				dialog.show();

			} else {
				UIHelper.ToastMessage(WaybillInfo.this, "没有要删除的数据！");
				return;
			}

		}
	};

	private void submitDelete() {

		// A copy, so the request and the later removal keep these ids after cbList is cleared.
		final List<String> ids = new ArrayList<String>(cbList);
		// Runs on the main thread with the result and leaves delete mode whatever the outcome.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				layoutBottomBar.setVisibility(View.GONE);
				selectedCounts.setText("");
				btnWaybillInfoDelete.setText("删除");
				deleteState = false;
				selectAll = false;
				// what 1 means success, 0 a refusal with its message in obj, -1 an exception.
				if (msg.what == 1) {

					// 倒序遍历，删除元素时不会跳过后一项
					for (int i = lvOnroadData.size() - 1; i >= 0; i--) {
						Onroad item = (Onroad) lvOnroadData.get(i);
						item.setSelectState(false);
						String pId = String.valueOf(item.getId());
						// Ids are compared as strings, the form they were stored in cbList.
						if (ids.contains(pId)) {
							lvOnroadData.remove(i);

						}

					}
					ListViewWaybillInfoAdapter.setDeletestate(false);
					lvWaybillInfoAdapter.notifyDataSetChanged();

					cbList.clear();
					UIHelper.ToastMessage(WaybillInfo.this, "删除成功！");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WaybillInfo.this, "删除失败" + msg.obj);
				} else if (msg.what == -1) {
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(WaybillInfo.this);
					else
						UIHelper.ToastMessage(WaybillInfo.this, "删除失败");
				}
				// Clears every selection mark and cbList for all outcomes, so a failed delete also
				// drops the selection.
				for (int i = 0; i < lvOnroadData.size(); i++) {
					lvOnroadData.get(i).setSelectState(false);
				}
				cbList.clear();
				ListViewWaybillInfoAdapter.setDeletestate(false);
				lvWaybillInfoAdapter.notifyDataSetChanged();

			}

		};
		// The dialog is shown only if one exists; the request runs either way.
		if (loading != null) {

			loading.setLoadText("正在处理请稍后···");
			loading.show();
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Any exception, not only AppException, reaches the handler as what -1.
					Result res = appContext.submitDeletePushOnroad(ids);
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

	private OnClickListener cancelListener = new OnClickListener() {
		public void onClick(View v) {

			// Leaves delete mode without a request, unmarking every row and emptying cbList.
			layoutBottomBar.setVisibility(View.GONE);

			selectedCounts.setText("");
			btnWaybillInfoDelete.setText("删除");
			deleteState = false;
			for (int i = 0; i < lvOnroadData.size(); i++) {
				Onroad item = (Onroad) lvOnroadData.get(i);
				item.setSelectState(false);

			}
			cbList.clear();
			ListViewWaybillInfoAdapter.setDeletestate(false);

			lvWaybillInfoAdapter.notifyDataSetChanged();

		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Stored untrimmed; refresh reuses whatever billNo holds at that time.
			billNo = etBillNo.getText() == null ? "" : etBillNo.getText()
					.toString();

		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		public void afterTextChanged(Editable arg0) {

		}
	};

	/**
	 * Back is handled here. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true, so the default back action never runs; the routing matches the
		// home button.
		boolean falg = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (backBtnIsFinsh) {
				WaybillInfo.this.finish();

			} else {
				if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase(
								"40")) {
					UIHelper.showDriverHome(WaybillInfo.this);
				} else if (user.getMemType() != null
						&& (user.getMemType().equalsIgnoreCase(
								"10") || user.getMemType()
								.equalsIgnoreCase("20"))) {
					UIHelper.showOwnerHome(WaybillInfo.this);
				} else if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase(
								"30")) {
					UIHelper.showLogisticsHome(WaybillInfo.this);
				} else {
					WaybillInfo.this.finish();
				}

			}

		} else {
			falg = super.onKeyDown(keyCode, event);
		}

		return falg;
	}

}
