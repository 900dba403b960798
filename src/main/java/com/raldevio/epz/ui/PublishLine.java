/*
 * Form screen for publishing a new freight line, or editing one passed in the intent. onCreate
 * reads the optional Line, and initView fills default values that initData then overwrites when
 * editing. The frequency field opens a wheel dialog whose choice sets the label, minutes and value
 * together from three parallel arrays. The submit listener checks the fields in a fixed order,
 * builds a Line, and if the user is logged in shows the loading view. submitPublishLine then sends
 * the Line on a worker thread and reports back through a Handler that restores the form and toasts
 * or navigates.
 */
package com.raldevio.epz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

/**
 * 发布线路类
 */

public class PublishLine extends BaseActivity {
	
	/**
	 * Line being edited, or null when publishing a new one; its id is sent on submit, otherwise
	 * the id is 0.
	 */
	private Line lineDetail;
	private int lineId;
	private Button mHeadBack;
	private EditText txt_departure;
	private EditText txt_arrival;
	private EditText txt_frequence;
	private EditText txt_heavyGoodsPrice;
	private EditText txt_lightGoodsPrice;
	private EditText txt_lowestPrice;
	private EditText txt_limit;
	private EditText txt_age;
	private RadioButton rdo_day;
	private RadioButton rdo_hour;
	/**
	 * Value and minutes of the chosen frequency entry; they are always assigned together with the
	 * label so all three share one array index.
	 */
	private String frequenceValue;
	private String frequenceTime;
	private Handler mHandler;
	private AnimationDrawable loadingAnimation;
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private InputMethodManager imm;
	private Button btn_submit;
	AppContext appContext;
	/**
	 * Read from the intent, defaulting to false; on success it decides between opening MyPublish
	 * and finishing this screen.
	 */
	private Boolean isBackToMyPublish;
	
	/**
	 * Labels shown in the wheel; index i here must line up with index i in truckTypeTime and
	 * truckTypeValue, so the three arrays need the same length and order.
	 */
	private String[] truckType = { "1天(免费)", "15分钟(需10配载币/天)", "30分钟(需8配载币/天)",
			"1小时(需5配载币/天)", "3小时(需3配载币/天)", "5小时(需2配载币/天)" };
	/**
	 * Frequency in minutes; the first entry is 1440 = 24 × 60, one day.
	 */
	private String[] truckTypeTime = { "1440", "15", "30", "60", "180","300" };
	/**
	 * Value sent with the frequency; each entry is the number in the label at the same index, e.g.
	 * index 1 gives "10".
	 */
	private String[] truckTypeValue = { "0", "10", "8", "5", "3", "2" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.publish_line);
		// getSerializableExtra returns null when no "lineDetail" extra was given, which selects
		// new-publish mode.
		lineDetail = (Line)this.getIntent().getSerializableExtra("lineDetail");
		isBackToMyPublish = this.getIntent().getBooleanExtra("isBackToMyPublish", false);
		appContext = (AppContext) this.getApplication();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mHeadBack = (Button) findViewById(R.id.publish_line_header_back);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.publish_line_view_switcher);
		regLoading = findViewById(R.id.publish_line_loading);

		// Must run after setContentView and after appContext is set, because it looks up views and
		// reads appContext.getCity(); it also assigns txt_frequence, which the next listener setup
		// needs.
		initView();
		
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		
		txt_frequence.setOnTouchListener(mTruckTypeOnTouch);
		
		btn_submit = (Button) findViewById(R.id.publish_line_btn_submit);
		btn_submit.setOnClickListener(mSubmitClick);
	}

	/**
	 * Checks departure, arrival, heavy price, light price, lowest price, age and limit in that
	 * order; the first empty one shows its toast and nothing is sent.
	 */
	private Button.OnClickListener mSubmitClick = new Button.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String departure = txt_departure.getText().toString();
			if (StringUtils.isEmpty(departure)) {
				
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_departure_null));
			} else {
				String arrival = txt_arrival.getText().toString().trim();
				if (StringUtils.isEmpty(arrival)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_publish_truck_arrival_null));
				} else {
					String heavyGoodsPrice = txt_heavyGoodsPrice.getText().toString().trim();
					if (StringUtils.isEmpty(heavyGoodsPrice)) {
						UIHelper.ToastMessage(v.getContext(),
								getString(R.string.msg_publish_line_heavyGoodsPrice_null));
					} else {
						
						String lightGoodsPrice = txt_lightGoodsPrice.getText().toString().trim();
						if (StringUtils.isEmpty(lightGoodsPrice)) {
							UIHelper.ToastMessage(v.getContext(),
									getString(R.string.msg_publish_line_lightGoodsPrice_null));
						} else {
							String lowestPrice = txt_lowestPrice.getText().toString().trim();
							if (StringUtils.isEmpty(lowestPrice)) {
								UIHelper.ToastMessage(v.getContext(),
										getString(R.string.msg_publish_line_lowestPrice_null));
							} else {
									
									String truckAge = txt_age.getText().toString().trim();
									if (StringUtils.isEmpty(truckAge)) {
										UIHelper.ToastMessage(v.getContext(),
												getString(R.string.msg_publish_truckage_null));
									}else{
										
										String trucklimit = txt_limit.getText().toString();
										if (StringUtils.isEmpty(trucklimit)) {
											UIHelper.ToastMessage(v.getContext(),
													getString(R.string.msg_publish_line_age_null));
										} else {
											String frequence = txt_frequence.getText().toString();
											
											Line line = new Line();
											line.setId(lineDetail != null ? lineDetail.getId():0);
											line.setDeparture(departure);
											line.setArrival(arrival);
											line.setHeavyGoodsPrice(heavyGoodsPrice);
											line.setLightGoodsPrice(lightGoodsPrice);
											line.setLowestPrice(lowestPrice);
											line.setAge(truckAge);
											line.setAgeUnit(rdo_day.isChecked()?"d":"h");
											line.setLimit(trucklimit);
											// Frequency comes from the stored fields set by the
											// wheel or initData, not from the text in
											// txt_frequence.
											line.setFrequence(frequenceTime);
											line.setFrequenceValue(frequenceValue);
											
											// Login is checked only after validation passes; when
											// logged out the login dialog appears and the form
											// keeps its input.
											if (!appContext.isLogin()) {
												UIHelper.showLoginDialog(PublishLine.this);
											} else {
												
												loadingAnimation = (AnimationDrawable) regLoading.getBackground();
												loadingAnimation.start();
												// Switches to the loading child; the result handler
												// calls showPrevious to return to the form in every
												// outcome.
												mViewSwitcher.showNext();
												
												submitPublishLine(line);
											}
										}
									}
							}
						}
					}
				}
			}
		}
	};

	private void initView() {
		txt_departure = (EditText) findViewById(R.id.publish_line_departure);
		// Departure starts as the app's current city when one is known.
		if(appContext.getCity()!=null){
			txt_departure.setText(appContext.getCity());
		}
		txt_arrival = (EditText) findViewById(R.id.publish_line_arrival);
		txt_heavyGoodsPrice = (EditText) findViewById(R.id.publish_line_heavyGoodsPrice);
		txt_lightGoodsPrice = (EditText) findViewById(R.id.publish_line_lightGoodsPrice);
		txt_lowestPrice = (EditText) findViewById(R.id.publish_line_lowestPrice);
		txt_age = (EditText) findViewById(R.id.publish_line_age);
		rdo_day = ((RadioButton) findViewById(R.id.publish_line_age_day));
		rdo_hour = ((RadioButton) findViewById(R.id.publish_line_age_hour));
		txt_limit = (EditText) findViewById(R.id.publish_line_limit);
		txt_limit.setText("7");
		txt_frequence = (EditText) findViewById(R.id.publish_line_frequence);
		// Defaults to index 0: one day, minutes "1440", value "0".
		txt_frequence.setText(truckType[0]);
		frequenceValue = truckTypeValue[0];
		frequenceTime = truckTypeTime[0];
		// Runs after the defaults so saved values replace them; fields the saved line leaves null
		// keep these defaults.
		if(lineDetail !=null)
			initData(lineDetail);
		txt_departure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Code 1 here and 2 for arrival match the request codes handled in
				// onActivityResult.
				UIHelper.showSearchDialog(v.getContext(),1);
			}
		});
		
		txt_arrival.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(),2);
			}
		});
	}
	
	private void initData(Line lineDetail) {
		txt_departure.setText(lineDetail.getDeparture());
		txt_arrival.setText(lineDetail.getArrival());
		
		txt_limit.setText(lineDetail.getLimit());
		txt_heavyGoodsPrice.setText(lineDetail.getHeavyGoodsPrice());
		txt_lightGoodsPrice.setText(lineDetail.getLightGoodsPrice());
		txt_lowestPrice.setText(lineDetail.getLowestPrice());
		
		// A unit of "d" in any case checks the day button and any other non-null unit checks hour;
		// a null unit leaves the layout's default.
		if(lineDetail.getAgeUnit() !=null){
			if(lineDetail.getAgeUnit().equalsIgnoreCase("d")){
				rdo_day.setChecked(true);
				rdo_hour.setChecked(false);
			}
			else{
				rdo_day.setChecked(false);
				rdo_hour.setChecked(true);	
			}	
		}
			
		if(lineDetail.getAge() !=null)
			txt_age.setText(lineDetail.getAge());
		
		// Looks up the saved minutes in truckTypeTime; with no match, label and values stay at the
		// index 0 defaults. When the frequency is null only the label is cleared, so submit still
		// sends "1440" and "0".
		if(lineDetail.getFrequence() !=null){
			for(int i=0;i<truckTypeTime.length;i++){
				if(lineDetail.getFrequence().equals(truckTypeTime[i])){	
					txt_frequence.setText(truckType[i].toString());
					frequenceValue=truckTypeValue[i].toString();
					frequenceTime = truckTypeTime[i].toString();
					break;
				}
			}	
		}
		else
			txt_frequence.setText("");
	}

	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Opens the dialog on ACTION_DOWN only; returning false leaves the event unconsumed so
			// the EditText still handles it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int w = getWindowManager().getDefaultDisplay().getWidth();
				int h = getWindowManager().getDefaultDisplay().getHeight();
				// Wheel text size is derived from the screen size plus 4.
				int fontsize = StringUtils.adjustFontSize(w, h) + 4;

				final EpzDialog.Builder dialog = new EpzDialog.Builder(
						PublishLine.this);
				dialog.setTitle("选择频率");
				final WheelView catalogWheel = new WheelView(PublishLine.this,
						fontsize, 80);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_frequence
										.setText(truckType[catalogWheel.getCurrentItem()].toString());
								frequenceValue = truckTypeValue[catalogWheel.getCurrentItem()].toString();
								frequenceTime = truckTypeTime[catalogWheel.getCurrentItem()].toString();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Cyclic lets scrolling wrap from the last entry back to the first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						truckType));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	
	private void submitPublishLine(final Line line) {

		// Created on the thread calling submitPublishLine, the UI thread here, so handleMessage
		// can touch views. what 1 is success, 0 a refused submit with the error text in obj, -1 an
		// exception.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mViewSwitcher.showPrevious();
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishLine.this,
							R.string.msg_publish_truck_submit_successful);

					// On success with the flag set MyPublish opens on its "linesource" catalog;
					// otherwise this screen finishes.
					if(isBackToMyPublish){
						Intent intent=new Intent(PublishLine.this,com.raldevio.epz.ui.MyPublish.class);
						intent.putExtra("myPublishCatalog", "linesource");
						startActivity(intent);
					}else{
						finish();
					}

				} else if (msg.what == 0) {
					// The server's error message is appended to the failure text.
					UIHelper.ToastMessage(PublishLine.this,getString(R.string.msg_publish_truck_submit_fail)
							+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PublishLine.this);
				}
			}
		};

		// 在后台线程中提交线路,避免阻塞界面
		new Thread() {
			// Network work runs off the UI thread; exactly one Message is sent per run, whatever
			// the outcome.
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();

					Result res = ac.submitPublishLine(line);

					// OK means what 1 with the Result; otherwise what 0 with its error message.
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
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used; cancelled picks leave the fields unchanged.
		if (resultCode == RESULT_OK) {
			String strProvice;
			String strCity;
			Bundle bunde;
			bunde=data.getExtras();
			if(requestCode==1){
				if(bunde !=null){
					strProvice = bunde.get("province").toString().trim();
					strCity = bunde.get("city").toString().trim();
					// An empty city falls back to the province, e.g. province "A" with city ""
					// shows "A".
					if ("".equals(strCity)) {
						txt_departure.setText(strProvice);
					} else {
						txt_departure.setText(strCity);
					}
				}
			}
			// Same handling as code 1, but fills arrival instead of departure.
			if (requestCode==2) {
				if(bunde !=null){
					strProvice = bunde.get("province").toString().trim();
					strCity = bunde.get("city").toString().trim();

					if ("".equals(strCity)) {
						txt_arrival.setText(strProvice);
					} else {
						txt_arrival.setText(strCity);
					}
				}
			}
		}
	}
}
