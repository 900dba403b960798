/*
 * Shows one publisher's profile header and a paged, pull-to-refresh list of that publisher's
 * goods, truck and line entries. onCreate reads publishMemberId, builds the views, then requests
 * page 0. Each load runs on a background thread and posts a Message to a main-thread Handler: what
 * is the item count or -1, and arg1 is the action (1 initial, 2 refresh, 3 scroll-more). The
 * Handler merges rows through handleLvData, fills the header and truck photos on the first
 * successful response only, and stores the list state in the ListView tag (1 more, 2 loading, 3
 * full, 4 empty).
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.raldevio.epz.adapter.ListViewLiveActionTruckSourceAdapter;
import com.raldevio.epz.bean.EpzBitmap;
import com.raldevio.epz.bean.LiveActionTruckSource;
import com.raldevio.epz.bean.LiveActionTruckSourceList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.BitmapManager;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.CircleImageView;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveActionTruckSourceDetailActivity extends BaseActivity {

	private AppContext appContext;
	private User user;
	private TextView headerTitle;
	private Button mHeadBack;
	private CircleImageView ivUserphoto;
	private TextView tvusername;
	private ImageView ivRealname;
	private TextView tvSignin;
	private TextView tvDetailInfo;
	private LinearLayout llAddr;
	private TextView tvAddr;

	private PullToRefreshListView lvLiveActionTruckSource;
	private ListViewLiveActionTruckSourceAdapter lvLiveActionTruckSourceAdapter;
	/**
	 * Backing list shared with the adapter; it is changed only in handleLvData on the main thread,
	 * and the Handler then calls notifyDataSetChanged.
	 */
	private List<LiveActionTruckSource> lvLiveActionTruckSourceData = new ArrayList<LiveActionTruckSource>();
	private Handler lvLiveActionTruckSourceHandler;
	private View lvLiveActionTruckSource_footer;
	private TextView lvLiveActionTruckSource_foot_more;
	private ProgressBar lvLiveActionTruckSource_foot_progress;
	/**
	 * Running item count used to work out the next page index. Actions 1 and 2 reset it to the
	 * returned count, and action 3 adds to it.
	 */
	private int lvLiveActionTruckSourceSumData;

	private String chatId;

	private String chatName;

	private String publishMemberId;

	private BitmapManager bitmapManager;

	/**
	 * Stays 0 until the first successful response, so addContent and addbitmap run once; later
	 * refreshes do not repeat the header or append duplicate photo rows.
	 */
	private int requestCount = 0;

	private LinearLayout gridview_container;

	private String txtAuthorMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_action_truck_source_detail);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		publishMemberId = this.getIntent().getStringExtra("publishMemberId");
		bitmapManager = new BitmapManager();
		// initView must run first, because the Handler built next captures the list, adapter and
		// footer views and would capture nulls otherwise.
		initView();
		initFrameListViewData();
	}

	/**
	 * Builds the shared Handler with a page size of 20, then starts the first load of page 0 as
	 * action 1.
	 */
	private void initFrameListViewData() {
		// 每页20条，动作1为初始化加载
		lvLiveActionTruckSourceHandler = this.getLvHandler(
				lvLiveActionTruckSource, lvLiveActionTruckSourceAdapter,
				lvLiveActionTruckSource_foot_more,
				lvLiveActionTruckSource_foot_progress,
				20);
		this.loadLvLiveActionTruckSourceData(
				0,
				lvLiveActionTruckSourceHandler,
				1);
	}

	private void initView() {
		headerTitle = (TextView) this
				.findViewById(R.id.publish_truck_header_title);
		headerTitle.setText("详情");

		mHeadBack = (Button) this.findViewById(R.id.publish_truck_header_back);
		mHeadBack.setOnClickListener(UIHelper.finish(this));

		ivUserphoto = (CircleImageView) this
				.findViewById(R.id.live_action_truck_source_detail_userphoto);
		tvusername = (TextView) this
				.findViewById(R.id.live_action_truck_source_detail_username);

		ivRealname = (ImageView) this
				.findViewById(R.id.live_action_truck_source_detail_realname);
		tvSignin = (TextView) this
				.findViewById(R.id.live_action_truck_source_detail_signin);

		tvDetailInfo = (TextView) this
				.findViewById(R.id.live_action_truck_source_detail_info);

		llAddr = (LinearLayout) this
				.findViewById(R.id.live_action_truck_source_detail_addr_ll);
		tvAddr = (TextView) this
				.findViewById(R.id.live_action_truck_source_detail_addr);

		lvLiveActionTruckSourceAdapter = new ListViewLiveActionTruckSourceAdapter(
				this, lvLiveActionTruckSourceData,
				R.layout.live_action_truck_source_detail_item);

		lvLiveActionTruckSource_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvLiveActionTruckSource_foot_more = (TextView) lvLiveActionTruckSource_footer
				.findViewById(R.id.listview_foot_more);
		lvLiveActionTruckSource_foot_progress = (ProgressBar) lvLiveActionTruckSource_footer
				.findViewById(R.id.listview_foot_progress);
		lvLiveActionTruckSource = (PullToRefreshListView) findViewById(R.id.liveAction_truckSource_detail_listView);
		// The footer is added before setAdapter, which older Android ListView versions require.
		lvLiveActionTruckSource.addFooterView(lvLiveActionTruckSource_footer);
		lvLiveActionTruckSource.setAdapter(lvLiveActionTruckSourceAdapter);

		lvLiveActionTruckSource
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0
								|| view == lvLiveActionTruckSource_footer)
							return;
						LiveActionTruckSource liveActionTruckSource = null;
						// 判断是否是TextView
						if (view instanceof TextView) {
							liveActionTruckSource = (LiveActionTruckSource) view
									.getTag();
						} else {
							TextView liveActionTruckSourceDepartureTextView = (TextView) view
									.findViewById(R.id.liveAction_truckSource_detail_listView_departure);
							liveActionTruckSource = (LiveActionTruckSource) liveActionTruckSourceDepartureTextView
									.getTag();
						}
						if (liveActionTruckSource == null)
							return;

						// 跳转到货源/车源/专线详情
						int objId = liveActionTruckSource.getObjid();
						int type = liveActionTruckSource.getType();
						// Type 1, 2 and 3 map to a catalog name; any other type still opens the
						// detail with an empty catalog name.
						String catalogType = "";
						if (type == 1) {
							catalogType = "goodssource";
						} else if (type == 2) {
							catalogType = "carsource";
						} else if (type == 3) {
							catalogType = "linesource";
						}
						UIHelper.showSearchDetail(
								LiveActionTruckSourceDetailActivity.this,
								objId, catalogType);
					}
				});

		lvLiveActionTruckSource
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Forwarded so the pull-to-refresh widget still tracks scrolling for its
						// own gesture.
						lvLiveActionTruckSource.onScrollStateChanged(view,
								scrollState);

						if (lvLiveActionTruckSourceData.isEmpty())
							return;

						boolean scrollEnd = false;
						try {
							// The list counts as scrolled to the end when the footer is the last
							// visible row; if the position lookup throws, no load is started.
							if (view.getPositionForView(lvLiveActionTruckSource_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}

						// 列表状态：1可加载更多，2加载中
						int lvDataState = StringUtils
								.toInt(lvLiveActionTruckSource.getTag());
						if (scrollEnd
								&& lvDataState == 1) {
							lvLiveActionTruckSource
									.setTag(2);
							lvLiveActionTruckSource_foot_more
									.setText(R.string.load_ing);
							lvLiveActionTruckSource_foot_progress
									.setVisibility(View.VISIBLE);
							// 当前pageIndex
							int pageIndex = lvLiveActionTruckSourceSumData
									/ 20;
							loadLvLiveActionTruckSourceData(
									pageIndex,
									lvLiveActionTruckSourceHandler,
									3);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lvLiveActionTruckSource.onScroll(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
					}
				});

		lvLiveActionTruckSource
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always reloads page 0 as action 2, which replaces the whole
						// list in handleLvData.
						loadLvLiveActionTruckSourceData(
								0,
								lvLiveActionTruckSourceHandler,
								2);
					}
				});

	}

	/**
	 * Fills the header from list-level fields of the response. The contact number is blanked when
	 * no user is logged in, and a literal "null" is treated as empty.
	 */
	private void addContent(LiveActionTruckSourceList liveActionTruckSourceList) {
		txtAuthorMobile = liveActionTruckSourceList.getContactMobile();
		// 未登录不显示联系电话
		if (user == null || user.getAccount() == null) {
			txtAuthorMobile = "";
		}
		if (txtAuthorMobile == null
				|| txtAuthorMobile.equalsIgnoreCase("null")
				|| txtAuthorMobile.equals("")) {
			txtAuthorMobile = "";
		}
		String txtAuthorMobileShow = txtAuthorMobile;
		// 如果手机号长度超过7位则进行处理
		if (txtAuthorMobileShow.length() > 7) {
			txtAuthorMobileShow = txtAuthorMobileShow.substring(0, 5)
					+ "*****";

		}
		chatId = liveActionTruckSourceList.getChatId();
		chatName = liveActionTruckSourceList.getChatName();
		if (!StringUtils.isNullOrEmpty(liveActionTruckSourceList.getAuthorImg())) {
			UIHelper.showUserFace(ivUserphoto,
					liveActionTruckSourceList.getAuthorImg());
		}
		String memType = liveActionTruckSourceList.getMemType();
		String memTypeName = "";
		// memType must not be null here, since equalsIgnoreCase is called on it directly; an
		// unknown code leaves the bracket in the name empty, as in "name()".
		if (memType.equalsIgnoreCase("10")) {
			memTypeName = "个人货主";
		} else if (memType.equalsIgnoreCase("20")) {
			memTypeName = "企业货主";
		} else if (memType.equalsIgnoreCase("30")) {
			memTypeName = "物流公司";
		} else if (memType.equalsIgnoreCase("40")) {
			memTypeName = "司机";
		}
		tvusername.setText(liveActionTruckSourceList.getAuthor() + "("
				+ memTypeName + ")");
		String isRealnameAuto = liveActionTruckSourceList
				.getIsRealnameAuto();
		if (!StringUtils.isNullOrEmpty(isRealnameAuto)
				&& isRealnameAuto.equalsIgnoreCase("1")) {
			ivRealname.setVisibility(View.VISIBLE);
		} else {
			ivRealname.setVisibility(View.GONE);
		}
		String signinMood = liveActionTruckSourceList.getSignInStr();

		if (!StringUtils.isNullOrEmpty(signinMood)
				&& !signinMood.equalsIgnoreCase("null")) {
			tvSignin.setText(signinMood);
		}

		String address = liveActionTruckSourceList.getCurrentAddress();
		if (!StringUtils.isNullOrEmpty(address)) {
			llAddr.setVisibility(View.VISIBLE);
			tvAddr.setText(address);
		} else {
			llAddr.setVisibility(View.GONE);
			tvAddr.setText(address);
		}

		String infoStr = "";
		String truckNo = liveActionTruckSourceList.getTruckNo();
		if (!StringUtils.isNullOrEmpty(truckNo)) {
			// A plate longer than 5 characters keeps its first 4 and gets "***", so "ABCDEFG"
			// becomes "ABCD***"; a 5-character plate is shown unchanged.
			if (truckNo.length() > 5) {
				truckNo = truckNo.substring(0, 4) + "***";
			}
		}
		String txtType = liveActionTruckSourceList.getTruckType();
		String txtLength = liveActionTruckSourceList.getTruckLength();
		String txtWeight = liveActionTruckSourceList.getTruckWeight();

		if (txtType == null || txtType.equalsIgnoreCase("null")
				|| txtType.equals("")) {
			txtType = "";
		}
		// Length and weight get their units only when present; otherwise they become empty
		// strings, so the joined driver line may contain runs of spaces.
		if (txtLength != null && !txtLength.equalsIgnoreCase("null")
				&& !txtLength.equals("")) {
			txtLength = txtLength + "米";
		} else {
			txtLength = "";
		}
		if (txtWeight != null && !txtWeight.equalsIgnoreCase("null")
				&& !txtWeight.equals("")) {
			txtWeight = txtWeight + "吨";
		} else {
			txtWeight = "";
		}
		// The info line depends on member type. Drivers get mobile, plate, type, length and
		// weight; any other code leaves it empty.
		if (memType.equalsIgnoreCase("10")) {
			// 个人货主
			infoStr = txtAuthorMobileShow;
		} else if (memType.equalsIgnoreCase("20")
				|| memType.equalsIgnoreCase("30")) {
			// 企业货主、物流公司
			infoStr = liveActionTruckSourceList.getAuthor() + "  "
					+ txtAuthorMobileShow;
		} else if (memType.equalsIgnoreCase("40")) {
			// 司机
			infoStr = txtAuthorMobileShow + "  " + truckNo + "  " + txtType
					+ "  " + txtLength + "  " + txtWeight;
		}

		tvDetailInfo.setText(infoStr);
	}

	/**
	 * Inflates one row for each pair of photos: left from the even index, right from the next odd
	 * one. For 3 photos this gives rows (0,1) and (2). Rows are appended to the container, so a
	 * second call would duplicate them; requestCount prevents that.
	 */
	private void addbitmap(List<EpzBitmap> epzBitmapList) {
		// 每行显示左右2张车照片
		int epzBitmapCounts = epzBitmapList.size();
		gridview_container = (LinearLayout) this
				.findViewById(R.id.liveAction_truckSource_detail_gridview);
		for (int i = 0; i < epzBitmapCounts; i++) {
			View convertView = LayoutInflater.from(appContext).inflate(
					R.layout.live_action_truck_source_detail_grid_item, null);
			if (i % 2 == 0) {

				EpzBitmap epzBitmapl = epzBitmapList.get(i);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
				ImageView ivView_left = (ImageView) convertView
						.findViewById(R.id.image_item_left);
				bitmapManager.loadBitmap(epzBitmapl.getsUrl(), ivView_left);

				// 最后一行可能只有左边1张
				if ((i + 1) < epzBitmapCounts) {
					EpzBitmap epzBitmapr = epzBitmapList.get(i + 1);
					ImageView ivView_right = (ImageView) convertView
							.findViewById(R.id.image_item_right);
					bitmapManager.loadBitmap(epzBitmapr.getsUrl(),
							ivView_right);
				}
				gridview_container.addView(convertView);
			}
		}
	}

	/**
	 * Fetches one page off the main thread and hands the result to the Handler. On AppException,
	 * what is -1 and obj carries the exception for the toast. arg2 is always 2.
	 */
	private void loadLvLiveActionTruckSourceData(final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					LiveActionTruckSourceList liveActionTruckSourceList = ((AppContext) getApplication())
							.getLiveActionTruckSourceList(pageIndex,
									publishMemberId);
					msg.what = liveActionTruckSourceList.getPageSize();
					msg.obj = liveActionTruckSourceList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the main thread, because it is created during onCreate. handleLvData updates the
	 * backing list first; the header then fills once, and the count sets the list state and footer
	 * text.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					LiveActionTruckSourceDetailActivity.this
							.handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					LiveActionTruckSourceList liveActionTruckSourceList = (LiveActionTruckSourceList) msg.obj;
					if (requestCount == 0) {
						addContent(liveActionTruckSourceList);
						/*
						 *添加司机车辆的图片
						 */
						if (liveActionTruckSourceList.getMemType()
								.equalsIgnoreCase("40")) {
							if (liveActionTruckSourceList
									.getLiveActionTruckSourcelist().size() > 0) {
								addbitmap(liveActionTruckSourceList
										.getLiveActionTruckSourcelist().get(0)
										.getEpzBitmapList());
							}
						}

						requestCount++;
					}

					// 列表状态：1可加载更多，3已全部加载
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
					((AppException) msg.obj)
							.makeToast(LiveActionTruckSourceDetailActivity.this);
				}
				// An empty adapter overrides the states above with state 4; the adapter's count
				// does not include the footer.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the refresh with an update time and scrolls to the top; action 4
				// ends it without a time.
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
	 * Applies one response to the backing list and returns the response's notice. Actions 1, 2 and
	 * 4 replace the list with the page. Action 3 appends only entries whose objid and type pair is
	 * not already shown, which skips rows repeated when server pages shift.
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4: {
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			LiveActionTruckSourceList sourcelist = (LiveActionTruckSourceList) obj;
			notice = sourcelist.getNotice();
			lvLiveActionTruckSourceSumData = what;
			if (actiontype == 2) {
				// For a refresh, new entries are counted against the old rows before the clear
				// below removes them. An entry counts as new when its objid and type pair is not
				// already listed.
				if (lvLiveActionTruckSourceData.size() > 0) {
					for (LiveActionTruckSource sourceNew : sourcelist
							.getLiveActionTruckSourcelist()) {
						boolean b = false;
						for (LiveActionTruckSource sourceOld : lvLiveActionTruckSourceData) {
							if (sourceNew.getObjid() == sourceOld.getObjid()
									&& sourceNew.getType() == sourceOld
											.getType()) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				} else {
					// When nothing was listed before, every returned item counts as new.
					newdata = what;
				}
			}
			lvLiveActionTruckSourceData.clear();// 先清除原有数据
			lvLiveActionTruckSourceData.addAll(sourcelist
					.getLiveActionTruckSourcelist());
			// 如果是刷新动作 那么提示加载最新内容
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		}
		case 3:// 滚动加载新数据
			LiveActionTruckSourceList clist = (LiveActionTruckSourceList) obj;
			notice = clist.getNotice();
			// The sum grows by the full returned count even when duplicates are skipped, so the
			// next page index follows server pages rather than the visible row count.
			lvLiveActionTruckSourceSumData += what;
			if (lvLiveActionTruckSourceData.size() > 0) {
				for (LiveActionTruckSource cNew : clist
						.getLiveActionTruckSourcelist()) {
					boolean b = false;
					for (LiveActionTruckSource cOld : this.lvLiveActionTruckSourceData) {
						if (cNew.getObjid() == cOld.getObjid()
								&& cNew.getType() == cOld.getType()) {
							b = true;
							break;
						}
					}
					if (!b)
						lvLiveActionTruckSourceData.add(cNew);
				}
			} else {
				lvLiveActionTruckSourceData
						.addAll(clist.getLiveActionTruckSourcelist());
			}
			break;
		}
		return notice;
	}
}
