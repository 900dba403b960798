/*
 * Shows the user's waybills in a pull-to-refresh list with two catalogs, page-by-page loading and
 * multi-select deletion. It also turns a picked or captured photo into a compressed file that it
 * hands to OnroadInfoAdd. Each network call runs on a new worker thread and reports back through a
 * Handler, so only UI-thread code changes lvOnroadData and the views. The list's tag holds a load
 * state shared by the scroll listener and getLvHandler: 1 for more to load, 2 for loading, 3 for
 * all loaded, 4 for empty. onCreate must build the list view before initFrameListViewData, because
 * getLvHandler captures the list, adapter and footer views when it is called.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewOnroadAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Onroad;
import com.raldevio.epz.bean.OnroadList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.MediaUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的运单
 */
public class OnroadInfo extends BaseActivity {

	private AppContext appContext;
	/**
	 * Set from the launching intent's "backBtnIsFinsh" extra. When true, both the header back
	 * button and the Back key simply finish instead of routing to a home screen by member type.
	 */
	private boolean backBtnIsFinsh;
	/**
	 * Created only in onActivityResult, so the null checks in submitDelete and in the upload
	 * handler matter: before any image result, deletion runs without a progress dialog.
	 */
	private LoadingDialog loading;
	private User user;
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private ProgressBar mHeadProgress;
	// 1、底部操作
	private LinearLayout layoutBottomBar;
	private TextView selectedCounts;
	private Button btnSubmit;
	private Button btnCancel;
	private Button btnBack;
	private PopupWindow mPopupWindow;
	private View contentView;
	private Button btnOnroadInfoTipAdd;
	private Button btnOnroadInfoTipDelete;
	private Button btntruckDelete;
	private Dialog deleteDialog;
	// 2、运单列表
	private Handler lvOnroadHandler;
	/**
	 * Running count of rows received for the current catalog. Initial load, refresh and catalog
	 * switch reset it to the page count, and each scroll load adds to it. Divided by 20 it gives
	 * the next page index, e.g. 40 received gives page 2.
	 */
	private int lvOnroadSumData;
	/**
	 * Backing list shared with lvOnroadAdapter. It is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same instance.
	 */
	private List<Onroad> lvOnroadData = new ArrayList<Onroad>();
	private PullToRefreshListView lvOnroad;
	private ListViewOnroadAdapter lvOnroadAdapter;
	private View lvOnroad_footer;
	private TextView lvOnroad_foot_more;
	private ProgressBar lvOnroad_foot_progress;
	/**
	 * Catalog 1 or 2, matching the two frame buttons. Worker threads compare their catalog with it
	 * before posting, so results for a catalog the user has left are dropped.
	 */
	private int curOnroadCatalog = 1;
	private Button framebtn_Onroad_private;
	private Button framebtn_Onroad_public;
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Waybill id chosen in showOnroadDialog and read later by updateCurrentLocation's worker
	 * thread.
	 */
	private int gonroadId;
	private File imgFile;
	/**
	 * Absolute path of the full-size image. startActionCamera sets it before the camera starts, or
	 * onActivityResult resolves it from the picked URI; it is the source for the upload copy.
	 */
	private String theLarge;
	/**
	 * Path of the compressed upload image, passed to OnroadInfoAdd as the "imagePath" extra.
	 */
	private String theThumbnail;
	private int activityCamerType = 0;
	/**
	 * Ids of the waybills ticked for deletion, as strings, in tap order. They are sent to
	 * submitDeleteOnroadInfo and matched against String.valueOf(getId()) when rows are removed.
	 */
	private List<String> cbList = new ArrayList<String>();
	/**
	 * True while the list is in selection mode; item taps then toggle selection instead of opening
	 * details.
	 */
	private boolean deleteState = false;
	private boolean selectAll = false;
	private Handler mhandler;
	// 运单删除
	Handler mHandler;
	// 拍照上传的文件路径
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/epz/Portrait/";
	private static final int CROP = 400;

	// 弹出窗口
	private void showPopwindow(View parent) {
		// The popup is created once and reused, sized from the display: on a 1080 by 1920 screen
		// it is 540 wide and 320 high.
		if (mPopupWindow == null) {
			// 实例一个popupwindow 对象，宽为屏幕一半，高为屏幕六分之一
			mPopupWindow = new PopupWindow(contentView, getWindowManager()
					.getDefaultDisplay().getWidth() / 2, getWindowManager()
					.getDefaultDisplay().getHeight() / 6);
		}
		// A background must be set for the popup to be dismissed by touches outside it and by the
		// Back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置触摸外部消失
		mPopupWindow.setFocusable(true);
		// Horizontal offset from the anchor, the header title: on a 1080-pixel-wide screen the
		// popup drops 530 pixels to the right of it and 5 below it.
		int xPos = getWindowManager().getDefaultDisplay().getWidth() / 2;
		mPopupWindow.showAsDropDown(parent, xPos - 10, 5);
	}

	private void initPopMenu() {
		// Inflates the popup's content view, which showPopwindow wraps when the more button is
		// tapped.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.onroad_info_tip, null);

		btnOnroadInfoTipAdd = (Button) contentView
				.findViewById(R.id.onroad_info_tip_add);
		btnOnroadInfoTipDelete = (Button) contentView
				.findViewById(R.id.onroad_info_tip_delete);

		// Add asks for an album or camera source; the chosen image reaches onActivityResult, which
		// then opens OnroadInfoAdd.
		btnOnroadInfoTipAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CharSequence[] items = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera) };
				imageChooseItemAdd(items);
			}
		});
		btnOnroadInfoTipDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Enters selection mode: shows the bottom bar with a zero count and switches the
				// adapter into delete display through its static flag, then redraws.
				deleteState = true;
				layoutBottomBar.setVisibility(View.VISIBLE);
				selectAll = false;
				selectedCounts.setText("选中了0条");
				ListViewOnroadAdapter.setDeletestate(true);
				lvOnroadAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
			}
		});
	}

	// 运单删除
	private View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The confirmation dialog appears only when at least one waybill is ticked; an empty
			// selection just shows a toast.
			if (cbList.size() > 0) {
				AlertDialog dialog = new AlertDialog.Builder(OnroadInfo.this)
						.create();
				dialog.setTitle("确定要删除信息吗？");
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// submitDelete sends cbList as it stands, so the list must still hold the
						// selection when this runs.
						submitDelete();
					}
				});
				dialog.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else
				UIHelper.ToastMessage(OnroadInfo.this, "没有要删除的数据！");
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			layoutBottomBar.setVisibility(View.GONE);
			selectedCounts.setText("");
			deleteState = false;
			// Clearing both the per-row selectState and cbList keeps the two in step, so
			// re-entering selection mode starts with nothing ticked.
			for (int i = 0; i < lvOnroadData.size(); i++) {
				Onroad onroad = lvOnroadData.get(i);
				onroad.setSelectState(false);
			}
			cbList.clear();
			ListViewOnroadAdapter.setDeletestate(false);
			lvOnroadAdapter.notifyDataSetChanged();
		}
	};

	// 运单删除
	private void submitDelete() {
		// A new handler is made for each deletion and stored in the field before the worker
		// starts, because the worker posts its result through mHandler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				layoutBottomBar.setVisibility(View.GONE);
				selectedCounts.setText("");
				deleteState = false;
				selectAll = false;
				if (msg.what == 1) {
					// Walks backward so removing index i does not shift rows still to be visited.
					// With ids 5, 7, 9 and cbList holding "7", index 2 stays, index 1 is removed
					// and index 0 stays.
					for (int i = lvOnroadData.size() - 1; i >= 0; i--) {
						Onroad onroad = lvOnroadData.get(i);
						onroad.setSelectState(false);
						String pId = String.valueOf(onroad.getId());
						if (cbList.contains(pId))
							lvOnroadData.remove(i);
					}
					ListViewOnroadAdapter.setDeletestate(false);
					lvOnroadAdapter.notifyDataSetChanged();
					cbList.clear();
					UIHelper.ToastMessage(OnroadInfo.this, "删除成功！");
				} else if (msg.what == 0) {
					// what 0 carries the server's error text; -1 carries the exception raised by
					// the request.
					UIHelper.ToastMessage(OnroadInfo.this, "删除失败" + msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(OnroadInfo.this);
				}
				// Runs for every outcome, so selection mode is left and all ticks are cleared even
				// when deletion failed.
				for (Onroad onroad : lvOnroadData)
					onroad.setSelectState(false);
				cbList.clear();
				ListViewOnroadAdapter.setDeletestate(false);
				lvOnroadAdapter.notifyDataSetChanged();
			}
		};
		if (loading != null) {
			loading.setLoadText("正在处理请稍后···");
			loading.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread. The result's OK() chooses between a what 1 message
					// carrying the Result and a what 0 message carrying its error text.
					Result res = appContext.submitDeleteOnroadInfo(cbList);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onroad_info);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		Intent intent = getIntent();
		backBtnIsFinsh = intent.getBooleanExtra("backBtnIsFinsh", false);
		// 初始化控件
		initHeadView();
		initFrameButton();
		// initOnroadListView must create the list, adapter and footer before initFrameListViewData
		// builds the handler that captures them.
		initOnroadListView();
		initFrameListViewData();
		initPopMenu();
	}

	private void initHeadView() {
		mHeadLogo = (ImageView) this.findViewById(R.id.car_detail_home);
		mHeadTitle = (TextView) this.findViewById(R.id.car_detail_head_title);
		mHeadProgress = (ProgressBar) this
				.findViewById(R.id.car_detail_head_progress);
		btnBack = (Button) findViewById(R.id.car_detail_back);
		// The header's truck_delete button is reused as a more button: its text is cleared, the
		// more icon is set, and a tap opens the popup under the title.
		btntruckDelete = (Button) findViewById(R.id.truck_delete);
		btntruckDelete.setText("");
		btntruckDelete.setBackgroundResource(R.drawable.top_more);
		btntruckDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showPopwindow(mHeadTitle);
			}
		});
		mHeadTitle.setText("我的运单");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Member type picks the home screen, compared case-insensitively. 40 goes to the
				// driver home, 10 or 20 to the owner home, and 30 to the logistics home; any other
				// or null type just finishes.
				if (backBtnIsFinsh) {
					finish();
				} else if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase("40")) {
					UIHelper.showDriverHome(OnroadInfo.this);
				} else if (user.getMemType() != null
						&& (user.getMemType().equalsIgnoreCase("10") || user
								.getMemType().equalsIgnoreCase("20"))) {
					UIHelper.showOwnerHome(OnroadInfo.this);
				} else if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase("30")) {
					UIHelper.showLogisticsHome(OnroadInfo.this);
				} else {
					finish();
				}
			}
		});
		// 1、底部操作
		layoutBottomBar = (LinearLayout) findViewById(R.id.onroad_info_bottom_bar);
		selectedCounts = (TextView) findViewById(R.id.onroad_info_selected_count);
		btnSubmit = (Button) findViewById(R.id.onroad_info_btn_submit);
		btnSubmit.setOnClickListener(submitListener);
		btnCancel = (Button) findViewById(R.id.onroad_info_btn_cancel);
		btnCancel.setOnClickListener(cancelListener);

	}

	// 初始化列表数据
	private void initFrameListViewData() {
		// 初始化运单列表控件和相关数据
		lvOnroadHandler = this.getLvHandler(lvOnroad, lvOnroadAdapter,
				lvOnroad_foot_more, lvOnroad_foot_progress, 20);
		// Loads catalog 1, page 0, as action 1 (initial load), and only when no rows are present
		// yet. The page size 20 given to getLvHandler must agree with the 20 the scroll listener
		// divides by.
		if (lvOnroadData.isEmpty()) {
			loadLvOnroadData(1, 0, lvOnroadHandler, 1);
		}
	}

	private void initFrameButton() {
		framebtn_Onroad_private = ((Button) findViewById(R.id.frame_btn_onroad_private));
		framebtn_Onroad_public = ((Button) findViewById(R.id.frame_btn_onroad_public));
		// Catalog 1 starts selected, matching the initial curOnroadCatalog, so its button starts
		// disabled.
		framebtn_Onroad_private.setEnabled(false);
		framebtn_Onroad_private.setOnClickListener(frameOnroadBtnClick(
				framebtn_Onroad_private, 1));
		framebtn_Onroad_public.setOnClickListener(frameOnroadBtnClick(
				framebtn_Onroad_public, 2));
	}

	// 监听运单按钮点击
	private View.OnClickListener frameOnroadBtnClick(final Button btn,
			final int catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Without login, an empty visible list gets the empty-footer text and a hidden
				// spinner, and the login dialog opens; nothing is loaded.
				if (!appContext.isLogin()) {
					if (lvOnroad.getVisibility() == View.VISIBLE
							&& lvOnroadData.isEmpty()) {
						lvOnroad_foot_more
								.setText(R.string.onroad_load_empty);
						lvOnroad_foot_progress.setVisibility(View.GONE);
					}
					UIHelper.showLoginDialog(OnroadInfo.this);
				} else {

					// The pressed button is disabled and the other enabled, so the disabled button
					// marks the current catalog and cannot be tapped to reload it.
					if (btn == framebtn_Onroad_private) {
						framebtn_Onroad_private.setEnabled(false);
					} else {
						framebtn_Onroad_private.setEnabled(true);
					}

					if (btn == framebtn_Onroad_public) {
						framebtn_Onroad_public.setEnabled(false);
					} else {
						framebtn_Onroad_public.setEnabled(true);
					}

					// Set before loading so the worker's catalog check accepts this result. Action
					// 4 replaces the rows and scrolls back to the top.
					curOnroadCatalog = catalog;
					// 4：切换分类
					loadLvOnroadData(curOnroadCatalog, 0, lvOnroadHandler, 4);
				}
			}
		};
	}

	// 初始化运单列表
	private void initOnroadListView() {
		lvOnroadAdapter = new ListViewOnroadAdapter(this, lvOnroadData,
				R.layout.onroad_listitem);
		lvOnroad_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvOnroad_foot_more = (TextView) lvOnroad_footer
				.findViewById(R.id.listview_foot_more);
		lvOnroad_foot_progress = (ProgressBar) lvOnroad_footer
				.findViewById(R.id.listview_foot_progress);
		lvOnroad = (PullToRefreshListView) findViewById(R.id.frame_listview_onroad);
		lvOnroad.addFooterView(lvOnroad_footer);// 添加底部视图 必须在setAdapter前
		lvOnroad.setAdapter(lvOnroadAdapter);
		lvOnroad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvOnroad_footer)
					return;

				// Position 0 is the pull-to-refresh header, so the data index is position - 1.
				// Waybills with bill type "1" cannot be ticked. Others toggle between selected and
				// unselected, with selectState, cbList and the counter text kept in step; ticking
				// two rows shows a count of 2.
				if (deleteState) {
					Onroad onroad = lvOnroadData.get(position - 1);
					if (onroad != null) {
						if (onroad.getBillType().equals("1"))
							UIHelper.ToastMessage(OnroadInfo.this, "系统单据不能删除！");
						else {
							if (onroad.getSelectState() != null
									&& onroad.getSelectState() == true) {
								onroad.setSelectState(false);
								cbList.remove(String.valueOf(onroad.getId()));
							} else {
								onroad.setSelectState(true);
								cbList.add(String.valueOf(onroad.getId()));
							}
							selectedCounts
									.setText("选中了"
											+ String.valueOf(cbList.size())
											+ "条");
							ListViewOnroadAdapter.setDeletestate(true);
							lvOnroadAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 点击列表项进入详情界面
					Onroad onroad = null;
					// In normal mode the row's Onroad is read from the tag of the row view or of
					// its title TextView rather than by position. A missing tag ends the click,
					// and the bill type string is parsed as an int for the redirect.
					if (view instanceof TextView) {
						onroad = (Onroad) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.onroad_listitem_title);
						onroad = (Onroad) tv.getTag();
					}
					if (onroad == null)
						return;
					UIHelper.showOnroadRedirect(view.getContext(),
							onroad.getId(), Integer.parseInt(onroad
									.getBillType()), onroad.getBillState());
				}
			}
		});

		// 设置项长按事件
		lvOnroad.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvOnroad_footer)
					return false;

				// A long press finds the waybill the same way as a click and opens the goods-owner
				// notice for its send lot. Returning true consumes the press, so no click follows.
				Onroad onroad = null;
				if (view instanceof TextView) {
					onroad = (Onroad) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.onroad_listitem_title);
					onroad = (Onroad) tv.getTag();
				}
				if (onroad == null)
					return false;

				// 查看货主通知内容
				UIHelper.showNoticeGoodsOwner(OnroadInfo.this,
						onroad.getSendLot(), "");

				return true;
			}
		});

		lvOnroad.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own state, even when there
				// are no rows.
				lvOnroad.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvOnroadData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when its position equals the last visible
					// position. getPositionForView can throw for a view that is not attached, and
					// that case is read as not at the end.
					if (view.getPositionForView(lvOnroad_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvOnroad.getTag());
				// 1：可加载更多；2：加载中
				if (scrollEnd && lvDataState == 1) {
					// Tag 2 marks a load in progress, so further scroll events do not request the
					// same page again until the handler sets a new state.
					lvOnroad.setTag(Integer.valueOf(2));
					lvOnroad_foot_more.setText(R.string.load_ing);
					lvOnroad_foot_progress.setVisibility(View.VISIBLE);
					// After two full pages lvOnroadSumData is 40, so page 2 is requested next.
					int pageIndex = lvOnroadSumData / 20;
					// 3：滚动加载
					loadLvOnroadData(curOnroadCatalog, pageIndex,
							lvOnroadHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwarded so the pull-to-refresh header can follow the first visible item.
				lvOnroad.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvOnroad.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pull-down reloads page 0 of the current catalog as action 2, which counts new rows
			// and shows a toast.
			public void onRefresh() {
				// 2：下拉刷新
				loadLvOnroadData(curOnroadCatalog, 0, lvOnroadHandler, 2);
			}
		});
	}

	// 线程加载运单数据
	private void loadLvOnroadData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Actions 2 and 3 pass true to getOnroadList; actions 1 and 4 pass false.
				boolean isRefresh = false;
				// 下拉刷新或滚动加载时强制从服务器读取
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					OnroadList list = appContext.getOnroadList(catalog,
							pageIndex, isRefresh);
					// what carries the count from getPageSize(), which getLvHandler compares with
					// the page size. -1 marks a failure, with the exception in obj.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前动作为下拉刷新还是滚动读取
				msg.arg2 = 3;// 告知handler要更新的数据类型：运单
				// If the user switched catalog while this ran, the result is dropped, and the new
				// catalog's own load fills the list.
				if (curOnroadCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	// 监听运单
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// For what at or above 0, fewer than 20 rows sets tag 3 and the all-loaded footer,
				// and exactly 20 sets tag 1 and load-more; a larger count changes neither. An
				// error resets tag 1 so scrolling can retry.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// 列表状态：1 可加载更多；3 已全部加载；4 无数据
					if (msg.what < pageSize) {
						lv.setTag(Integer.valueOf(3));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(Integer.valueOf(1));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(Integer.valueOf(1));
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(OnroadInfo.this);
				}
				// Checked after every message, so an empty adapter always ends in tag 4 with the
				// empty text, overriding the states set above.
				if (adapter.getCount() == 0) {
					lv.setTag(Integer.valueOf(4));
					more.setText(R.string.onroad_load_empty);
				}
				// Only actions 2 and 4 close the pull-to-refresh header, action 2 with a
				// last-updated time; scroll loads keep the current position.
				progress.setVisibility(ProgressBar.GONE);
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

	// 处理运单列表数据
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Only objtype 3 is handled; any other type leaves the rows alone and returns null.
		Notice notice = null;
		switch (actiontype) {
		case 1:// 初始化
		case 2:// 下拉刷新
		case 4:// 切换分类
			// For a refresh, newdata counts incoming ids that are absent from the current rows
			// before those rows are replaced. Old ids 1, 2, 3 and incoming 0, 1, 2 give 1. With no
			// current rows the page count is used.
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 3:// 运单
				OnroadList onroadlist = (OnroadList) obj;
				notice = onroadlist.getNotice();
				// 处理listview数据
				lvOnroadSumData = what;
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
				lvOnroadData.clear();// 先清除原有数据
				lvOnroadData.addAll(onroadlist.getOnroadlist());
				break;
			}
			// Only a refresh shows a toast: the new-row count, using the app's sound setting, or a
			// silent no-new-data message.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:// 滚动加载
			switch (objtype) {
			case 3:// 运单
				OnroadList olist = (OnroadList) obj;
				notice = olist.getNotice();
				// 处理listview数据
				lvOnroadSumData += what;
				// Rows whose id is already listed are skipped, so a row that appears on two
				// fetched pages is shown once.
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

	private void showOnroadDialog(Activity context, String title,
			String Content, final Context vContext, final int onroadId,
			final int billType, final String billStatus) {
		// The choices come from R.array.app_onroad_items by index. 0 opens details; 1 stores
		// onroadId in gonroadId and posts the current location; 2 stores it and opens the image
		// source chooser.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.btn_star);
		builder.setTitle(context.getString(R.string.select));
		builder.setItems(R.array.app_onroad_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				switch (arg1) {
				case 0:// 查询详情
					UIHelper.showOnroadRedirect(vContext, onroadId, billType,
							billStatus);
					break;
				case 1:// 更新位置
					gonroadId = onroadId;
					updateCurrentLocation();
					break;
				case 2:// 更新图片
					activityCamerType = 0;
					CharSequence[] items = {
							getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					imageChooseItem(items);
					gonroadId = onroadId;
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 上传新照片
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Storage must be mounted and the save directory must exist; otherwise only a toast
		// appears. Item 0 opens the gallery and item 1 opens the camera.
		AlertDialog imageDialog = new AlertDialog.Builder(OnroadInfo.this)
				.setTitle("上传图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可以用，可用进行存储
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						} else {
							UIHelper.ToastMessage(OnroadInfo.this,
									"无法保存上传的图片，请检查SD卡是否挂载");
							return;
						}
						// One timestamp names both files: epz_<timestamp>.jpg for the original and
						// epz_crop_<timestamp>.jpg for the crop path kept in protraitPath.
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date());
						String origFileName = "epz_" + timeStamp + ".jpg";// 照片命名
						String cropFileName = "epz_crop_" + timeStamp + ".jpg";// 裁剪头像命名

						protraitPath = FILE_SAVEPATH + cropFileName;
						protraitFile = new File(protraitPath);

						origUri = Uri.fromFile(new File(FILE_SAVEPATH,
								origFileName));
						cropUri = Uri.fromFile(protraitFile);

						if (item == 0) {
							startActionPickCrop(cropUri);// 从相册选图
						} else if (item == 1) {
							startActionCamera(origUri);// 相机拍照
						}
					}
				}).create();
		imageDialog.show();
	}

	public void imageChooseItemAdd(CharSequence[] items) {
		// Same flow as imageChooseItem; reached from the popup's add button.
		AlertDialog imageDialog = new AlertDialog.Builder(OnroadInfo.this)
				.setTitle("上传图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可以用，可用进行存储
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						} else {
							UIHelper.ToastMessage(OnroadInfo.this,
									"无法保存上传的图片，请检查SD卡是否挂载");
							return;
						}
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date());
						String origFileName = "epz_" + timeStamp + ".jpg";// 照片命名
						String cropFileName = "epz_crop_" + timeStamp + ".jpg";// 裁剪头像命名

						protraitPath = FILE_SAVEPATH + cropFileName;
						protraitFile = new File(protraitPath);

						origUri = Uri.fromFile(new File(FILE_SAVEPATH,
								origFileName));
						cropUri = Uri.fromFile(protraitFile);

						if (item == 0) {
							startActionPickCrop(cropUri);// 从相册选图
						} else if (item == 1) {
							startActionCamera(origUri);// 相机拍照
						}
					}
				}).create();
		imageDialog.show();
	}

	/** 相机拍照 */
	private void startActionCamera(Uri output) {
		// savePath stays empty unless storage is mounted, and the isEmpty check turns that into a
		// toast and an early return.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = FILE_SAVEPATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath)) {
			UIHelper.ToastMessage(OnroadInfo.this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "epz_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);

		// Kept in a field because the camera writes to this path and onActivityResult reads it
		// back; request code 4 routes the result there.
		theLarge = savePath + fileName;// 该照片的绝对路径

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 4：拍照返回
		startActivityForResult(intent, 4);
	}

	/** 从相册选择图片 */
	private void startActionPickCrop(Uri output) {
		// Request code 3 sends the picked image's URI to onActivityResult, where it is resolved to
		// a file path.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 3：相册选图返回
		startActivityForResult(i, 3);
	}

	private void updateCurrentLocation() {
		// On what 1 the handler toasts the server's message; a null result is ignored.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(OnroadInfo.this,
							res.getErrorMessage());
					res.OK();
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(OnroadInfo.this);
				}
			}
		};
		new Thread() {
			public void run() {
				// While no longitude is known, nothing is sent and no message is posted.
				if (appContext.getLongitude() != null) {
					Message msg = new Message();
					try {
						AppContext ac = (AppContext) getApplication();
						// Sends gonroadId with the application's current longitude, latitude and
						// address.
						Result res = ac.updateCurrentLocation(null,
								gonroadId, appContext.getLongitude(),
								appContext.getLatitude(),
								appContext.getAddrStr());

						if (res != null) {
							res.OK();
						}

						msg.what = 1;
						msg.obj = res;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same routing as the header back button in initHeadView, so both ways out lead to the
		// same screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backBtnIsFinsh) {
				finish();
			} else if (user.getMemType() != null
					&& user.getMemType().equalsIgnoreCase("40")) {
				UIHelper.showDriverHome(this);
			} else if (user.getMemType() != null
					&& (user.getMemType().equalsIgnoreCase("10") || user
							.getMemType().equalsIgnoreCase("20"))) {
				UIHelper.showOwnerHome(this);
			} else if (user.getMemType() != null
					&& user.getMemType().equalsIgnoreCase("30")) {
				UIHelper.showLogisticsHome(this);
			} else {
				finish();
			}
			return true;
		}
		// Back is reported as handled, so the default back behaviour never runs. Back is
		// routed by member type above; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads catalog 1, page 0, as an initial load; the worker posts the result only while
		// catalog 1 is the current catalog.
		loadLvOnroadData(1, 0, lvOnroadHandler, 1);
	}

	/**
	 * 上传
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cancelled or failed pick and capture results end here, before the progress dialog is
		// shown.
		if (resultCode != RESULT_OK)
			return;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message dismisses the dialog. what 1 opens OnroadInfoAdd with the image
				// path; what 0, for an unreadable or non-image input, only dismisses.
				if (loading != null)
					loading.dismiss();
				if (msg.what == 1 && msg.obj != null) {
					String path = msg.obj.toString();
					Intent intent = new Intent();
					intent.setClass(OnroadInfo.this, OnroadInfoAdd.class);
					intent.putExtra("imagePath", path);
					startActivity(intent);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(OnroadInfo.this);
				}
			}
		};

		// A new LoadingDialog replaces any earlier one, and submitDelete reuses it afterwards.
		loading = new LoadingDialog(this);
		loading.setLoadText("正在上传图片···");
		loading.show();
		// 后台处理选中或拍摄的图片
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (requestCode == 3) { // 发送本地图片
					if (data == null) {
						handler.sendEmptyMessage(0);
						return;
					}

					Uri thisUri = data.getData();

					// Tries a non-standard URI first; an empty result means a standard content
					// URI, which ImageUtils.getAbsoluteImagePath resolves.
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);

					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(
								OnroadInfo.this, thisUri);
					} else {
						theLarge = thePath;
					}
					// Files whose format is not classed as a photo are rejected. The toast must
					// run on the UI thread because this code runs on a worker.
					if (!"photo"
							.equals(MediaUtils.getContentType(FileUtils
									.getFileFormat(theLarge)))) {
						// 提示需在主线程中显示
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(OnroadInfo.this,
										getString(R.string.choose_image),
										Toast.LENGTH_SHORT).show();
							}
						});
						handler.sendEmptyMessage(0);
						return;
					}
					// 系统版本支持时优先读取系统缩略图
					if (AppContext.isMethodsCompat(7)) {
						String imgName = FileUtils.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(
								OnroadInfo.this, imgName,
								MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
					}
				}
				// 拍照获取图片
				else if (requestCode == 4) {
					if (!StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
					}
				}
				// The bitmap only decides whether the image could be read; the upload file is
				// built from theLarge below. Any other request code also leaves it null.
				if (bitmap == null)
					handler.sendEmptyMessage(0);
				if (bitmap != null) {
					String savePath = FILE_SAVEPATH;
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					String largeFileName = "epz_" + timeStamp + ".jpg";
					String largeFilePath = savePath + largeFileName;
					// 判断是否已存在缩略图
					if (largeFileName.startsWith("epz_")
							&& new File(largeFilePath).exists()) {
						// 存在的话就不再压缩图
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// Otherwise the upload copy gets a second prefix: for timestamp T,
						// epz_T.jpg becomes epz_epz_T.jpg. It is created from theLarge unless it
						// already exists, and a failure posts what 0.
						String thumbFileName = "epz_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						protraitPath = theThumbnail;
						File temp = new File(theThumbnail);
						if (temp.exists()) {
							imgFile = new File(theThumbnail);
						} else {
							// 生成上传的800宽度的图片
							try {
								ImageUtils.createImageThumbnail(
										OnroadInfo.this, theLarge, theThumbnail,
										800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
								return;
							}
						}
					}
					// 把图片路径交给界面，进入添加页面
					Message msg = new Message();
					try {
						msg.what = 1;
						// theThumbnail goes to the handler, which starts OnroadInfoAdd;
						// protraitFile keeps the same file.
						msg.obj = theThumbnail;
						protraitFile = imgFile;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
}
