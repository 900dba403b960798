/*
 * A form for publishing a short-haul transport bill, either for now or booked for later, chosen by
 * the "acType" extra ("now" or "order"). The fields are injected by xUtils. The start and end
 * fields open SuggestActivity, which sends the chosen place back through onNewIntent, and the city
 * field's picker reports back through onActivityResult. Quick-fee buttons add fixed sums to the
 * amount. Submit checks the inputs in order, builds a ShortTransportBill and sends it on a worker
 * thread, and the form closes only when the server accepts it.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.SugguestLvAdapt;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.ShortTransportBill;
import com.raldevio.epz.common.EpzDateTimePickerUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

public class ShortTransportOrderActivity extends BaseActivity {
	@ViewInject(R.id.short_transport_order_edittext_say_something)
	private EditText edtShortTransportOrderEdittextSaySomething;
	@ViewInject(R.id.short_transport_order_date)
	private LinearLayout lvShortTransportOrderDate;
	@ViewInject(R.id.short_transport_order_edittext_city)
	private EditText edtShortTransportOrderEdittextCity;
	@ViewInject(R.id.short_transport_order_btn_money5)
	private ImageView ivShortTransportOrderBtnMoney5;
	@ViewInject(R.id.short_transport_order_edittext_clear)
	private Button btnShortTransportOrderEdittextClear;
	@ViewInject(R.id.short_transport_order_edittext_start)
	private EditText edtShortTransportOrderEdittextStart;
	@ViewInject(R.id.short_transport_order_btn_money50)
	private ImageView ivShortTransportOrderBtnMoney50;
	@ViewInject(R.id.short_transport_order_edittext_remark)
	private EditText edtShortTransportOrderEdittextRemark;
	@ViewInject(R.id.short_transport_order_btn_submit)
	private Button btnShortTransportOrderBtnSubmit;
	@ViewInject(R.id.short_transport_order_btn_money10)
	private ImageView ivShortTransportOrderBtnMoney10;
	@ViewInject(R.id.publish_truck_header_back)
	private Button btnPublishTruckHeaderBack;
	@ViewInject(R.id.short_transport_order_edittext_amout)
	private EditText edtShortTransportOrderEdittextAmout;
	@ViewInject(R.id.short_transport_order_btn_money100)
	private ImageView ivShortTransportOrderBtnMoney100;
	@ViewInject(R.id.short_transport_order_edittext_date)
	private EditText edtShortTransportOrderEdittextDate;
	@ViewInject(R.id.short_transport_order_edittext_end)
	private EditText edtShortTransportOrderEdittextEnd;
	@ViewInject(R.id.publish_truck_header_title)
	private TextView tvPublishTruckHeaderTitle;

	private EpzDateTimePickerUtils epzDateTimePickerUtils;

	// 地图百度搜索
	private MKSearch mkSearch = null;
	// 自动填充控件
	private AutoCompleteTextView ac_start = null;
	/**
	 * Left null here; nothing in this class assigns these map-search fields.
	 */
	private List<MKSuggestionInfo> mkSuggestionInfos = null;
	// 自动填充适配器
	private SugguestLvAdapt sugguestLvAdapt = null;
	/**
	 * Holds the city from AppContext at creation. Later city picks update only the city field,
	 * which is what submit and the place pickers read.
	 */
	private String strCity = "";
	private String acType = "";

	// 费用快捷按钮点击事件
	private View.OnClickListener feeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int intAmount = 0;
			String strAmount = edtShortTransportOrderEdittextAmout.getText()
					.toString();
			if (!StringUtils.isEmpty(strAmount)) {
				intAmount = Integer.parseInt(strAmount);
			}
			switch (v.getId()) {
			case R.id.short_transport_order_edittext_city:
				// The city picker is opened with code 1, the same code onActivityResult checks
				// before taking the province and city.
				UIHelper.showSearchDialog(v.getContext(), 1);
				break;
			case R.id.short_transport_order_edittext_clear:
				intAmount = 0;
				edtShortTransportOrderEdittextAmout.setText(String
						.valueOf(intAmount));
				break;
			case R.id.short_transport_order_btn_money5:
				intAmount = intAmount + 5;
				edtShortTransportOrderEdittextAmout.setText(String
						.valueOf(intAmount));
				break;
			case R.id.short_transport_order_btn_money10:
				intAmount = intAmount + 10;
				edtShortTransportOrderEdittextAmout.setText(String
						.valueOf(intAmount));
				break;
			case R.id.short_transport_order_btn_money50:
				intAmount = intAmount + 50;
				edtShortTransportOrderEdittextAmout.setText(String
						.valueOf(intAmount));
				break;
			case R.id.short_transport_order_btn_money100:
				intAmount = intAmount + 100;
				edtShortTransportOrderEdittextAmout.setText(String
						.valueOf(intAmount));
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.short_transport_order);
		// Fills every @ViewInject field from the layout; no field is set before this call, so it
		// must come before any use of them.
		ViewUtils.inject(this);

		AppContext app = (AppContext) getApplication();
		strCity = app.getCity();
		edtShortTransportOrderEdittextCity.setText(strCity);

		edtShortTransportOrderEdittextCity.setOnClickListener(feeBtnListener);
		
		// Only "now" and "order" change the layout; with "now" the date row is hidden, and later
		// checks treat any value other than "order" as an immediate bill.
		acType = getIntent().getStringExtra("acType").toString();
		if (acType.equals("now")) {
			lvShortTransportOrderDate.setVisibility(View.GONE);
			tvPublishTruckHeaderTitle.setText("现在" + "短驳");
		} else if (acType.equals("order")) {
			lvShortTransportOrderDate.setVisibility(View.VISIBLE);
			tvPublishTruckHeaderTitle.setText("预约" + "短驳");
		}

		ivShortTransportOrderBtnMoney5.setOnClickListener(feeBtnListener);
		ivShortTransportOrderBtnMoney10.setOnClickListener(feeBtnListener);
		ivShortTransportOrderBtnMoney50.setOnClickListener(feeBtnListener);
		ivShortTransportOrderBtnMoney100.setOnClickListener(feeBtnListener);
		btnShortTransportOrderEdittextClear.setOnClickListener(feeBtnListener);
		// 设置默认金额
		edtShortTransportOrderEdittextAmout.setText("100");
		// 点击返回按钮
		this.btnPublishTruckHeaderBack.setOnClickListener(UIHelper.finish(this));
		// 点击跳转到输入起点页面
		edtShortTransportOrderEdittextStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShortTransportOrderActivity.this, SuggestActivity.class);
				intent.putExtra("fromSource", "start");
				intent.putExtra(
						"strCity",
						edtShortTransportOrderEdittextCity.getText().toString()
								.trim());
				startActivity(intent);

			}
		});
		// 点击跳转到输入终点页面
		edtShortTransportOrderEdittextEnd
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShortTransportOrderActivity.this, SuggestActivity.class);
				intent.putExtra("fromSource", "end");
				intent.putExtra(
						"strCity",
						edtShortTransportOrderEdittextCity.getText().toString()
								.trim());
				startActivity(intent);
			}
		});
		// 点击时间框
		edtShortTransportOrderEdittextDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new picker is built on each tap and writes the chosen date straight into the
				// date field.
				epzDateTimePickerUtils = new EpzDateTimePickerUtils(
						ShortTransportOrderActivity.this);
				epzDateTimePickerUtils
						.datePickerShow(edtShortTransportOrderEdittextDate);
			}
		});

		// 点击确定按钮
		btnShortTransportOrderBtnSubmit
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						String strShortTransportOrderEdittextDate = edtShortTransportOrderEdittextDate
								.getText().toString();
						// Checks run one at a time and stop at the first failure with a toast, in
						// this order: booking date, start, end, description.
						if (acType.equals("order") && StringUtils
								.isEmpty(strShortTransportOrderEdittextDate)) {
							UIHelper.ToastMessage(v.getContext(), "请输入预计时间");
							return;
						} else {
							String toady = StringUtils.getDatetimeNow();
							// The field text gets ":00" appended before it is compared with the
							// current datetime, and a difference above 30 is refused; the message
							// speaks of one month.
							if (StringUtils.getCompareDates(toady, strShortTransportOrderEdittextDate + ":00") > 30) {
								UIHelper.ToastMessage(v.getContext(), "为保证司机利益，预约时间不能超过1个月，请调整您的预约时间");
								return;
							}
						}
						String strShortTransportOrderEdittextCity = edtShortTransportOrderEdittextCity
								.getText().toString();
						String strShortTransportOrderEdittextStart = edtShortTransportOrderEdittextStart
								.getText().toString();
						if (StringUtils
								.isEmpty(strShortTransportOrderEdittextStart)) {
							UIHelper.ToastMessage(v.getContext(), "请输入出发地");
							return;
						}
						String strShortTransportOrderEdittextEnd = edtShortTransportOrderEdittextEnd
								.getText().toString();
						if (StringUtils
								.isEmpty(strShortTransportOrderEdittextEnd)) {
							UIHelper.ToastMessage(v.getContext(), "请输入目的地");
							return;
						}
						// This field is the required description and is saved as goods info, while
						// the optional say-something field becomes the bill's remark.
						String strShortTransportOrderEdittextRemark = edtShortTransportOrderEdittextRemark
								.getText().toString();
						if (StringUtils
								.isEmpty(strShortTransportOrderEdittextRemark)) {
							UIHelper.ToastMessage(v.getContext(), "请填写说明");
							return;
						}
						String strShortTransportOrderEdittextAmout = edtShortTransportOrderEdittextAmout
								.getText().toString();
						// An empty amount is sent as 0 instead of being refused.
						if (StringUtils
								.isEmpty(strShortTransportOrderEdittextAmout)) {
							strShortTransportOrderEdittextAmout = "0";
						}

						String strShortTransportOrderEdittextSaySomething = edtShortTransportOrderEdittextSaySomething
								.getText().toString();

						// 封装数据
						ShortTransportBill shortTransportBill = new ShortTransportBill();
						// Only booked bills carry a book date; immediate bills are marked 0 and
						// get no date.
						if (acType.equals("order")) {
							shortTransportBill.setIsBook(1);
							shortTransportBill.setBookDate(strShortTransportOrderEdittextDate);	
						}else {
							shortTransportBill.setIsBook(0);
						}
						shortTransportBill
								.setCity(strShortTransportOrderEdittextCity);
						shortTransportBill
						.setDeparture(strShortTransportOrderEdittextStart);
						shortTransportBill
								.setArrival(strShortTransportOrderEdittextEnd);
						shortTransportBill.setAmount(Double
								.parseDouble(strShortTransportOrderEdittextAmout));
						shortTransportBill
								.setGoodsInfo(strShortTransportOrderEdittextRemark);
						shortTransportBill
								.setRemark(strShortTransportOrderEdittextSaySomething);
						// 提交发布
						shortTransportBillSubmit(shortTransportBill);
					}
				});

	}

	/**
	 * Submits on a worker thread. Code 1 toasts success and closes the form, 0 toasts the server's
	 * message, and -1 carries the caught exception for its own toast.
	 */
	private void shortTransportBillSubmit(
			final ShortTransportBill shortTransportBill) {
		// Created on the main thread, so the toast and finish() run there. The worker posts
		// exactly one message to it.
		final Handler shortTransportBillHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(ShortTransportOrderActivity.this, "提交成功");
					finish();
				} else if (msg.what == 0 && msg.obj != null) {
					UIHelper.ToastMessage(ShortTransportOrderActivity.this, msg.obj.toString());
				} else if (msg.what == -1 && msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(ShortTransportOrderActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) ShortTransportOrderActivity.this
							.getApplication())
							.shortTransportBill(shortTransportBill);
					// Code 1 also carries the Result, but the handler only needs the code to toast
					// and close the form.
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res;

					} else {
						// A refused submission shows the server's error message and leaves the
						// form open.
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				shortTransportBillHandler.sendMessage(msg);
			}
		}.start();
	}

	// 接收返回数据
	private String site;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		site = intent.getStringExtra("resStr").toString();
		String fromSource = intent.getStringExtra("fromSource").toString();
		if (fromSource.equals("start")) {
			edtShortTransportOrderEdittextStart.setText(site);
		} else if (fromSource.equals("end")) {
			edtShortTransportOrderEdittextEnd.setText(site);
		}

	}

	// 接收值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 1 (the city picker) with extras are used. An empty city
		// falls back to the province, so choosing just a province still fills the field.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (requestCode == 1) {
				if (bundle != null) {
					String strProvice = bundle.get("province").toString()
							.trim();
					String strCity = bundle.get("city").toString().trim();
					if ("".equals(strCity)) {
						edtShortTransportOrderEdittextCity.setText(strProvice);
					} else {
						edtShortTransportOrderEdittextCity.setText(strCity);
					}
				}
			}
		}
	}
}
