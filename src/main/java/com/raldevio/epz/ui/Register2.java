/*
 * Collects a driver's contact and truck details in a second registration step, taking the mobile
 * number, password and member type from the launching Intent's extras. Truck type and truck length
 * are picked from wheel dialogs built from string arrays; onCreate swaps the length list for
 * cached system codes when any exist. Submitting checks the required fields, builds a User and
 * sends it on a background thread. A Handler made on the UI thread takes the outcome, saves the
 * login info, opens the driver main screen, and then starts a second background call that reports
 * a "register" behaviour. The submit button and header progress bar are the shared state switched
 * on and off along this path.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class Register2 extends BaseActivity {

	/**
	 * Every listener uses this to hide the soft keyboard before it opens a dialog or submits.
	 */
	private InputMethodManager imm;
	private AnimationDrawable loadingAnimation;

	private EditText txt_contact_name;
	private EditText txt_truck_no;
	private EditText txt_recommendMan;
	private EditText txt_weight;
	private EditText txt_length;
	private EditText txt_type;
	private Button btn_submit;

	private Button mHeadBack;
	private ProgressBar mHeadProgress;

	/**
	 * Read from the extras and copied onto the user the server returns; the outgoing request
	 * carries the fixed type "40" instead.
	 */
	private String memType;
	private String mobile;

	private String pwd;
	/**
	 * Default labels for the type wheel; the label text itself is what gets submitted, not a code.
	 */
	private String[] truckType = new String[] { "平板车", "高栏车", "半挂车", "箱式车",
			"海关监管车", "自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆",
			"危险品运输" };
	/**
	 * Default lengths; onCreate may replace this array, and the listener reads the field on each
	 * touch, so it always uses the current array.
	 */
	private String[] truckLength = new String[] { "3.2", "4.2", "5", "6.3",
			"6.8", "7.2", "7.6", "8", "9.6", "12", "13", "12.5", "16", "17.5" };

	/**
	 * The dialog opens only on ACTION_DOWN; returning false lets the EditText still run its own
	 * touch handling.
	 */
	private View.OnTouchListener mTruckTypeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder dialog = new EpzDialog.Builder(Register2.this);
				dialog.setTitle("选择分类");

				// Declared final so the positive button's listener can read the item the wheel is
				// on when the user confirms.
				final WheelView catalogWheel = new WheelView(Register2.this, fontSize, 100);

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The wheel's adapter wraps this same array, so getCurrentItem stays
						// within its bounds.
						txt_type.setText(truckType[catalogWheel.getCurrentItem()].toString());
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// A cyclic wheel wraps from the last item back to the first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckType));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	/**
	 * Works like the type picker but fills txt_length from truckLength.
	 */
	private View.OnTouchListener mTruckLengthOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				int fontSize = StringUtils.adjustFontSize(width, height) + 4;

				EpzDialog.Builder dialog = new EpzDialog.Builder(Register2.this);
				dialog.setTitle("选择分类");

				final WheelView catalogWheel = new WheelView(Register2.this, fontSize, 100);

				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						txt_length.setText(truckLength[catalogWheel.getCurrentItem()].toString());
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(truckLength));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	/**
	 * Checks contact name, truck number, truck type, length and weight in that order. The first
	 * empty one shows a toast, turns the button and progress bar back to their idle state and
	 * returns. The recommender is optional.
	 */
	private View.OnClickListener mSubmitAdditClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// The button stays disabled until a check fails or the Handler in submitRegisterAddit
			// turns it back on, so a second tap cannot start another submission.
			btn_submit.setClickable(false);
			mHeadProgress.setVisibility(View.VISIBLE);

			//获取联系人
			String contactName = txt_contact_name.getText().toString();
			if (StringUtils.isEmpty(contactName)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_contact_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			//获取车牌号
			String truckNo = txt_truck_no.getText().toString();
			if (StringUtils.isEmpty(truckNo)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_truck_no_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			//获取推荐人
			String recommendMan = txt_recommendMan.getText().toString();
			// Trimmed only when present, so an empty or null recommender is passed through
			// unchanged.
			if (!StringUtils.isEmpty(recommendMan)) {
				recommendMan = recommendMan.trim();
			}

			//获取车辆类型
			String truckType = txt_type.getText().toString();
			if (StringUtils.isEmpty(truckType)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_truck_type_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			//获取车长
			String truckLength = txt_length.getText().toString();
			if (StringUtils.isEmpty(truckLength)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_truck_length_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}
			//获取载重量
			String truckWeight = txt_weight.getText().toString();
			if (StringUtils.isEmpty(truckWeight)) {
				UIHelper.ToastMessage(v.getContext(),
						getString(R.string.msg_reg_truck_weight_null));
				btn_submit.setClickable(true);
				mHeadProgress.setVisibility(View.GONE);
				return;
			}

			User user = new User();
			user.setMobile(mobile);
			user.setPwd(pwd);
			user.setContactName(contactName.trim());
			user.setTruckNo(truckNo.trim());
			user.setRecommendMan(recommendMan);
			user.setTruckType(truckType.trim());
			user.setTruckLength(truckLength.trim());
			user.setTruckWeight(truckWeight.trim());
			// The request always uses member type "40", whatever came in the extras.
			user.setMemType("40");
			btn_submit.setClickable(false);
			submitRegisterAddit(user);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);

		// getExtras is used without a null check, so the launching Intent must carry "mobile",
		// "pwd" and "memType".
		Bundle bundle = this.getIntent().getExtras();
		mobile = bundle.getString("mobile");
		pwd = bundle.getString("pwd");
		memType = bundle.getString("memType");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mHeadBack = (Button) this.findViewById(R.id.register_header_back);
		mHeadProgress = (ProgressBar) this.findViewById(R.id.register_header_progress);

		btn_submit = (Button) this.findViewById(R.id.reg_btn_submit);
		txt_contact_name = (EditText) this.findViewById(R.id.reg_contact_name);
		txt_truck_no = (EditText) this.findViewById(R.id.reg_truck_no);
		txt_recommendMan = (EditText) this.findViewById(R.id.reg_recommend_man);
		txt_type = (EditText) this.findViewById(R.id.publish_truck_type);
		txt_weight = (EditText) this.findViewById(R.id.publish_truck_weight);
		txt_length = (EditText) this.findViewById(R.id.publish_truck_length);

		txt_type.setOnTouchListener(mTruckTypeOnTouch);
		txt_length.setOnTouchListener(mTruckLengthOnTouch);
		btn_submit.setOnClickListener(mSubmitAdditClick);

		mHeadBack.setOnClickListener(UIHelper.finish(this));
		AppContext ac = (AppContext) getApplication();
		//初始化车长
		if (ac.getSysCodeListByKey("sysCode_10001-10105") != null) {
			SysCodeList sysCodeList = ac.getSysCodeListByKey("sysCode_10001-10105");
			if (sysCodeList != null) {
				if (sysCodeList.getCodeList() != null && sysCodeList.getCodeList().size() > 0) {
					truckLength = new String[sysCodeList.getCodeList().size()];
					for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
						SysCodeList.SysCode sysCode = sysCodeList.getCodeList().get(i);
						truckLength[i] = sysCode.getName();
					}
				}
			}
		}
	}

	/**
	 * The Handler is created on the calling UI thread, so handleMessage can touch views. The
	 * worker thread posts exactly one Message with what set to 1, 0 or -1.
	 */
	@SuppressLint("HandlerLeak")
	private void submitRegisterAddit(final User user) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hidden first, so the progress bar goes away on every outcome.
				mHeadProgress.setVisibility(View.GONE);
				// On success the button stays disabled, because the flow moves on to the driver
				// main screen.
				if (msg.what == 1) {
					btn_submit.setClickable(false);
					UIHelper.ToastMessage(Register2.this, R.string.msg_reg2_submit_successful);
					AppContext ac = (AppContext) getApplication();
					ac.saveLoginInfo((User) msg.obj);
					Intent intent = new Intent(Register2.this, DriverMainActivity.class);
					startActivity(intent);
					// Runs only after a successful registration, as its own asynchronous call.
					clientActivityOpp("register", 1);
				} else if (msg.what == 0) {
					btn_submit.setClickable(true);
					UIHelper.ToastMessage(Register2.this, getString(R.string.msg_reg2_submit_fail) + msg.obj);
				} else if (msg.what == -1) {
					btn_submit.setClickable(true);
					((AppException) msg.obj).makeToast(Register2.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// The password, remember-me flag and memType are set on the returned user
					// before the Handler saves it as login info.
					User regUser = ac.submitRegisterAddit(user);
					regUser.setPwd(user.getPwd());
					regUser.setRememberMe(true);
					regUser.setMemType(memType);
					// The user's validation Result, not the lack of an exception, decides between
					// success and failure.
					Result res = regUser.getValidate();
					if (res.OK()) {
						msg.what = 1;// 成功
						msg.obj = regUser;
					} else {
						msg.what = 0;// 失败
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from every branch, so the UI always leaves the waiting state.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Reports a behaviour type and count on a background thread. Only success is shown, as a
	 * toast; failure and exception results are ignored.
	 */
	private void clientActivityOpp(final String behaviorType, final int times) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {//积分成功
					UIHelper.ToastMessage(Register2.this, R.string.msg_lottery_rotary_opp_successful);
				} else if (msg.what == 0) {//积分失败
				} else if (msg.what == -1) {
				}
			}
		};

		//异步积分
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.addLotteryRotaryOpp(behaviorType, times);
					if (res.OK()) {
						msg.what = 1;//成功
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;//失败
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


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
