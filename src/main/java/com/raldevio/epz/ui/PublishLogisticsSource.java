/*
 * Runs the Android screen where a user publishes a truck source (route, price, validity, refresh
 * plan and vehicle details) or edits one. onCreate reads intent extras that pick one of three
 * modes: a passed Car fills only the vehicle fields, a non-zero priceId loads the whole listing
 * from the server, and otherwise the form is filled from the logged-in user's profile. Each
 * network call (plate list, driver lookup, certificate, listing load, submit) runs on a plain
 * Thread and posts one Message to a Handler made on the main thread. Only that Handler touches
 * views. The same mode test is repeated when submitting, so it chooses the operation code sent
 * with the Car.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.CarList;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.WheelView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PublishLogisticsSource extends BaseActivity {
	/**
	 * Application object, assigned in onCreate before initSysCode and initView run, because both
	 * of them read system codes, the city and the login user through it.
	 */
	AppContext appContext;
	private User user;
	private Car carDetail;
	private Certificate certificate;
	private CertificateDetail certificateDetail;
	/**
	 * Coin amount per day for the chosen refresh plan, taken from truckTypeValue at the same index
	 * as the label shown in txt_frequence.
	 */
	private String frequenceValue;
	/**
	 * Refresh interval in minutes for the chosen plan, taken from truckTypeTime; this value, not
	 * the label text, is what submit puts into Car.setFrequence.
	 */
	private String frequenceTime;
	private Button mHeadBack,btn_submit,btn_updateTruckPic;
	private Handler mHandler;
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private EditText txt_departure,txt_arrival,txt_price,txt_age,txt_limit ,
	                 txt_carType,txt_carLength,txt_frequence,txt_carNo,txt_mobile,txt_trucker,
	                 txt_weight,text_selectCarNo;
	private TextView txt_title,txt_carNo_toShow,txt_mobile_toShow,txt_trucker_toShow,txt_carType_toShow,txt_carLength_toShow,txt_weight_toShow;
	private TableLayout tableGray,tableGray_toShow;
	private RadioButton rdo_day,rdo_hour;
	private InputMethodManager imm;
	/**
	 * When true, a successful submit opens MyPublish instead of finishing this screen.
	 */
	private Boolean isBackToMyPublish;
	
	private AnimationDrawable loadingAnimation; 
	private LoadingDialog loading;
	/**
	 * Zero means no priceId extra was given (0 is the getIntExtra default); any other value
	 * switches the screen to load and later resubmit that listing.
	 */
	private int priceId;
	/**
	 * Picker labels; this array, truckTypeTime and truckTypeValue are parallel and must keep the
	 * same length and order. For example, index 3 gives label "1小时(需5配载币/天)", interval "60" and
	 * cost "5".
	 */
	private String[] truckType = { "1天(免费)", "15分钟(需10配载币/天)", "30分钟(需8配载币/天)", "1小时(需5配载币/天)", "3小时(需3配载币/天)",
			"5小时(需2配载币/天)"};
	/**
	 * Index 0 is 1440 minutes (one day) and pairs with cost "0", which is the free default chosen
	 * in initView.
	 */
	private String[] truckTypeTime = {"1440","15", "30", "60", "180", "300"}; // 刷新时间(分钟)
	private String[] truckTypeValue = {"0","10", "8", "5", "3", "2"};
	/**
	 * Default vehicle types; initSysCode replaces this array when the cached system-code list has
	 * entries.
	 */
	private String[] carTypes = {"平板车","高栏车","半挂车","箱式车","海关监管车","自卸车","集装箱车","加长挂车","冷藏车","保温车","大件运输车辆","危险品运输"};
	private String[] truckLengths = {"3.2","4.2","5","6.3","6.8","7.2","7.6","8","9.6","12","13","12.5","16","17.5"};
	/**
	 * Empty until initTruckNO's Handler fills it, so the plate picker shows nothing and its OK
	 * button returns early before the server answers.
	 */
	private String[] truckNOs = new String[]{};
	/**
	 * The order matters: extras and the login user are read first, then initSysCode (which needs
	 * appContext), then initView (which branches on carDetail and priceId). The touch listeners go
	 * on only after initView has found the EditTexts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_logistics_source);
		// A Car passed under "truckDetail" selects edit mode; only its vehicle fields are copied
		// into the form later.
		carDetail = (Car) this.getIntent().getSerializableExtra("truckDetail");
		//myPublish 控制
		this.priceId = this.getIntent().getIntExtra("priceId", 0);
		this.isBackToMyPublish = this.getIntent().getBooleanExtra("isBackToMyPublish", false);
		
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		
		// Besides loading the type and length lists, this starts the background plate-number
		// fetch.
		this.initSysCode();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mHeadBack = (Button) findViewById(R.id.publish_truck_header_back);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.publish_truck_view_switcher);
		regLoading = (View) findViewById(R.id.publish_truck_loading);		
		initView();
		//返回
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		//提交
		txt_frequence.setOnTouchListener(mTruckTypeOnTouch);
		btn_submit = (Button) findViewById(R.id.publish_logistics_btn_submit);
		btn_submit.setOnClickListener(mSubmitClick);
		//车辆图片认证
		btn_updateTruckPic = (Button) findViewById(R.id.publish_truck_btn_update);
		// Opens the stored certificate detail if loadUserData found one named "车辆图片"; until then,
		// or if none exists, it opens the user center.
		btn_updateTruckPic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(certificateDetail != null && certificateDetail.getName().equals("车辆图片")){
					UIHelper.showCertificateDetail(PublishLogisticsSource.this,certificateDetail);
				}else{
					UIHelper.showUserCenter(PublishLogisticsSource.this);
				}
			}
		});
		// The picker fields use touch listeners rather than click listeners; each opens a wheel
		// dialog on ACTION_DOWN.
		text_selectCarNo.setOnTouchListener(mCarNoOnTouch);
		txt_carType.setOnTouchListener(mCarTypeOnTouch);
		txt_carLength.setOnTouchListener(mTruckLengthOnTouch);
		
		// 获得认证信息
		this.loadUserData();
	}
	
	/**
	 * Binds every form view, sets defaults (departure from the located city, line limit "5", the
	 * free refresh plan), then fills fields by mode. Later writes overwrite earlier ones, so
	 * initNew's departure replaces the city.
	 */
	private void initView() {
		txt_departure = (EditText) findViewById(R.id.publish_truck_departure);
		//定位切换出发地
		if(appContext.getCity() != null){
			txt_departure.setText(appContext.getCity());
		}
		txt_arrival = (EditText) findViewById(R.id.publish_truck_arrival);
		txt_price = (EditText) findViewById(R.id.publish_price);
		txt_age = (EditText) findViewById(R.id.publish_age);
		rdo_day = (RadioButton) findViewById(R.id.publish_age_day);
		rdo_hour = (RadioButton) findViewById(R.id.publish_age_hour);
		txt_limit = (EditText) findViewById(R.id.publish_line_limit);
		// The default stays unless initCarInfo later writes the loaded listing's limit.
		txt_limit.setText("5");//默认线路限定值为5
		txt_frequence = (EditText) findViewById(R.id.publish_frequence);		
		txt_frequence.setText(truckType[0]);//默认刷新时间
		frequenceValue = truckTypeValue[0];//默认配载币数量
		frequenceTime = truckTypeTime[0];
		txt_carNo = (EditText) findViewById(R.id.publish_logistics_carNo); //车牌号
		txt_mobile = (EditText) findViewById(R.id.publish_logistics_phoneNo);//电话号码
		txt_trucker = (EditText) findViewById(R.id.publish_logistics_trucker);//司机信息
		txt_carType = (EditText) findViewById(R.id.publish_logistics_carType);//车辆类型
		txt_carLength = (EditText) findViewById(R.id.publish_logistics_carLength);//车辆车长
		txt_weight = (EditText) findViewById(R.id.publish_logistics_carWeight);//车辆载重量
		tableGray = (TableLayout) findViewById(R.id.publish_logistics_table); 
		text_selectCarNo = (EditText) findViewById(R.id.publish_logistics_carNo_btn_update);//车辆信息下拉框
		txt_title = (TextView) findViewById(R.id.publish_logistics_textview);

		txt_carNo_toShow = (TextView) findViewById(R.id.publish_logistics_carNo_toShow); //车牌号
		txt_mobile_toShow = (TextView) findViewById(R.id.publish_logistics_phoneNo_toShow);//电话号码
		txt_trucker_toShow = (TextView) findViewById(R.id.publish_logistics_trucker_toShow);//司机信息
		txt_carType_toShow = (TextView) findViewById(R.id.publish_logistics_carType_toShow);//车辆类型
		txt_carLength_toShow = (TextView) findViewById(R.id.publish_logistics_carLength_toShow);//车辆车长
		txt_weight_toShow = (TextView) findViewById(R.id.publish_logistics_carWeight_toShow);//车辆载重量
		tableGray_toShow = (TableLayout) findViewById(R.id.publish_logistics_table_toShow);
		// Mode choice: a passed Car wins over priceId, and with neither a new listing is prefilled
		// from the profile.
		if (carDetail!= null) {
			this.initData(carDetail);
		} else if(priceId != 0) {
			initCarInfo(priceId);
		} else {
			this.initNew();
		}

		// 出发地设置
		txt_departure.setOnClickListener(new View.OnClickListener() {
			// Request code 1 must match the departure branch in onActivityResult.
			@Override
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});

		// 目的地设置
		txt_arrival.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 routes the picked place into txt_arrival in onActivityResult.
				UIHelper.showSearchDialog(v.getContext(), 2);

			}
		});
	}

	/**
	 * Sends the built Car on a worker thread and reports the outcome on the main thread. The mode
	 * code (1, 2 or 3) repeats the branch order used in initView.
	 */
	private void submitPublishTruckSource(final Car car) {
		
		// Created on the main thread, so handleMessage runs there and may change views. what is 1
		// for success, 0 for a server refusal with a text, and -1 for a thrown exception.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every outcome, so the loading view shown by mSubmitClick always
				// switches back to the form.
				mViewSwitcher.showPrevious();
				if(msg.what == 1){					
					UIHelper.ToastMessage(PublishLogisticsSource.this,R.string.msg_publish_logistics_submit_successful);
					// In the MyPublish branch finish is not called, so this screen stays in the
					// back stack under MyPublish.
					if(isBackToMyPublish){
						Intent intent = new Intent(PublishLogisticsSource.this,MyPublish.class);
						intent.putExtra("myPublishCatalog", "carsource");
						startActivity(intent);
					}else{
						finish();						
					}
				}else if(msg.what == 0){
					// The server's error text is appended to the generic failure message.
					UIHelper.ToastMessage(PublishLogisticsSource.this,getString(R.string.msg_publish_truck_submit_fail)+msg.obj);
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(PublishLogisticsSource.this);
				}
			}
		};
		// Any exception from the network call is caught and sent as what -1, so the Handler always
		// receives exactly one message.
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					Result res;
					// Same priority as initView: carDetail gives code 1, a non-zero priceId gives
					// code 2, and a new listing gives code 3.
					if(carDetail != null){ //修改
						res = ac.submitModifyLogisticSource(car,1,priceId);
					}else if(priceId!=0){
						res = ac.submitModifyLogisticSource(car,2,priceId);
					}else{
						res = ac.submitModifyLogisticSource(car,3,priceId);
					}
					if(res.OK()){
						msg.what = 1;
						msg.obj = res;
					}else{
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

	/**
	 * Only RESULT_OK results are handled; codes 1 and 2 come from the search dialogs opened for
	 * departure and arrival.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) { // 是否选择，没选择就不会继续
			Bundle bundle = data.getExtras();
			String strProvice;
			String strCity;
			if (requestCode == 1) { // 出发地
				if (bundle != null) {
					// If the picker returns an empty city, the province is shown instead. For
					// example province "X" and city "" show "X", while city "Y" shows "Y".
					strProvice = bundle.get("province").toString().trim();
					strCity = bundle.get("city").toString().trim();
					// 出发地
					if ("".equals(strCity)) {
						txt_departure.setText(strProvice);
					} else {
						txt_departure.setText(strCity);
					}
				}
			}
			if (requestCode == 2) { // 目的地
				if (bundle != null) {
					// Same rule as the departure branch, written into txt_arrival.
					strProvice = bundle.get("province").toString().trim();
					strCity = bundle.get("city").toString().trim();
					// 目的地
					if ("".equals(strCity)) {
						txt_arrival.setText(strProvice);
					} else {
						txt_arrival.setText(strCity);
					}

				}
			}
		}
	}

	//刷新时间 onTouch事件
	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {

		// Only ACTION_DOWN opens the dialog. Returning false lets the EditText process the touch
		// as usual.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				// Wheel font size comes from the screen width and height through
				// StringUtils.adjustFontSize, plus 4.
				int fontSize = StringUtils.adjustFontSize(width, height)+4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishLogisticsSource.this);
				dialog.setTitle("选择分类");

				final WheelView catalogWheel = new WheelView(PublishLogisticsSource.this,fontSize, 80);

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// All three fields are read at one wheel index, so label, cost and
						// interval stay in step. Picking index 5 sets "5小时(需2配载币/天)", cost "2" and
						// interval "300".
						txt_frequence.setText(truckType[catalogWheel.getCurrentItem()].toString()); // 显示刷新时间
						frequenceValue = truckTypeValue[catalogWheel.getCurrentItem()].toString(); // 显示配载币数量
						frequenceTime = truckTypeTime[catalogWheel.getCurrentItem()].toString(); // 显示刷新时间参数
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				// 初始化一个控件滚轮
				catalogWheel.setCyclic(true);// 可循环滚动
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckType));// 设置源
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	/**
	 * Validates the form in screen order and stops at the first empty required field with its own
	 * toast. It then builds a Car, saves it in AppContext, and submits only if logged in.
	 */
	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden first so that the toast and loading view are not covered.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String departure = txt_departure.getText().toString();
			// Departure is not trimmed before this check, unlike the other fields, so spaces alone
			// pass it.
			if (StringUtils.isEmpty(departure)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truck_departure_null));
				return;
			}
			String arrival = txt_arrival.getText().toString().trim();
			if (StringUtils.isEmpty(arrival)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truck_arrival_null));
				return;
			}
			// Price is optional: an empty value is sent as "".
			String truckPrice = txt_price.getText().toString().trim(); // 运费，可以为空
			if(StringUtils.isEmpty(truckPrice)){
				truckPrice ="";
			}
			String truckAge = txt_age.getText().toString().trim();	// 车源有限时间
			if (StringUtils.isEmpty(truckAge)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckage_null));
				return;
			}
			// Line limit and the frequency label are not checked. The label read here is not put
			// on the Car, because frequenceTime and frequenceValue carry the chosen plan.
			String trucklimit = txt_limit.getText().toString(); // 线路限定值
			String truckfrequence = txt_frequence.getText().toString(); // 备注：刷新时间
			String truckNo = txt_carNo.getText().toString().trim(); // 车牌号
			if (StringUtils.isEmpty(truckNo)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckNO_null));
				return;
			}
			String truckMobile = txt_mobile.getText().toString().trim(); // 电话号码
			if (StringUtils.isEmpty(truckMobile)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckMobile_null));
				return;
			}
			String truckLinkMan = txt_trucker.getText().toString().trim(); // 司机信息
			if (StringUtils.isEmpty(truckLinkMan)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckLinkMan_null));
				return;
			}
			String truckType = txt_carType.getText().toString().trim(); // 车辆类型
			if (StringUtils.isEmpty(truckType)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckType_null));
				return;
			}			
			String truckLength = txt_carLength.getText().toString().trim(); // 车辆车长
			if (StringUtils.isEmpty(truckLength)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckLength_null));
				return;
			}
			String truckWeight = txt_weight.getText().toString().trim(); // 车辆载重吨位
			if (StringUtils.isEmpty(truckWeight)) {
				UIHelper.ToastMessage(v.getContext(),getString(R.string.msg_publish_truckWeight_null));
				return;
			}
			// 组装车详细信息
			Car car = new Car();
			car.setDeparture(departure);
			car.setArrival(arrival);
			car.setPrice(truckPrice);
			car.setAge(truckAge);
			// The unit is "d" when the day radio is checked and "h" in every other case.
			car.setAgeUnit(rdo_day.isChecked() ? "d" : "h");
			car.setLimit(trucklimit);
			car.setFrequence(frequenceTime); // 刷新时间
			car.setFrequenceValue(frequenceValue); // 配载币数量
			car.setCarNo(truckNo); 
			car.setCarLength(truckLength); // 车辆车长
			car.setCarTypeName(truckType);   // 车辆类型
			car.setLinkMan(truckLinkMan); 
			car.setMobilePhone(truckMobile);
			car.setWeight(truckWeight); // 车辆载重
			// 保存这一次所填信息
			AppContext appContext = (AppContext) getApplication();
			// Saved before the login check, so the entered data stays in AppContext when the login
			// dialog is shown instead of submitting.
			appContext.setTemporaryCar(car);
			// 是否登录
			if (!appContext.isLogin()) {
				UIHelper.showLoginDialog(PublishLogisticsSource.this);
			} else {
				// 动画
				loadingAnimation = (AnimationDrawable) regLoading.getBackground();
				loadingAnimation.start();
				// showNext is paired with the showPrevious at the start of the submit Handler.
				mViewSwitcher.showNext();
				// 提交发布
				submitPublishTruckSource(car);
			}

		}
	};
	
	/**
	 * Same wheel dialog as the refresh picker, but it lists carTypes (which initSysCode may have
	 * replaced) and writes only txt_carType.
	 */
	private View.OnTouchListener mCarTypeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height)+4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishLogisticsSource.this);
				dialog.setTitle("选择车辆类型");

				final WheelView catalogWheel = new WheelView(PublishLogisticsSource.this,fontSize, 180);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						txt_carType.setText(carTypes[catalogWheel.getCurrentItem()].toString());
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				// 初始化一个控件滚轮
				catalogWheel.setCyclic(true);// 可循环滚动
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(carTypes));// 设置源
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	
	/**
	 * Lists truckLengths and writes the chosen length into txt_carLength.
	 */
	private View.OnTouchListener mTruckLengthOnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height)+4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishLogisticsSource.this);
				dialog.setTitle("选择车长");

				final WheelView catalogWheel = new WheelView(PublishLogisticsSource.this,fontSize, 180);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						txt_carLength.setText(truckLengths[catalogWheel.getCurrentItem()].toString());
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				// 初始化一个控件滚轮
				catalogWheel.setCyclic(true);// 可循环滚动
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckLengths));// 设置源
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	/**
	 * Edit mode with a passed Car: only the six vehicle fields are copied; route, price and
	 * validity keep the defaults from initView.
	 */
	private void initData(Car car) {
		txt_carNo.setText(car.getCarNo());
		txt_mobile.setText(car.getMobilePhone());
		txt_trucker.setText(car.getLinkMan());
		txt_carType.setText(car.getCarTypeName());
		txt_carLength.setText(car.getCarLength());
		txt_weight.setText(car.getWeight());
	}
	
	/**
	 * New-listing mode relies on user being non-null here, because each field is read from the
	 * login profile.
	 */
	private void initNew() {
		// 新发布的情况，根据个人资料带入
		txt_mobile.setText(user.getMobile());
		txt_trucker.setText(user.getContactName());
		txt_departure.setText(user.getCurrentAddress());
	}

	/**
	 * Loads the listing for priceId in the background. On success it fills both the editable
	 * fields and the read-only copies, and it hides the editable vehicle table.
	 */
	private void initCarInfo(final int priceId) {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					@SuppressWarnings("unchecked")
					List<Car> carlist = (List<Car>)msg.obj;
					// Reached only when getCarCount was above zero; the first Car in the list is
					// used.
					Car car = carlist.get(0);
					
					txt_departure.setText(car.getDeparture());
					txt_arrival.setText(car.getArrival());
					txt_price.setText(car.getPrice());
					txt_limit.setText(car.getLimit());
					
					txt_carNo.setText(car.getCarNo());
					txt_mobile.setText(car.getMobilePhone());
					txt_trucker.setText(car.getLinkMan());
					txt_carType.setText(car.getCarTypeName());
					txt_carLength.setText(car.getCarLength());
					txt_weight.setText(car.getWeight());
					
					// Swaps the gray editable table for the display table, so the vehicle data is
					// shown but cannot be picked again in this mode.
					tableGray.setVisibility(View.GONE);
					tableGray_toShow.setVisibility(View.VISIBLE);
					txt_carNo_toShow.setText(car.getCarNo());
					txt_mobile_toShow.setText(car.getMobilePhone());
					txt_trucker_toShow.setText(car.getLinkMan());
					txt_carType_toShow.setText(car.getCarTypeName());
					txt_carLength_toShow.setText(car.getCarLength());
					txt_weight_toShow.setText(car.getWeight());
					txt_title.setTextColor(getResources().getColor(R.color.input_text));
					
					// Any unit other than "d" (any case) selects hours. A null unit leaves both
					// radio buttons unchanged.
					if(car.getAgeUnit()!=null){
						if(car.getAgeUnit().equalsIgnoreCase("d")){
							rdo_day.setChecked(true);
							rdo_hour.setChecked(false);
						}else{
							rdo_day.setChecked(false);
							rdo_hour.setChecked(true);
						}
					}
					if(car.getAge()!=null){
						txt_age.setText(car.getAge() );
					}
					// The stored value is compared with the minute codes in truckTypeTime to find
					// the picker index. If nothing matches, the free default from initView
					// remains.
					for(int i=0;i<truckTypeTime.length;i++){
						if(car.getFrequenceValue().equals(truckTypeTime[i])) {
							txt_frequence.setText(truckType[i].toString()); // 显示刷新时间
							frequenceValue = truckTypeValue[i].toString(); // 显示配载币数量
							frequenceTime = truckTypeTime[i].toString(); // 显示刷新时间参数
							break;
						}
					}
					
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					CarList carList = ac.getProviderSourceAndPriceByPriceId(priceId);
					// An empty list is sent as what 0, which the Handler ignores, so the form
					// keeps its defaults.
					if(carList.getCarCount() > 0){
						msg.what = 1;
						msg.obj = carList.getCarlist();
					}else{
						msg.what = 0;
						msg.obj = carList.getCarlist();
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

	/**
	 * Plate picker listing truckNOs; choosing one also starts a driver lookup for that plate.
	 */
	private View.OnTouchListener mCarNoOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height)+4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(PublishLogisticsSource.this);
				dialog.setTitle("选择车牌号");

				final WheelView catalogWheel = new WheelView(PublishLogisticsSource.this,fontSize, 180);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Guards the index into truckNOs while the plate list is still empty.
						if (truckNOs.length == 0) {
							return;
						}
						// Only the text before the first space is kept. An entry "AB123 extra"
						// sets "AB123".
						txt_carNo.setText(truckNOs[catalogWheel.getCurrentItem()].toString().split(" ")[0]);
						// 更新司机信息
						initDriverData(txt_carNo.getText().toString());						
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				// 初始化一个控件滚轮
				catalogWheel.setCyclic(true);// 可循环滚动
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckNOs));// 设置源
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};
	
	/**
	 * Shows a loading dialog and fetches the user's certificate. For the member type checked below
	 * it keeps the detail named "车辆图片", which the update button then opens.
	 */
	private void loadUserData() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				// Here what is only 1 or -1, so this branch is success with a non-null
				// certificate. The else branch handles the exception object.
				if (msg.what >= 0 && msg.obj != null) {
					certificate = (Certificate) msg.obj;
					if (user != null && user.getMemType() != null) {
						// The search only runs for memType "30" and stops at the first matching
						// name.
						if (user.getMemType().equalsIgnoreCase("30") && certificate != null) {
							for(int i=0; i<certificate.getCertificateDetailList().size(); i++){
								if(certificate.getCertificateDetailList().get(i).getName().equals("车辆图片")){
									certificateDetail = certificate.getCertificateDetailList().get(i);
									break;
								}
							}
						}
					}
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(PublishLogisticsSource.this);
				}
			}
		};

		loading = new LoadingDialog(this);
		loading.show();

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The certificate field is also assigned on this worker thread, before the
					// Handler assigns it again on the main thread.
					certificate = ((AppContext) getApplication()).getCertificate();
					msg.what = 1;
					msg.obj = certificate;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	//抽奖
	private void clientActivityOpp(final String behaviorType, final int times) {
		// Shows a toast only on success; failures and exceptions are dropped quietly.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishLogisticsSource.this, R.string.msg_lottery_rotary_opp_successful);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// Sends the behavior type and count to the server and reports only whether
					// Result.OK was true.
					Result res=ac.addLotteryRotaryOpp(behaviorType, times);
					if(res.OK()){
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					}else{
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
	
	
	
	/**
	 * 初始化系统数据
	 */
	public void initSysCode(){
		// Replaces the built-in type and length lists with cached system-code names when the list
		// for a key exists and is not empty; otherwise the default arrays stay.
		SysCodeList sysCodeList;
		//车辆类型
		if(appContext.getSysCodeListByKey("sysCode_10001-10006")!=null){
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10006");
			if(sysCodeList!=null && sysCodeList.getCodeList()!= null && sysCodeList.getCodeList().size()>0){
				// The array is rebuilt at the list's size, so the picker holds exactly one entry
				// per code, in list order.
				carTypes = new String[sysCodeList.getCodeList().size()];
				SysCodeList.SysCode sysCode;
				for(int i=0;i<sysCodeList.getCodeList().size();i++){
					sysCode = sysCodeList.getCodeList().get(i);
					this.carTypes[i] = (String) sysCode.getName();
				}
			}
		}
		
		//车长
		if(appContext.getSysCodeListByKey("sysCode_10001-10105")!=null){
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10105");
			if(sysCodeList!=null && sysCodeList.getCodeList()!= null && sysCodeList.getCodeList().size()>0){
				truckLengths = new String[sysCodeList.getCodeList().size()];
				SysCodeList.SysCode sysCode;
				for(int i=0;i<sysCodeList.getCodeList().size();i++){
					sysCode = sysCodeList.getCodeList().get(i);
					this.truckLengths[i] = (String) sysCode.getName();
				}
			}
		}
		
		// Started here, so the plate list may arrive at any time after onCreate.
		this.initTruckNO();
	}
	
	/**
	 * 初始化车牌号数据
	 */
	public void initTruckNO(){
		// Fetches the user's plate numbers as one comma-separated string. On success it is carried
		// in the Result's error-message field.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					String truckNOsStr = (String)msg.obj;
					// For example "A1,B2,C3" becomes three picker entries. A failure leaves the
					// previous array in place.
					truckNOs = truckNOsStr.split(",");					
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					Result res=ac.selectTruckNo();
					if(res.OK()){
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					}else{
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
	
	/**
	 * 根据车牌号初始化司机信息
	 */
	public void initDriverData(final String truckNo){
		// Fills driver name and phone for the chosen plate from a reply shaped "name,phone".
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					String truckNOsStr = (String)msg.obj;
					if(truckNOsStr != null && truckNOsStr != ""){
						String[] str;
						str = truckNOsStr.split(",");
						// At least two parts are needed: part 0 goes to the driver field and part
						// 1 to the phone field. A shorter reply leaves both fields unchanged.
						if(str.length>1){
							txt_trucker.setText(str[0]);
							txt_mobile.setText(str[1]);
						}
					}
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					// The plate text is read on the main thread before the thread starts, so a
					// later edit of txt_carNo does not change this request.
					Result res = ac.selectDriverInfo(truckNo);
					if(res.OK()){
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					}else{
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
}
