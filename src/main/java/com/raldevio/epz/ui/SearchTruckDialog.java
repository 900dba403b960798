/*
 * A filter form for the truck search, shown as its own activity. onCreate runs its steps in a
 * fixed order. initSysCode may replace the three built-in option arrays with dictionary entries
 * from AppContext. initView binds the fields and makes three of them open wheel pickers. initData
 * refills every field from static AppContext values. The search button writes the trimmed inputs
 * back into those static values, then opens OwnerTruckPush, so the next time this form opens it
 * shows the last search.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class SearchTruckDialog extends BaseActivity {
	private Button btnSearch;
	private EditText etTruckType;
	private EditText etTruckNo;
	private EditText etType;
	private EditText etDriver;
	private EditText etTruckLength;
	private EditText etTruckWeight;

	private Button btnBack;
	private AppContext appContext;// 全局Context

	/**
	 * These are the default picker options. initSysCode replaces them only when a dictionary entry
	 * exists. A picker's wheel position is used directly as an index into the array that the field
	 * refers to when the picker opens.
	 */
	private String[] truckTypes = { "平板车", "高栏车", "半挂车", "箱式车", "海关监管车",
			"自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆", "危险品运输" };
	private String[] truckLengths = { "3.2", "4.2", "5", "6.3", "6.8", "7.2",
			"7.6", "8", "9.6", "12", "13", "12.5", "16", "17.5" };
	private String[] types = { "挂靠", "合同", "临时", "自有" };

	/**
	 * appContext must be set before initSysCode reads the dictionary, and initView must run before
	 * initData, because initData calls setText on fields that initView assigns.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_truck_dialog);
		appContext = (AppContext) getApplication();
		initSysCode();
		initView();
		initData();
	}

	private void initView() {
		// 查询车源类型
		etTruckType = (EditText) this
				.findViewById(R.id.search_truck_dialog_truck_type);
		// Only ACTION_DOWN opens the picker, and every other action falls through. Returning false
		// leaves the touch for the EditText's own handling, so the field can still take focus or
		// show the keyboard.
		etTruckType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					int width = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getWidth();
					int height = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getHeight();
					// The wheel's text size is StringUtils.adjustFontSize for the current display
					// size plus 4.
					int fontSize = StringUtils
							.adjustFontSize(width, height) + 4;
					final EpzDialog.Builder dialog = new EpzDialog.Builder(
							SearchTruckDialog.this);
					dialog.setTitle("选择车辆类型");
					final WheelView catalogWheel = new WheelView(
							SearchTruckDialog.this, fontSize, 180);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// The wheel position indexes truckTypes. With a dictionary of
									// 3 entries, the array holds 4 items, so positions 0 to 3 are
									// valid and position 0 writes "不限" into the field.
									etTruckType
											.setText(truckTypes[catalogWheel
													.getCurrentItem()]
													.toString());
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					// A cyclic wheel wraps from the last option back to the first.
					catalogWheel.setCyclic(true);
					catalogWheel
							.setAdapter(new ArrayWheelAdapter<String>(
									truckTypes));
					dialog.setContentView(catalogWheel);
					EpzDialog mdialog = dialog.create();
					mdialog.show();
				}
				}
				return false;
			}
		});
		// 查询车牌号
		etTruckNo = (EditText) this
				.findViewById(R.id.search_truck_dialog_truckNo);
		// 车辆类别
		etType = (EditText) this.findViewById(R.id.search_truck_dialog_type);
		// This is the same picker pattern as the truck type field, with the selection taken from
		// types.
		etType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					int width = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getWidth();
					int height = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getHeight();
					int fontSize = StringUtils
							.adjustFontSize(width, height) + 4;
					final EpzDialog.Builder dialog = new EpzDialog.Builder(
							SearchTruckDialog.this);
					dialog.setTitle("选择车辆类别");
					final WheelView catalogWheel = new WheelView(
							SearchTruckDialog.this, fontSize, 180);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									etType.setText(types[catalogWheel
											.getCurrentItem()].toString());
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					catalogWheel.setCyclic(true);
					catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
							types));
					dialog.setContentView(catalogWheel);
					EpzDialog mdialog = dialog.create();
					mdialog.show();
				}
				}
				return false;
			}
		});
		// 司机
		etDriver = (EditText) this.findViewById(R.id.search_truck_dialog_driver);
		// 车辆长度
		etTruckLength = (EditText) this
				.findViewById(R.id.search_truck_dialog_truckLength);
		// This is the same picker pattern again, with a wheel width of 80 instead of 180, and the
		// selection taken from truckLengths.
		etTruckLength.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					int width = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getWidth();
					int height = SearchTruckDialog.this.getWindowManager()
							.getDefaultDisplay().getHeight();
					int fontSize = StringUtils
							.adjustFontSize(width, height) + 4;
					final EpzDialog.Builder dialog = new EpzDialog.Builder(
							SearchTruckDialog.this);
					dialog.setTitle("选择车辆长度");
					final WheelView catalogWheel = new WheelView(
							SearchTruckDialog.this, fontSize, 80);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									etTruckLength
											.setText(truckLengths[catalogWheel
													.getCurrentItem()]
													.toString());
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					catalogWheel.setCyclic(true);
					catalogWheel
							.setAdapter(new ArrayWheelAdapter<String>(
									truckLengths));
					dialog.setContentView(catalogWheel);
					EpzDialog mdialog = dialog.create();
					mdialog.show();
				}
				}
				return false;
			}
		});
		// 重量吨
		etTruckWeight = (EditText) this
				.findViewById(R.id.search_truck_dialog_weight);

		// 查询按钮
		btnSearch = (Button) this.findViewById(R.id.search_truck_dialog_search);
		// Each value is stored trimmed, so an input of " 5 " becomes "5" and an empty field is
		// stored as an empty string. initData reads these static fields the next time the form is
		// created.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 保存用户选择的筛选条件，以便下次显示
				AppContext.search_truck_dialog_truckType = etTruckType.getText()
						.toString().trim();
				AppContext.search_truck_dialog_truckNo = etTruckNo.getText()
						.toString().trim();
				AppContext.search_truck_dialog_type = etType.getText()
						.toString().trim();
				AppContext.search_truck_dialog_driver = etDriver.getText()
						.toString().trim();
				AppContext.search_truck_dialog_truckLength = etTruckLength
						.getText().toString().trim();
				AppContext.search_truck_dialog_truckWeight = etTruckWeight
						.getText().toString().trim();
				// 跳转到车辆推送信息页面并刷新
				Intent intent = new Intent(SearchTruckDialog.this,
						OwnerTruckPush.class);
				// The isRefresh extra is sent as true for OwnerTruckPush to read. This activity is
				// not finished after starting it, so it stays on the back stack.
				intent.putExtra("isRefresh", true);
				startActivity(intent);
			}
		});
		// 关闭按钮
		btnBack = (Button) this
				.findViewById(R.id.search_truck_dialog_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing here saves nothing, so the static AppContext values keep whatever the
				// last search stored.
				SearchTruckDialog.this.finish();
			}
		});
	}

	/**
	 * 初始化系统数据字典
	 */
	private void initSysCode() {
		// Each of the three dictionary keys is handled on its own. An array is replaced only when
		// its list is non-empty. Otherwise the built-in defaults stay, and they have no "不限"
		// entry.
		SysCodeList sysCodeList = null;
		if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10006");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				// One extra slot holds "不限" at index 0, which shifts every dictionary name up by
				// one. A list of 5 codes gives an array of 6, with code i stored at i + 1.
				truckTypes = new String[sysCodeList.getCodeList().size() + 1];
				truckTypes[0] = "不限";
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckTypes[i + 1] = sysCode.getName();
				}
			}
		}

		if (appContext.getSysCodeListByKey("sysCode_10001-10105") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10105");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				// The lengths use the same layout as the types: "不限" first, then the dictionary
				// names in list order.
				truckLengths = new String[sysCodeList.getCodeList().size() + 1];
				truckLengths[0] = "不限";
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					truckLengths[i + 1] = sysCode.getName();
				}
			}
		}

		if (appContext
				.getSysCodeListByKey("sysCode_10001-10021") != null) {
			sysCodeList = appContext
					.getSysCodeListByKey("sysCode_10001-10021");
			if (sysCodeList != null && sysCodeList.getCodeList() != null
					&& sysCodeList.getCodeList().size() > 0) {
				// The categories use the same layout again, which replaces the four built-in
				// categories.
				types = new String[sysCodeList.getCodeList().size() + 1];
				types[0] = "不限";
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(i);
					types[i + 1] = sysCode.getName();
				}
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Whatever AppContext holds is shown as-is, including text typed by hand that is not in
		// any picker list.
		etTruckType.setText(AppContext.search_truck_dialog_truckType);
		etTruckNo.setText(AppContext.search_truck_dialog_truckNo);
		etType.setText(AppContext.search_truck_dialog_type);
		etDriver.setText(AppContext.search_truck_dialog_driver);
		etTruckLength.setText(AppContext.search_truck_dialog_truckLength);
		etTruckWeight.setText(AppContext.search_truck_dialog_truckWeight);
	}
}
