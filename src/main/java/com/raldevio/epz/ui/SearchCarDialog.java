/*
 * Collects car-source search criteria: departure, arrival, truck type, truck length, weight and
 * six yes/no options. onCreate first swaps the default truck choices for cached code lists, then
 * binds the views and their listeners, then fills the form from static fields on AppContext.
 * Departure and arrival are chosen through UIHelper.showSearchDialog with codes 1 and 2;
 * onActivityResult checks for those same codes. Pressing Search writes the form back to the static
 * fields, saves an eleven-field semicolon-joined string under configStr, and opens Search for car
 * sources.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class SearchCarDialog extends BaseActivity {

	private Button ivDepartureSearch;
	private EditText etDeparture;
	private Button ivArrivalSearch;
	private EditText etArrival;
	private EditText etTruckType;
	private EditText etTruckLength;
	private EditText etWeight;
	private CheckBox isHonesty;
	private CheckBox isReal;
	private CheckBox quickSearch;
	private Button btnSearch;
	private Button btnBack;
	private Button btnMore;
	private LinearLayout more1, more2, more3, more4, moreAll;
	private CheckBox isSingle, isTeam, isPic;
	private boolean isShowMore = false;
	private AppContext appContext;
	/**
	 * Key under which setSearchContent stores the joined criteria string.
	 */
	private String configStr = "CarDialogSearch";
	/**
	 * Fallback wheel choices, used only when initSysCode finds no cached code list for truck
	 * types.
	 */
	private String[] truckTypes = { "平板车", "高栏车", "半挂车", "箱式车", "海关监管车", "自卸车",
			"集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆", "危险品运输" };
	private String[] truckLengths = { "3.2", "4.2", "5", "6.3", "6.8", "7.2",
			"7.6", "8", "9.6", "12", "13", "12.5", "16", "17.5" };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car_dialog);
		appContext = (AppContext) getApplication();
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initSysCode();// 系统代码
		initView(); // 查询条件
		initData(); // 填入已有条件
	}

	private void initSysCode() {
		Object obj = null;
		SysCodeList sysCodeList = null;
		// A cached list replaces the defaults only if it is non-empty. Index 0 is "不限" and the
		// codes follow it, so 5 codes give a 6-entry array with the codes at 1 to 5.
		if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
			obj = appContext.getSysCodeListByKey("sysCode_10001-10006");
			sysCodeList = (SysCodeList) obj;
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				truckTypes = new String[sysCodeList.getCodeList().size() + 1];
				truckTypes[0] = "不限";
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode ml = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckTypes[i + 1] = ml.getName();
				}
			}
		}
		// Builds the length choices the same way from their own key, so a missing or empty list
		// keeps the built-in lengths.
		if (appContext.getSysCodeListByKey("sysCode_10001-10105") != null) {
			obj = appContext.getSysCodeListByKey("sysCode_10001-10105");
			sysCodeList = (SysCodeList) obj;
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				truckLengths = new String[sysCodeList.getCodeList().size() + 1];
				truckLengths[0] = "不限";
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode ml = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckLengths[i + 1] = ml.getName();
				}
			}
		}
	}

	private void initView() {
		// 始发地查询
		ivDepartureSearch = (Button) findViewById(R.id.search_car_dialog_departure_search);
		// The numbers passed here match the request codes that onActivityResult checks to decide
		// which field to fill.
		ivDepartureSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});
		etDeparture = (EditText) findViewById(R.id.search_car_dialog_departure);
		// 目的地查询
		ivArrivalSearch = (Button) findViewById(R.id.search_car_dialog_arrival_search);
		ivArrivalSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 2);
			}
		});
		etArrival = (EditText) findViewById(R.id.search_car_dialog_arrival);
		// 车辆类型
		etTruckType = (EditText) findViewById(R.id.search_car_dialog_truck_type);
		etTruckType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the picker, so the later events of the same touch do not
				// open more dialogs. Returning false lets the EditText handle the event as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Display display = getWindowManager().getDefaultDisplay();
					int displayWidth = display.getWidth();
					int displayHeight = display.getHeight();
					// The wheel's text size is the screen-based size from StringUtils plus 4.
					int fontSize = StringUtils.adjustFontSize(displayWidth,
							displayHeight) + 4;
					EpzDialog.Builder dialog = new EpzDialog.Builder(
							SearchCarDialog.this);
					dialog.setTitle("选择车辆类型");
					final WheelView catalogWheel = new WheelView(
							SearchCarDialog.this, fontSize, 120);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// getCurrentItem indexes truckTypes, the same array the
									// wheel's adapter was built from, so the index stays in range.
									etTruckType
											.setText(truckTypes[catalogWheel
													.getCurrentItem()]
													.toString());
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					// A cyclic wheel wraps from the last choice back to the first.
					catalogWheel.setCyclic(true);
					catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
							truckTypes));
					dialog.setContentView(catalogWheel);
					dialog.create().show();
				}
				return false;
			}
		});
		// 车长
		etTruckLength = (EditText) findViewById(R.id.search_car_dialog_truckLength);
		etTruckLength.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Display display = getWindowManager().getDefaultDisplay();
					int displayWidth = display.getWidth();
					int displayHeight = display.getHeight();
					int fontSize = StringUtils.adjustFontSize(displayWidth,
							displayHeight) + 4;
					EpzDialog.Builder dialog = new EpzDialog.Builder(
							SearchCarDialog.this);
					dialog.setTitle("选择车辆长度");
					final WheelView catalogWheel = new WheelView(
							SearchCarDialog.this, fontSize, 20);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The chosen index reads truckLengths, the array given to this
									// wheel's adapter.
									etTruckLength
											.setText(truckLengths[catalogWheel
													.getCurrentItem()]
													.toString());
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					catalogWheel.setCyclic(true);
					catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
							truckLengths));
					dialog.setContentView(catalogWheel);
					dialog.create().show();
				}
				return false;
			}
		});
		etWeight = (EditText) findViewById(R.id.search_car_dialog_weight);
		// 显示更多选项界面
		isShowMore = false;
		more1 = (LinearLayout) findViewById(R.id.search_car_dialog_more1);
		more2 = (LinearLayout) findViewById(R.id.search_car_dialog_more2);
		more3 = (LinearLayout) findViewById(R.id.search_car_dialog_more3);
		more4 = (LinearLayout) findViewById(R.id.search_car_dialog_more4);
		moreAll = (LinearLayout) findViewById(R.id.search_car_dialog_more_all);
		isHonesty = (CheckBox) findViewById(R.id.search_car_dialog_isHonesty);
		isReal = (CheckBox) findViewById(R.id.search_car_dialog_isReal);
		// 快速查询
		quickSearch = (CheckBox) findViewById(R.id.search_car_dialog_quickSearch);
		// 单个车辆
		isSingle = (CheckBox) findViewById(R.id.search_car_dialog_single);
		// 车队
		isTeam = (CheckBox) findViewById(R.id.search_car_dialog_team);
		// 有图片
		isPic = (CheckBox) findViewById(R.id.search_car_dialog_pic);
		// 搜索按钮
		btnSearch = (Button) findViewById(R.id.search_car_dialog_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static fields outlive this activity, so the next instance's initData shows
				// these values again.
				AppContext.search_car_dialog_departure = etDeparture.getText()
						.toString().trim();
				AppContext.search_car_dialog_arrival = etArrival.getText()
						.toString().trim();
				AppContext.search_car_dialog_truckType = etTruckType.getText()
						.toString().trim();
				AppContext.search_car_dialog_truckLength = etTruckLength
						.getText().toString().trim();
				AppContext.search_car_dialog_weight = etWeight.getText()
						.toString().trim();
				// Checkbox states are stored as "1" or "0", the same form initData compares
				// against.
				AppContext.search_car_dialog_isHonesty = isHonesty.isChecked() ? "1"
						: "0";
				AppContext.search_car_dialog_isReal = isReal.isChecked() ? "1"
						: "0";
				AppContext.search_car_dialog_quickSearch = quickSearch
						.isChecked() ? "1" : "0";
				AppContext.search_car_dialog_isSingle = isSingle.isChecked() ? "1"
						: "0";
				AppContext.search_car_dialog_isTeam = isTeam.isChecked() ? "1"
						: "0";
				AppContext.search_car_dialog_isPic = isPic.isChecked() ? "1"
						: "0";
				// With quick search on, all eleven fields are saved in form order: five text
				// values, then six flags.
				if (AppContext.search_car_dialog_quickSearch.equals("1")) {
					appContext.setSearchContent(
							AppContext.search_car_dialog_departure
									+ ";"
									+ AppContext.search_car_dialog_arrival
									+ ";"
									+ AppContext.search_car_dialog_truckType
									+ ";"
									+ AppContext.search_car_dialog_truckLength
									+ ";"
									+ AppContext.search_car_dialog_weight
									+ ";"
									+ AppContext.search_car_dialog_isHonesty
									+ ";"
									+ AppContext.search_car_dialog_isReal
									+ ";"
									+ AppContext.search_car_dialog_quickSearch
									+ ";"
									+ AppContext.search_car_dialog_isSingle
									+ ";"
									+ AppContext.search_car_dialog_isTeam
									+ ";"
									+ AppContext.search_car_dialog_isPic,
							configStr);
				} else {
					// With quick search off, only a departure is saved. It is the current city if
					// set, else the province, else "全国". For example, an empty city and province
					// "P" give "P;;;;;0;0;0;0;0;0": the departure, four empty fields and six zero
					// flags.
					String departure = "";
					if (!StringUtils.isNullOrEmpty(appContext.getCity()))
						departure = appContext.getCity();
					else if (!StringUtils.isNullOrEmpty(appContext
							.getProvince()))
						departure = appContext.getProvince();
					else
						departure = "全国";
					// The flag positions all hold "0", including quick search itself.
					appContext.setSearchContent(departure + ";" + ";" + ";"
							+ ";" + ";" + "0" + ";" + "0" + ";" + "0" + ";"
							+ "0" + ";" + "0" + ";" + "0", configStr);
				}
				// Search receives only the catalog name. The criteria travel through the saved
				// content and the static fields.
				Intent intent = new Intent(SearchCarDialog.this, Search.class);
				intent.putExtra("searchCatalog", "carsource");
				startActivity(intent);
			}
		});
		// 返回按钮
		btnBack = (Button) findViewById(R.id.search_car_dialog_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 更多选项按钮
		btnMore = (Button) findViewById(R.id.search_car_dialog_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the optional rows and the button arrow together, so isShowMore always
				// matches what is on screen.
				if (isShowMore == false) {
					more1.setVisibility(View.VISIBLE);
					more2.setVisibility(View.VISIBLE);
					more3.setVisibility(View.VISIBLE);
					more4.setVisibility(View.VISIBLE);
					moreAll.setVisibility(View.VISIBLE);
					isShowMore = true;
					btnMore.setText("更多选项 ∧");
				} else {
					more1.setVisibility(View.GONE);
					more2.setVisibility(View.GONE);
					more3.setVisibility(View.GONE);
					more4.setVisibility(View.GONE);
					moreAll.setVisibility(View.GONE);
					btnMore.setText("更多选项 ∨");
					isShowMore = false;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing. b is null-checked, but data itself is used directly.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String strProvice = "";
			String strCity = "";
			// A picker may return a province with an empty city. The field then shows the
			// province, else the city: province "P" with city "" shows "P".
			if (requestCode == 1 && b != null) {
				strProvice = b.get("province").toString().trim();
				strCity = b.get("city").toString().trim();
				if ("".equals(strCity))
					etDeparture.setText(strProvice);
				else
					etDeparture.setText(strCity);
			}
			if (requestCode == 2 && b != null) {
				strProvice = b.get("province").toString().trim();
				strCity = b.get("city").toString().trim();
				if ("".equals(strCity))
					etArrival.setText(strProvice);
				else
					etArrival.setText(strCity);
			}
		}
	}

	/**
	 * Copies the stored criteria into the form. Text fields show the static strings as they are.
	 */
	private void initData() {
		etDeparture.setText(AppContext.search_car_dialog_departure);
		etArrival.setText(AppContext.search_car_dialog_arrival);
		etTruckType.setText(AppContext.search_car_dialog_truckType);
		etTruckLength.setText(AppContext.search_car_dialog_truckLength);
		etWeight.setText(AppContext.search_car_dialog_weight);
		// "1".equals is false for null or any other value, so a checkbox is ticked only when the
		// stored flag is exactly "1".
		isHonesty.setChecked("1".equals(AppContext.search_car_dialog_isHonesty));
		isReal.setChecked("1".equals(AppContext.search_car_dialog_isReal));
		quickSearch
				.setChecked("1".equals(AppContext.search_car_dialog_quickSearch));
		isSingle.setChecked("1".equals(AppContext.search_car_dialog_isSingle));
		isTeam.setChecked("1".equals(AppContext.search_car_dialog_isTeam));
		isPic.setChecked("1".equals(AppContext.search_car_dialog_isPic));
		// Resets the expander state so the first tap on More shows the optional rows.
		isShowMore = false;
		more1.setVisibility(View.GONE);
		more2.setVisibility(View.GONE);
		more3.setVisibility(View.GONE);
		more4.setVisibility(View.GONE);
	}
}
