/*
 * Lets the user add a new truck or edit an existing one by entering plate, driver name and mobile,
 * type, length, load weight and kind, then sends the record to the server through AppContext.
 * onCreate reads an optional serialized truck from the intent and swaps the built-in pick lists
 * for cached system codes before the fields are wired. Type, length and kind are chosen from a
 * wheel dialog. Picking a phone contact fills driver name and mobile, then runs a background
 * lookup by that number that can fill every field and remember an existing truck id. Submit checks
 * the fields in a fixed order, shows a loading view, and a worker thread posts the result back
 * through a Handler created on the main thread.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Certificate;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.SysCodeList.SysCode;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.TmsTruckList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.EpzDialog.Builder;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布新车辆页面
 */
public class PublishNewTruckActivity extends BaseActivity {
	private InputMethodManager imm;// 输入法管理器
	/**
	 * Id of a truck found by the phone-number lookup. 0 means none was found. It is reset on every
	 * contact pick and used on submit only when no truckDetail was passed in.
	 */
	private int truckId = 0;
	private Certificate certificate;
	private CertificateDetail certificateDetail;
	/**
	 * Non-null only when a truck came in the intent extra "truckDetail". It switches the screen to
	 * edit mode, and its id takes precedence over truckId on submit.
	 */
	private TmsTruck truckDetail;// 货车车辆

	private Button mHeadBack;
	private TextView mHeadTitle;
	private EditText txt_truckNo;
	private EditText txt_mobile;
	private EditText txt_trucker;
	private EditText txt_truckType;
	private EditText txt_truckLength;
	private EditText txt_truckWeight;
	private EditText txt_truckKind;

	// 定义车辆长度数组
	private String[] truckLengths = { "3.2", "4.2", "5", "6.3", "6.8", "7.2",
			"7.6", "8", "9.6", "12", "13", "12.5", "16", "17.5" };
	/**
	 * Built-in choices used when no cached system codes exist. initSysCode may replace these
	 * arrays, and the wheel's selected index is read straight back into the same array, so the
	 * adapter and the lookup must always use the same array.
	 */
	private String[] truckTypes = { "平板车", "高栏车", "半挂车", "箱式车", "海关监管车",
			"自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆", "危险品运输" };
	private String[] truckKinds = { "挂靠车辆", "合同车辆", "临时车辆", "自有车辆" };

	/**
	 * Flips between the form and the loading view. showNext on submit must be matched by
	 * showPrevious in the result handler, or the form stays hidden.
	 */
	private ViewSwitcher mViewSwitcher;
	private View regLoading;
	private AnimationDrawable loadingAnimation;
	private LoadingDialog loading;

	/**
	 * Holds the mobile number at index 0 and the display name at index 1, or nothing when the
	 * picked contact has no phone.
	 */
	private List<String> phoneNumber;
	private Button btnAddressBook;
	AppContext appContext;// 上下文全局变量
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_new_logistics_truck);

		// Read before initView because initView uses it to choose the title and prefill the
		// fields.
		truckDetail = (TmsTruck) getIntent().getSerializableExtra("truckDetail");
		// appContext must be assigned before initSysCode, which reads the cached code lists from
		// it.
		appContext=(AppContext) getApplication();
		user=appContext.getLoginInfo();
		initSysCode();//初始化系统基础代码
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mViewSwitcher = (ViewSwitcher) this.findViewById(R.id.publish_truck_new_view_switcher);
		regLoading = findViewById(R.id.publish_truck_new_loading);
		
		// Runs after the switcher and loading view are looked up, so the submit listener can rely
		// on them.
		initView();
	}

	/**
	 * 控件初始化 
	 */
	private void initView(){
		// 输入框初始化
		txt_truckNo = (EditText) findViewById(R.id.publish_truck_no);
		txt_mobile = (EditText) findViewById(R.id.publish_driver_mobile);
		txt_trucker = (EditText) findViewById(R.id.publish_driver_name);
		txt_truckType = (EditText) findViewById(R.id.publish_truck_type);
		txt_truckLength = (EditText) findViewById(R.id.publish_truck_length);
		txt_truckWeight = (EditText) findViewById(R.id.publish_truck_weight);
		txt_truckKind = (EditText) findViewById(R.id.publish_truck_kind);
		// The three picker fields open wheel dialogs on touch rather than taking typed input.
		txt_truckKind.setOnTouchListener(mTruckKindOnTouch);
		txt_truckLength.setOnTouchListener(mTruckLengthOnTouch);
		txt_truckType.setOnTouchListener(mTruckTypeOnTouch);
		// 按钮初始化
		mHeadBack = (Button) findViewById(R.id.publish_truck_header_back);
		btn_submit = (Button) findViewById(R.id.publish_truck_btn_submit);
		btnAddressBook = (Button) findViewById(R.id.notice_address_book);
		btnAddressBook.setOnClickListener(btnOnClickListener);//监听按钮
		mHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		
		// A passed-in truck prefills every field. Otherwise the form starts empty in "add" mode.
		if (truckDetail != null) {
			mHeadTitle.setText("编辑车辆");
			initData(truckDetail); 
		} else {
			mHeadTitle.setText("新增车辆");
		}
		// 设置点击事件
		mHeadBack.setOnClickListener(UIHelper.finish(this));
		btn_submit.setOnClickListener(mSubmitClick);
	}
	
	//按钮监听
	private OnClickListener btnOnClickListener = new OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == R.id.notice_address_book) {// 通讯录
						// Opens the system contact picker. The chosen contact comes back in
						// onActivityResult, which does not check request code 0 and acts only on
						// RESULT_OK.
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("vnd.android.cursor.dir/contact");
						startActivityForResult(intent, 0);
					}
				}
			};// 按钮监听结束
			
	// 选择车辆长度
	OnTouchListener mTruckLengthOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN opens the dialog, so one tap shows one dialog. Returning false
			// leaves the event to the EditText's normal handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 获取窗口中的宽、高
				int width = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getWidth();
				int height = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getHeight();
				// 字体值
				int textSize = StringUtils.adjustFontSize(width, height) + 4;
				Builder dialog = new EpzDialog.Builder(
						PublishNewTruckActivity.this);
				dialog.setTitle("选择车辆长度");
				// 设置初始展示画布
				final WheelView catalogWheel = new com.raldevio.epz.widget.WheelView(
						PublishNewTruckActivity.this, textSize, 80);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// getCurrentItem is an index into truckLengths, the same array given to
						// the adapter below. For example, index 1 with the built-in list writes
						// "4.2".
						txt_truckLength.setText(truckLengths[catalogWheel
								.getCurrentItem()].toString());
					}
				});


				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				// Cyclic lets the wheel wrap from the last entry back to the first.
				catalogWheel.setCyclic(true);

				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						truckLengths));
				dialog.setContentView(catalogWheel);
				dialog.create().show();

			}
			return false;
		}
	};
	// 选择车辆类型
	OnTouchListener mTruckTypeOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same flow as the length picker, but it fills txt_truckType from truckTypes.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 获取窗口中的宽、高
				int width = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getWidth();
				int height = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getHeight();
				// 字体值
				int textSize = StringUtils.adjustFontSize(width, height) + 4;
				Builder dialog = new EpzDialog.Builder(
						PublishNewTruckActivity.this);
				dialog.setTitle("选择车辆类型");
				// 设置初始展示画布
				final WheelView catalogWheel = new com.raldevio.epz.widget.WheelView(
						PublishNewTruckActivity.this, textSize, 180);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_truckType.setText(truckTypes[catalogWheel
										.getCurrentItem()].toString());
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
						truckTypes));
				dialog.setContentView(catalogWheel);
				dialog.create().show();

			}
			return false;
		}
	};

	// 选择车辆种类
	OnTouchListener mTruckKindOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same flow as the length picker, but it fills txt_truckKind from truckKinds.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 获取窗口中的宽、高
				int width = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getWidth();
				int height = PublishNewTruckActivity.this.getWindowManager()
						.getDefaultDisplay().getHeight();
				// 字体值
				int textSize = StringUtils.adjustFontSize(width, height) + 4;
				Builder dialog = new EpzDialog.Builder(
						PublishNewTruckActivity.this);
				dialog.setTitle("选择车辆类别");
				// 设置初始展示画布
				final WheelView catalogWheel = new com.raldevio.epz.widget.WheelView(
						PublishNewTruckActivity.this, textSize, 180);
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txt_truckKind.setText(truckKinds[catalogWheel
										.getCurrentItem()].toString());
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
						truckKinds));
				dialog.setContentView(catalogWheel);
				dialog.create().show();

			}
			return false;
		}
	};
	
	
	private Button btn_submit;// 提交按钮

	// 监听发布车辆单击事件
	private OnClickListener mSubmitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before any toast or the loading view appears.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘

			// Fields are checked in this order: plate, length, weight, type, kind, contact,
			// mobile. The first empty one shows its toast and stops. For example, a filled plate
			// with an empty length only shows the length message.
			String truckNo = txt_truckNo.getText().toString().trim();
			if (StringUtils.isEmpty(truckNo)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_new_truckNo_null));
				return;
			}
			// 车辆长度
			String truckLength = txt_truckLength.getText().toString().trim();
			if (StringUtils.isEmpty(truckLength)) {
				UIHelper.ToastMessage(
						v.getContext(),
						getString(R.string.msg_publish_truck_new_truckLength_null));
				return;
			}
			// 载重
			String truckWeight = txt_truckWeight.getText().toString().trim();
			if (StringUtils.isEmpty(truckWeight)) {
				UIHelper.ToastMessage(
						v.getContext(),
						getString(R.string.msg_publish_truck_new_truckWeight_null));
				return;
			}
			// 车辆类型
			String truckType = txt_truckType.getText().toString().trim();
			if (StringUtils.isEmpty(truckType)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_new_truckType_null));
				return;
			}
			// 車辆种类
			String truckKind = txt_truckKind.getText().toString().trim();
			if (StringUtils.isEmpty(truckKind)) {
				UIHelper.ToastMessage(
						v.getContext(),
						getString(R.string.msg_publish_truck_new_truckKind_null));
				return;
			}
			// 联系人
			String linkMan = txt_trucker.getText().toString().trim();
			if (StringUtils.isEmpty(linkMan)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_new_linkMan_null));
				return;
			}
			// 联系手机
			String mobile = txt_mobile.getText().toString().trim();
			if (StringUtils.isEmpty(mobile)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_publish_truck_new_mobile_null));
				return;
			}
			// Id choice: edit mode keeps truckDetail's id. Otherwise a nonzero truckId from the
			// phone lookup is used, and if there is neither, the id is left unset.
			TmsTruck tmsTruck = new TmsTruck();
			// 车辆编号
			if (truckDetail != null) {
				tmsTruck.setId(truckDetail.getId());
				
			}
			else{
				if(truckId != 0)
				{
					tmsTruck.setId(truckId);
				}
			}
			// 車辆种类
			tmsTruck.setGoodsTypeName(truckKind);
			// 车辆牌照
			tmsTruck.setTruckNo(truckNo);
			// 车辆类型
			tmsTruck.setTruckTypeName(truckType);
			// 车辆长度
			tmsTruck.setTruckLength(truckLength);
			// 联系人
			tmsTruck.setLinkMan(linkMan);
			// 联系人手机
			tmsTruck.setMobilePhone(mobile);
			// 车辆载重
			tmsTruck.setWeight(truckWeight);
			// When not logged in, only the login dialog is shown and nothing is sent.
			if (!appContext.isLogin()) {
				UIHelper.showLoginDialog(PublishNewTruckActivity.this);
			} else {
				// The loading animation starts and the loading view is shown before the worker
				// thread begins.
				loadingAnimation = (AnimationDrawable) regLoading.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();
				submitPublishNewTruck(tmsTruck); 
			}

		}
	};


	// 提交发布车辆
	private void submitPublishNewTruck(final TmsTruck tmsTruck) {
		// Created on the main thread, so handleMessage runs on the UI thread. It returns to the
		// form for every outcome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mViewSwitcher.showPrevious();
				// Codes set by the worker: 1 means success, 0 means the server refused and obj
				// holds its message, and -1 means an exception is carried in obj.
				if (msg.what == 1) {
					UIHelper.ToastMessage(PublishNewTruckActivity.this,
							R.string.msg_publish_truck_new_submit_successful);
					// On success, opens OwnerTruckPush with isRefresh set to true. This screen is
					// not finished here.
					Intent intent = new Intent(PublishNewTruckActivity.this,
							OwnerTruckPush.class);
					intent.putExtra("isRefresh", true);
					startActivity(intent);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(
							PublishNewTruckActivity.this,
							getString(R.string.msg_publish_truck_submit_fail)
									+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PublishNewTruckActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The blocking network call runs off the main thread. The message is sent
					// after the try/catch, so the handler always receives exactly one message.
					AppContext ac = (AppContext) getApplication();
					Result res = ac.submitNewTruck(tmsTruck);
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
	
	//车辆详细信息初始化
	private void initData(TmsTruck truckDetail) {
		// Copies each field of the passed truck into the matching input, the same mapping that
		// submit reverses.
		txt_truckNo.setText(truckDetail.getTruckNo());
		txt_mobile.setText(truckDetail.getMobilePhone());
		txt_trucker.setText(truckDetail.getLinkMan());
		txt_truckType.setText(truckDetail.getTruckTypeName());
		txt_truckLength.setText(truckDetail.getTruckLength());
		txt_truckWeight.setText(truckDetail.getWeight());
		txt_truckKind.setText(truckDetail.getGoodsTypeName());
	}
	
	//初始化系统代码
	public void initSysCode() {
		SysCodeList sysCodeList;
		SysCode sysCode;
		//取车辆类型系统代码 10001-10006
		if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10006");
			if (sysCodeList != null&&sysCodeList.getCodeList()!=null &&sysCodeList.getCodeList().size() > 0) {
				truckTypes=new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = (SysCode) sysCodeList.getCodeList().get(i);
					truckTypes[i] = sysCode.getName();
				}
			}
		} 
		
		//取车辆长度系统代码 10001-10105
		if (appContext.getSysCodeListByKey("sysCode_10001-10105") != null) { 
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10105");
			if (sysCodeList != null&&sysCodeList.getCodeList()!=null &&sysCodeList.getCodeList().size() > 0) {
				truckLengths=new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = (SysCode) sysCodeList.getCodeList().get(i);
					truckLengths[i] = sysCode.getName();
				}
			}
		} 
		
		//取车辆种类系统代码 10001-10021
		if (appContext.getSysCodeListByKey("sysCode_10001-10021") != null) { 
			sysCodeList = appContext.getSysCodeListByKey("sysCode_10001-10021");
			if (sysCodeList != null&&sysCodeList.getCodeList()!=null &&sysCodeList.getCodeList().size() > 0) {
				truckKinds=new String[sysCodeList.getCodeList().size()];
				for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
					sysCode = (SysCode) sysCodeList.getCodeList().get(i);
					truckKinds[i] = sysCode.getName();
				}
			}
		} 
	}
	
	//通过车牌查询自动匹配司机信息
	public void initDriverData(final String truckNo) {
		// Expects the result text to be "name,mobile". It fills the driver name and mobile only
		// when the split gives at least two parts, so "name,number" sets both fields and a single
		// value changes nothing. Codes 0 and -1 leave the form untouched.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String TruckNOsStr = (String) msg.obj;
					if (TruckNOsStr != null && TruckNOsStr != "") {
						String[] str = TruckNOsStr.split(",");
							if (str.length > 1) {
								txt_trucker.setText(str[0]);
								txt_mobile.setText(str[1]);
							}
					}
				}else if(msg.what==0){
					
				}else if(msg.what==-1){
					 
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// Runs on a worker thread. The result's message text carries the
					// comma-separated pair on success.
					Result res = ac.selectDriverInfo(truckNo);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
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
	
	/**
	 * 导入通信录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled. truckId is cleared first so an id from an earlier
		// lookup cannot attach to a different contact.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			truckId = 0;
			Uri contactData = data.getData();
			// The cursor points at the picked contact's row, and moveToFirst positions it for
			// getPhoneContacts.
			Cursor c = managedQuery(contactData, null, null, null, null);
			c.moveToFirst();

			// An empty list means the contact has no phone, so nothing is filled. When the contact
			// has a phone but no mobile, both entries are empty strings and the later lookup skips
			// the network.
			phoneNumber = getPhoneContacts(c);// 获取电话号码
			// 联系人没有电话号码时结果为空
			if (phoneNumber.size() > 1) {
				// 电话号码
				txt_mobile.setText(phoneNumber.get(0));
				// 联系人名称
				txt_trucker.setText(phoneNumber.get(1));

				// Looks up an existing truck by the mobile number just taken from the contact.
				queryPhoneNoIsExist(phoneNumber.get(0).toString());
			}
		   
		}// 导入通信录结束
	}
	/**
	 * 获取电话号码 返回电话号码及联系人姓名
	 */
	private List<String> getPhoneContacts(Cursor phoneCursor) {
		// Reads the contact's HAS_PHONE_NUMBER flag. A value of 0 skips the phone query and
		// returns an empty list.
		int phoneColumn = phoneCursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER);
	    int phoneNum = phoneCursor.getInt(phoneColumn);
		
		String phoneNo = "";
		String phoneName="";
		
		List<String> phoneResult=new ArrayList<String>(); 

		// 判断是否有这个联系人
		if (phoneNum > 0) { 
			// 获得联系人的ID号
			int idColumn = phoneCursor.getColumnIndex(PhoneLookup._ID);
			// The contact id ties the phone query below to this one contact.
			String contactId = phoneCursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phones = this.getContentResolver().query(Phone.CONTENT_URI,null, Phone.CONTACT_ID + " = ?", new String[] { contactId },null);
			// Walks every phone row of the contact until isAfterLast.
			if (phones.moveToFirst()) {
				while (phones.isAfterLast() == false) {
					// 获得联系人的电话号码的columnheaer
					int index = phones.getColumnIndex(Phone.NUMBER);
					int typeindex = phones.getColumnIndex(Phone.TYPE); 
					int phone_type = phones.getInt(typeindex);					
					String phoneNumber = phones.getString(index); 
					String name =phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
							
					// 过滤电话号码(只取移动的手机电话)
					switch (phone_type) {

					// Only type 2, the mobile type in ContactsContract, is kept. A later mobile
					// row overwrites an earlier one, so with two mobiles the second wins. All
					// whitespace is removed, so "138 0000 0000" becomes "13800000000".
					case 2:
						phoneNo = phoneNumber.replaceAll("\\s*", "");// 去掉空格
						phoneName=name;
						break;
 
					default:
						break;
					}
					// 将指针移到下一个位置
					phones.moveToNext();
				}

			}
			// The phone cursor is closed here because it is queried directly and not managed by
			// the activity.
			if (!phones.isClosed()) {
				phones.close();
			}
			// Both entries are always added once the contact has a phone, even when no mobile row
			// matched.
			phoneResult.add(phoneNo);
			phoneResult.add(phoneName); 
		} 
		return phoneResult;
	}
	//手机号码是否存在在数据库中
	private void queryPhoneNoIsExist(final String phoneNo){
		// On code 1, the first truck returned fills every field, and its id is stored in truckId
		// so the next submit targets that truck. Any other code leaves the form as it is.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what==1){
					TmsTruck tmsTruck=((List<TmsTruck>)msg.obj).get(0);

					txt_truckNo.setText(tmsTruck.getTruckNo());
					txt_mobile.setText(tmsTruck.getMobilePhone());
					txt_trucker.setText(tmsTruck.getLinkMan());
					txt_truckType.setText(tmsTruck.getTruckTypeName());
					txt_truckLength.setText(tmsTruck.getTruckLength());
					txt_truckWeight.setText(tmsTruck.getWeight());
					txt_truckKind.setText(tmsTruck.getGoodsTypeName());
					truckId=tmsTruck.getId();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// An empty number skips the server call. The message then keeps its default
					// code 0, which the handler ignores.
					if(phoneNo!=null && !phoneNo.equals(""))
					{
					TmsTruckList res = ac.getTruckInfoByLinkMan(phoneNo); 
								// A page size above 0 counts as found, and the truck list goes to
								// the handler.
								if(res.getPageSize()>0){
									msg.what = 1; 
									msg.obj = res.getTrucklist();
								}else{
									msg.what = 0;
									msg.obj = "";
								} 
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
