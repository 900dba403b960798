/*
 * Lists the user's coupons and opens a detail screen for the tapped one. onCreate prompts for
 * login when the user isn't logged in but still builds the views and starts loading.
 * initCouponData shows a loading dialog, fetches coupons on a worker thread and hands the result
 * to a UI-thread Handler, which refills couponsListData, the list the adapter was built on, and
 * toggles the empty-state text.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewCouponsAdapter;
import com.raldevio.epz.bean.Coupons;
import com.raldevio.epz.bean.CouponsList;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CouponsActivity extends BaseActivity {

	private ListView couponListView;
	private AppContext appContext;
	private ListViewCouponsAdapter listViewCouponsAdapter;
	private LoadingDialog loading;
	private TextView mTitle;
	private Button mClose;
	private Button myCoupon;
	private TextView empty;

	// 优惠券数据

	private List<Coupons> couponsListData = new ArrayList<Coupons>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons);
		appContext = (AppContext) getApplication();
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
		}
		initView();
		initCouponData();
	}

	private void initView() {
		myCoupon = (Button) findViewById(R.id.publish_truck_header_submit);
		myCoupon.setVisibility(View.VISIBLE);
		myCoupon.setText("我的优惠券");
		empty = (TextView) findViewById(R.id.coupon_empty);
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("优惠券");

		couponListView = (ListView) findViewById(R.id.coupon_listView);
		listViewCouponsAdapter = new ListViewCouponsAdapter(this,
				couponsListData, R.layout.coupon_item);
		couponListView.setAdapter(listViewCouponsAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(CouponsActivity.this,
						CouponsDetailActivity.class);
				// The extras copy fields of the coupon at the clicked position; the validity text
				// joins the begin and end dates with a separator, and "from" tells the detail
				// screen which screen opened it.
				String couponid = String.valueOf(couponsListData
						.get(position).getId());
				intent.putExtra("couponid", couponid);
				intent.putExtra("couponUrl",
						couponsListData.get(position).getCouponUrl());
				intent.putExtra("couponContent", couponsListData.get(position)
						.getCouponContent());
				intent.putExtra("couponDetail", couponsListData.get(position)
						.getCouponDetail());
				intent.putExtra("couponScope", couponsListData.get(position)
						.getCouponScope());
				String beginDate = couponsListData.get(position).getBeginDate();

				String endDate = couponsListData.get(position).getEndDate();
				String couponValidateDay = beginDate + "至" + endDate;
				intent.putExtra("couponValidateDay", couponValidateDay);
				intent.putExtra("from", "CouponActivity");
				startActivity(intent);
			}
		});
		myCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("from_activity", "coupons");
				intent.setClass(CouponsActivity.this,
						MyCouponActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initCouponData() {
		final Handler couponHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed before any branch runs, so the dialog closes on every outcome.
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					CouponsList couponsList = (CouponsList) msg.obj;
					couponsListData.clear();
					couponsListData.addAll(couponsList.getCouponsList());
					listViewCouponsAdapter.notifyDataSetChanged();
					if(listViewCouponsAdapter.getCount()>0){
						empty.setVisibility(View.GONE);
					}
					else{
						empty.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == -1 && !(msg.obj instanceof AppException)) {
					empty.setVisibility(View.VISIBLE);
				} else if (msg.what == -1 && msg.obj != null) {
					empty.setVisibility(View.VISIBLE);
					((AppException) msg.obj).makeToast(CouponsActivity.this);
				}
			}
		};
		loading = new LoadingDialog(this);
		if (loading != null) {
			loading.setLoadText("正在查询请稍后···");
			loading.show();
		}
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					CouponsList couponsList = ((AppContext) getApplication())
							.getCouponsList(0);
					// A list with zero coupons is reported the same way as a failure, so the
					// empty-state text is shown.
					if (couponsList != null && couponsList.getCouponsCount() > 0) {
						msg.what = 1;
						msg.obj = couponsList;
					} else {
						msg.what = -1;
						msg.obj = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				couponHandler.sendMessage(msg);
			};
		}.start();
	}
}
