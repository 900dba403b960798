/*
 * Shows the user's coupons in a pull-to-refresh list, filtered by state through three tab buttons.
 * Each load calls getOwnerCouponList on a worker thread and posts a Message to a Handler from
 * getLvHandler. In that Message, what is the page's item count (or -1 on error), obj is the list
 * or the AppException, arg1 is the load action and arg2 the object type. The handler merges the
 * data through handleLvData, then updates the list's tag, which holds the paging state, and the
 * footer text. The scroll listener reads that tag to decide when to fetch the next page of 20.
 */
package com.raldevio.epz.ui;

import android.app.Dialog;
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
import com.raldevio.epz.adapter.ListViewUserCouponAdapter;
import com.raldevio.epz.bean.Coupons;
import com.raldevio.epz.bean.CouponsList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCouponActivity extends BaseActivity {
	private PullToRefreshListView couponListView;// 优惠卷列表
	private ListViewUserCouponAdapter lvMyCouponAdapter;
	private List<Coupons> lvMyCouponData = new ArrayList<Coupons>();
	private View lvMyCoupon_footer;
	private TextView lvMyCoupon_foot_more;
	private ProgressBar lvMyCoupon_foot_progress;
	private Handler lvMyCouponHandler;
	/**
	 * Count of coupons loaded for the current state. Init, refresh and tab loads replace it;
	 * scroll loads add to it. It is divided by 20 to get the next page index, so after two full
	 * pages it is 40 and the next request asks for page 2.
	 */
	private int lvMyCouponSumData;
	private Button mClose;
	private Button mCouponUnuse;
	private Button mCouponUsed;
	private Button mCouponOverdue;
	/**
	 * State filter sent as catalog: 1 for the unused tab, 2 for used, 3 for overdue, matching the
	 * button handler below.
	 */
	private int useState = 1;
	private AppContext appContext;
	private TextView mTitle;
	private Dialog deleteDialog;
	private String from_ac = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycoupon);
		appContext = (AppContext) getApplication();

		initView();

		Intent intent = getIntent();
		// Selects what the back button does; initView has already attached the listener, which
		// reads the field at click time.
		from_ac = intent.getStringExtra("from_activity");

		initMyCouponListView();
		initFrameListViewData();
	}

	private void initView() {
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the user center the screen just finishes. From the detail or coupons screen
				// it starts that activity without finishing, so this screen stays on the back
				// stack. Any other value does nothing.
				if (from_ac.equals("userCenter")) {
					finish();
				} else if (from_ac.equals("couponsDetail")) {
					Intent intent = new Intent();
					intent.setClass(MyCouponActivity.this,
							CouponsDetailActivity.class);
					startActivity(intent);
				} else if (from_ac.equals("coupons")) {
					Intent intent = new Intent();
					intent.setClass(MyCouponActivity.this,
							CouponsActivity.class);
					startActivity(intent);
				}
			}
		});

		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("我的优惠券");

		mCouponUnuse = (Button) findViewById(R.id.coupon_btn_unuse);
		mCouponUsed = (Button) findViewById(R.id.coupon_btn_used);
		mCouponOverdue = (Button) findViewById(R.id.coupon_btn_overdue);
		mCouponUnuse.setOnClickListener(btnOnClickListener);
		mCouponUsed.setOnClickListener(btnOnClickListener);
		mCouponOverdue.setOnClickListener(btnOnClickListener);
		// The disabled button marks the active tab, so unused starts selected, matching useState's
		// initial 1.
		mCouponUnuse.setEnabled(false);
		mCouponUsed.setEnabled(true);
		mCouponOverdue.setEnabled(true);
	}

	// load actions: 1 = init, 2 = refresh, 3 = scroll, 4 = change catalog
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		// Each tab disables itself, enables the other two, sets useState and reloads page 0 with
		// action 1, which replaces the list contents in handleLvData.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.coupon_btn_unuse:
				mCouponUnuse.setEnabled(false);
				mCouponUsed.setEnabled(true);
				mCouponOverdue.setEnabled(true);
				useState = 1;
				loadLvMyCouponData(useState, 0, lvMyCouponHandler, 1);
				break;
			case R.id.coupon_btn_used:
				mCouponUnuse.setEnabled(true);
				mCouponUsed.setEnabled(false);
				mCouponOverdue.setEnabled(true);
				useState = 2;
				loadLvMyCouponData(useState, 0, lvMyCouponHandler, 1);
				break;
			case R.id.coupon_btn_overdue:
				mCouponUnuse.setEnabled(true);
				mCouponUsed.setEnabled(true);
				mCouponOverdue.setEnabled(false);
				useState = 3;
				loadLvMyCouponData(useState, 0, lvMyCouponHandler, 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Must run after initMyCouponListView, because the handler captures the adapter and footer
	 * views built there. The handler is created here on the main thread, so handleMessage runs on
	 * it.
	 */
	private void initFrameListViewData() {
		// page size 20
		lvMyCouponHandler = getLvHandler(couponListView, lvMyCouponAdapter,
				lvMyCoupon_foot_more, lvMyCoupon_foot_progress, 20);
		// Loads the first page only when nothing has been loaded yet.
		if (lvMyCouponData.isEmpty()) {
			loadLvMyCouponData(useState, 0, lvMyCouponHandler, 1);
		}
	}

	private void initMyCouponListView() {
		lvMyCouponAdapter = new ListViewUserCouponAdapter(this,
				lvMyCouponData, R.layout.mycoupon_item);
		lvMyCoupon_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		lvMyCoupon_foot_more = (TextView) lvMyCoupon_footer
				.findViewById(R.id.listview_foot_more);
		lvMyCoupon_foot_progress = (ProgressBar) lvMyCoupon_footer
				.findViewById(R.id.listview_foot_progress);

		couponListView = (PullToRefreshListView) findViewById(R.id.mycoupon_listview);
		// The footer is added before setAdapter, which older Android versions require.
		couponListView.addFooterView(lvMyCoupon_footer);
		couponListView.setAdapter(lvMyCouponAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer row are ignored. The coupon comes from the tag of the
				// row's mycoupon_name TextView, or of the row itself when it is a TextView, so the
				// adapter must set those tags.
				if (position == 0)
					return;
				if (view == lvMyCoupon_footer)
					return;
				Coupons mCoupons = null;
				if (view instanceof TextView) {
					mCoupons = (Coupons) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.mycoupon_name);
					mCoupons = (Coupons) tv.getTag();
				}
				if (mCoupons == null)
					return;

				Intent intent = new Intent();
				intent.setClass(MyCouponActivity.this,
						CouponsDetailActivity.class);

				String couponid = String.valueOf(mCoupons.getId());
				intent.putExtra("from", "myCouponActivity");
				intent.putExtra("couponid", couponid);
				intent.putExtra("couponUrl", mCoupons.getCouponUrl());
				intent.putExtra("couponContent", mCoupons.getCouponContent());
				intent.putExtra("couponDetail", mCoupons.getCouponDetail());
				intent.putExtra("couponScope", mCoupons.getCouponScope());
				String beginDate = mCoupons.getBeginDate();
				String endDate = mCoupons.getEndDate();
				// The validity text joins the two date strings with 至, giving for example "A至B".
				String couponValidateDay = beginDate + "至" + endDate;
				intent.putExtra("couponValidateDay", couponValidateDay);

				startActivity(intent);
			}
		});
		couponListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returns true, consuming the long press, only for rows that carry a
						// coupon; it takes no other action.
						if (position == 0)
							return false;
						if (view == lvMyCoupon_footer)
							return false;
						Coupons mCoupons = null;
						if (view instanceof TextView) {
							mCoupons = (Coupons) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.mycoupon_name);
							mCoupons = (Coupons) tv.getTag();
						}
						if (mCoupons == null)
							return false;
						else {
							return true;
						}
					}
				});

		couponListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the list's own pull-to-refresh handling still receives scroll
				// events.
				couponListView.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvMyCouponData.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row. If the position
					// lookup throws, the list is treated as not at its end.
					if (view.getPositionForView(lvMyCoupon_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// list states: 1 = more, 2 = loading, 3 = full, 4 = empty
				int lvDataState = StringUtils.toInt(couponListView.getTag());
				// Loads only in state 1. Setting the tag to 2 first stops repeated scroll events
				// from starting duplicate loads until the handler sets a new state. With 20 items
				// loaded, pageIndex is 20/20 = 1.
				if (scrollEnd && lvDataState == 1) {
					couponListView.setTag(2);
					lvMyCoupon_foot_more.setText(R.string.load_ing);
					lvMyCoupon_foot_progress.setVisibility(View.VISIBLE);
					int pageIndex = lvMyCouponSumData / 20;
					loadLvMyCouponData(useState,
							pageIndex, lvMyCouponHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				couponListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		couponListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh reloads page 0 of the current state with action 2.
				loadLvMyCouponData(useState, 0, lvMyCouponHandler, 2);
			}
		});
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// A short page marks the list full, for example 7 < 20 gives state 3; exactly
					// 20 gives state 1 so scrolling can fetch more. A count above pageSize leaves
					// the tag and footer text unchanged.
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
					// After an error the tag returns to 1, so a later scroll retries the load.
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MyCouponActivity.this);
				}
				// An empty adapter overrides the earlier state with 4, the empty state.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Action 2 ends the refresh with an update-time label, action 4 ends it without
				// one, and both scroll back to the top.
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
	 * Only objtype 2, a CouponsList, is handled. Actions 1, 2 and 4 replace the data, action 3
	 * appends, and the list's Notice is returned.
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 2: // coupon list
				CouponsList couponslist = (CouponsList) obj;
				notice = couponslist.getNotice();
				lvMyCouponSumData = what;
				// On refresh, counts fetched coupons whose id is not already shown. For current
				// ids {1,2,3} and fetched {2,3,4,5}, newdata is 2. With an empty list, the page
				// count is used.
				if (actiontype == 2) {
					if (lvMyCouponData.size() > 0) {
						for (Coupons com1 : couponslist.getCouponsList()) {
							boolean b = false;
							for (Coupons com2 : lvMyCouponData) {
								if (com1.getId() == com2.getId()) {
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
				// Clearing comes after the count, since the count needs the old contents.
				lvMyCouponData.clear();// 先清除原有数据
				lvMyCouponData.addAll(couponslist.getCouponsList());
				break;
			}
			if (actiontype == 2) {
				// New data gives a count toast, with sound when the app's sound setting is on;
				// otherwise a silent no-new-data toast is shown.
				if (newdata > 0) {
					NewDataToast.makeText(this, getString(
							R.string.new_data_toast_message, newdata),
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
			case 2: // coupon list
				CouponsList clist = (CouponsList) obj;
				notice = clist.getNotice();
				// Adds the full page count even when duplicates are dropped below, so the next
				// pageIndex follows the server's pages.
				lvMyCouponSumData += what;
				// Appends only coupons whose id is not present: existing {1,2} plus page {2,3}
				// adds only 3.
				if (lvMyCouponData.size() > 0) {
					for (Coupons com1 : clist.getCouponsList()) {
						boolean b = false;
						for (Coupons com2 : lvMyCouponData) {
							if (com1.getId() == com2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvMyCouponData.add(com1);
					}
				} else {
					lvMyCouponData.addAll(clist.getCouponsList());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Runs the network call off the main thread. catalog is the coupon state, sent both as an int
	 * and as its string form.
	 */
	private void loadLvMyCouponData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {

					String userstate = String.valueOf(catalog);
					CouponsList list = appContext.getOwnerCouponList(catalog,
							pageIndex, isRefresh, userstate);
					// The page's getPageSize value becomes the count the handler compares against
					// 20.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Object type 2 tells handleLvData that obj is a CouponsList.
				msg.arg2 = 2;
				// sendMessage hands the result to the main thread, where the list and adapter are
				// updated.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
