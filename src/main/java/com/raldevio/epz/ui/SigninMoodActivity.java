/*
 * Shows the logged-in member's daily check-in screen. onCreate requires a login, wires the views,
 * and starts loadsigninData, which fetches the member's face, name, points, check-in state, streak
 * count, rule text and three day tips on a worker thread and hands them to a Handler on the UI
 * thread. The user picks one of five mood buttons, which sets curSigninState. Tapping a sign-in
 * button sends the matching label and the stored streak value through signinDateHandle. The
 * server's reply then decides between a toast, the tip dialog built from mapList, or an activity
 * dialog, and the data is loaded again afterwards.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SigninDateList;
import com.raldevio.epz.bean.SigninTip;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.CircleImageView;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.SignDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到
 * 
 */
public class SigninMoodActivity extends BaseActivity {

	/**
	 * Login info captured once in onCreate; its member type picks both the label set and which
	 * mood row is shown.
	 */
	private User user;
	private AppContext appContext;

	private Button btnBack;
	private CircleImageView civHeadImage;
	private TextView tvMemberName, tvMemberPoints, tvSigninStatus,
			tvSigninDateCount;
	private Button btnSignin, btnOwnerSignin, btnLuckyDraw, btnPointsMarket;
	private ImageButton btnMood01, btnMood02, btnMood03, btnMood04, btnMood05;
	private ImageButton btnMoodOwner01, btnMoodOwner02, btnMoodOwner03,
			btnMoodOwner04, btnMoodOwner05;
	private LinearLayout llMoods, llMoodsOwner;
	private TextView tvSigninRule01;
	private Handler initSignInHandler;
	private Handler signinDateHandler;
	/**
	 * Streak count from the last successful load, sent as the first argument of signinSubmit; it
	 * stays empty until a load succeeds.
	 */
	private String date = "";
	/**
	 * Holds tip1 to tip3 in order after each load and is passed as is to SignDialog.
	 */
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
	private Map<String, String> tip1 = new HashMap<String, String>();
	private Map<String, String> tip2 = new HashMap<String, String>();
	private Map<String, String> tip3 = new HashMap<String, String>();

	/**
	 * Labels are indexed by curSigninState - 1. initView replaces this array by member type, and
	 * its else branch repeats this same default array.
	 */
	private String[] signinStateList = { "送货签收", "在途", "配到货", "还在等货", "被罚了" };
	/**
	 * One-based mood index from 1 to 5, defaulting to 3. The ordinary and owner rows both write
	 * this one field.
	 */
	private int curSigninState = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_mood);
		appContext = (AppContext) getApplication();
		// Without a login the activity finishes and returns before any view is looked up, so user
		// is set only for logged-in members.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this);
			SigninMoodActivity.this.finish();
			return;
		}

		user = appContext.getLoginInfo();
		initView();
		initData();
		loadsigninData();
	}

	private OnClickListener signinStateClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The displayed text is the only record of "not signed yet": the load handler writes
			// exactly this string when the state is "0". Any other text blocks the submit and
			// shows a toast instead.
			if (tvSigninStatus.getText().toString().equals("今天还没有签到哦")) {
				signinDateHandle();
			} else {
				UIHelper.ToastMessage(SigninMoodActivity.this, R.string.signined);
			}
		}
	};

	private void initView() {
		btnBack = (Button) findViewById(R.id.signin_mood_back);
		btnBack.setOnClickListener(UIHelper.finish(this));

		civHeadImage = (CircleImageView) findViewById(R.id.signin_mood_headImage);
		tvMemberName = (TextView) findViewById(R.id.signin_mood_memberName);
		tvMemberPoints = (TextView) findViewById(R.id.signin_mood_memberPoints);
		tvSigninStatus = (TextView) findViewById(R.id.signin_mood_signInStatus);
		tvSigninDateCount = (TextView) findViewById(R.id.signin_mood_signInDateCount);
		btnSignin = (Button) findViewById(R.id.signin_mood_btn_sign);
		btnOwnerSignin = (Button) findViewById(R.id.signin_mood_btn_owner_sign);
		btnSignin.setOnClickListener(signinStateClickListener);
		btnOwnerSignin.setOnClickListener(signinStateClickListener);

		btnLuckyDraw = (Button) findViewById(R.id.signin_mood_btn_luckyDraw);
		btnLuckyDraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showLuckyDraw(SigninMoodActivity.this);
			}
		});
		btnPointsMarket = (Button) findViewById(R.id.signin_mood_btn_pointsMarket);
		btnPointsMarket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds an Advert whose URL carries the current uid and passes it to AdvActivity
				// as a Serializable under the key "advert".
				AdvertList.Advert adv = new AdvertList.Advert();
				User user = ((AppContext) getApplication()).getLoginInfo();
				adv.setTitle("积分商城");
				adv.setUrl("http://m.points-shop.example/epz_phone/tms_points_market_getGoodsList.dounion?uid="
						+ user.getUid());

				Intent intent = new Intent(SigninMoodActivity.this,
						AdvActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("advert", adv);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		llMoods = (LinearLayout) findViewById(R.id.signin_mood_moods_ll);
		llMoodsOwner = (LinearLayout) findViewById(R.id.signin_mood_moods_owner_ll);

		// Member types "10" and "20" get the alternative labels. The same test in the load handler
		// shows the owner mood row for them, so the visible buttons and the labels stay in step.
		if (user.getMemType().equalsIgnoreCase("10")
				|| user.getMemType().equalsIgnoreCase("20")) {
			signinStateList = new String[] { "货到签收", "发货中", "找到车了", "还在找车",
					"有损失" };
		} else {
			signinStateList = new String[] { "送货签收", "在途", "配到货", "还在等货",
					"被罚了" };
		}

		tvSigninRule01 = (TextView) findViewById(R.id.signin_mood_rule01);
	}

	/**
	 * Both rows of five mood buttons act like radio groups: the chosen button is disabled to mark
	 * it, and the other four are enabled. For example, tapping btnMood04 disables it, enables
	 * buttons 1, 2, 3 and 5, and sets curSigninState to 4, which later selects signinStateList[3].
	 */
	private void initData() {
		btnMood01 = (ImageButton) findViewById(R.id.signin_mood_btn_mood01);
		btnMood01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMood01.setEnabled(false);
				btnMood02.setEnabled(true);
				btnMood03.setEnabled(true);
				btnMood04.setEnabled(true);
				btnMood05.setEnabled(true);
				curSigninState = 1;
			}
		});

		btnMood02 = (ImageButton) findViewById(R.id.signin_mood_btn_mood02);
		btnMood02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMood01.setEnabled(true);
				btnMood02.setEnabled(false);
				btnMood03.setEnabled(true);
				btnMood04.setEnabled(true);
				btnMood05.setEnabled(true);
				curSigninState = 2;
			}
		});

		btnMood03 = (ImageButton) findViewById(R.id.signin_mood_btn_mood03);
		btnMood03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMood01.setEnabled(true);
				btnMood02.setEnabled(true);
				btnMood03.setEnabled(false);
				btnMood04.setEnabled(true);
				btnMood05.setEnabled(true);
				curSigninState = 3;
			}
		});

		btnMood04 = (ImageButton) findViewById(R.id.signin_mood_btn_mood04);
		btnMood04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMood01.setEnabled(true);
				btnMood02.setEnabled(true);
				btnMood03.setEnabled(true);
				btnMood04.setEnabled(false);
				btnMood05.setEnabled(true);
				curSigninState = 4;
			}
		});

		btnMood05 = (ImageButton) findViewById(R.id.signin_mood_btn_mood05);
		btnMood05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMood01.setEnabled(true);
				btnMood02.setEnabled(true);
				btnMood03.setEnabled(true);
				btnMood04.setEnabled(true);
				btnMood05.setEnabled(false);
				curSigninState = 5;
			}
		});
		// Resets the selection to the middle mood and disables the third button, so the initial
		// look matches the default index.
		curSigninState = 3;
		btnMood01.setEnabled(true);
		btnMood02.setEnabled(true);
		btnMood03.setEnabled(false);
		btnMood04.setEnabled(true);
		btnMood05.setEnabled(true);

		btnMoodOwner01 = (ImageButton) findViewById(R.id.signin_mood_btn_owner_mood01);
		btnMoodOwner01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMoodOwner01.setEnabled(false);
				btnMoodOwner02.setEnabled(true);
				btnMoodOwner03.setEnabled(true);
				btnMoodOwner04.setEnabled(true);
				btnMoodOwner05.setEnabled(true);
				curSigninState = 1;
			}
		});

		btnMoodOwner02 = (ImageButton) findViewById(R.id.signin_mood_btn_owner_mood02);
		btnMoodOwner02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMoodOwner01.setEnabled(true);
				btnMoodOwner02.setEnabled(false);
				btnMoodOwner03.setEnabled(true);
				btnMoodOwner04.setEnabled(true);
				btnMoodOwner05.setEnabled(true);
				curSigninState = 2;
			}
		});

		btnMoodOwner03 = (ImageButton) findViewById(R.id.signin_mood_btn_owner_mood03);
		btnMoodOwner03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMoodOwner01.setEnabled(true);
				btnMoodOwner02.setEnabled(true);
				btnMoodOwner03.setEnabled(false);
				btnMoodOwner04.setEnabled(true);
				btnMoodOwner05.setEnabled(true);
				curSigninState = 3;
			}
		});

		btnMoodOwner04 = (ImageButton) findViewById(R.id.signin_mood_btn_owner_mood04);
		btnMoodOwner04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMoodOwner01.setEnabled(true);
				btnMoodOwner02.setEnabled(true);
				btnMoodOwner03.setEnabled(true);
				btnMoodOwner04.setEnabled(false);
				btnMoodOwner05.setEnabled(true);
				curSigninState = 4;
			}
		});

		btnMoodOwner05 = (ImageButton) findViewById(R.id.signin_mood_btn_owner_mood05);
		btnMoodOwner05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMoodOwner01.setEnabled(true);
				btnMoodOwner02.setEnabled(true);
				btnMoodOwner03.setEnabled(true);
				btnMoodOwner04.setEnabled(true);
				btnMoodOwner05.setEnabled(false);
				curSigninState = 5;
			}
		});
		// Repeats the default for the owner row. Only one row is shown after a load, so the shared
		// index matches whichever row the user sees.
		curSigninState = 3;
		btnMoodOwner01.setEnabled(true);
		btnMoodOwner02.setEnabled(true);
		btnMoodOwner03.setEnabled(false);
		btnMoodOwner04.setEnabled(true);
		btnMoodOwner05.setEnabled(true);
	}

	/**
	 * 加载签到信息
	 */
	private void loadsigninData() {
		// Each call creates a new Handler on the calling thread, which is the UI thread for every
		// caller here: onCreate, the sign-in handler and the dialog buttons. The worker reads the
		// field when it sends, so the reply goes to the newest Handler.
		initSignInHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A what of 1 carries a SigninDateList. A what of -1 carries either an error
				// String or an AppException from the worker.
				if (msg.what == 1 && msg.obj != null) {
					SigninDateList res = (SigninDateList) msg.obj;
					String url = res.getLogoUrl();
					String name = res.getMemberName();
					String points = res.getPoints();
					String state = res.getSignState();
					String signinDateCount = res.getSignInDateCount();
					date = signinDateCount;
					String rule = res.getRule();

					List<SigninTip> tipsList = res.getSigninDateList();
					// A logo URL of "空" is treated as no picture and replaced by an empty string
					// before showUserFace.
					if (url.equals("空")) {
						url = "";
					}
					UIHelper.showUserFace(civHeadImage, url);
					tvMemberName.setText(name);
					tvMemberPoints.setText(points);
					// Only a state of exactly "0" (case ignored) means not signed yet: it shows
					// the prompt and the mood row for the member type. An empty or null state, or
					// any other value, hides both rows and shows the state text as is.
					if (StringUtils.isNullOrEmpty(state)
							|| !state.equalsIgnoreCase("0")) {
						llMoodsOwner.setVisibility(View.GONE);
						llMoods.setVisibility(View.GONE);
						tvSigninStatus.setText(state);
					} else {
						tvSigninStatus.setText("今天还没有签到哦");
						if (user.getMemType().equalsIgnoreCase("10")
								|| user.getMemType().equalsIgnoreCase("20")) {
							llMoodsOwner.setVisibility(View.VISIBLE);
							llMoods.setVisibility(View.GONE);
						} else {
							llMoods.setVisibility(View.VISIBLE);
							llMoodsOwner.setVisibility(View.GONE);
						}
					}
					tvSigninDateCount.setText("已连续签到" + signinDateCount + "天");
					tvSigninRule01.setText(Html.fromHtml(rule));

					// The tip list must hold at least three entries; only indices 0, 1 and 2 are
					// copied, each into its own reused map.
					tip1.put("day", tipsList.get(0).getDay());
					tip1.put("week", tipsList.get(0).getWeek());
					tip1.put("point", tipsList.get(0).getPoint());
					tip1.put("state", tipsList.get(0).getState());

					tip2.put("day", tipsList.get(1).getDay());
					tip2.put("week", tipsList.get(1).getWeek());
					tip2.put("point", tipsList.get(1).getPoint());
					tip2.put("state", tipsList.get(1).getState());

					tip3.put("day", tipsList.get(2).getDay());
					tip3.put("week", tipsList.get(2).getWeek());
					tip3.put("point", tipsList.get(2).getPoint());
					tip3.put("state", tipsList.get(2).getState());
					// Clearing before re-adding the same three map objects keeps the list at
					// exactly three entries across repeated loads.
					mapList.clear();
					mapList.add(tip1);
					mapList.add(tip2);
					mapList.add(tip3);
				} else if (msg.what == -1 && msg.obj != null) {
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(SigninMoodActivity.this);
					} else {
						UIHelper.ToastMessage(SigninMoodActivity.this,
								msg.obj.toString());
					}
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					SigninDateList res = ((AppContext) getApplication())
							.getSigninMood();
					// A null result or the sign-in error state both become what -1 with a fixed
					// message string. A null sign state throws here and is reported through the
					// catch as an exception.
					if (res == null
							|| res.getSignState().equals("签到异常")) {
						msg.what = -1;
						msg.obj = "获取签到信息异常";
					} else {
						msg.what = 1;
						msg.obj = res;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from the worker thread; handleMessage then runs on the thread that created
				// the Handler.
				initSignInHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 签到
	 */
	public void signinDateHandle() {
		// Replaces the previous handler on each tap; it runs on the UI thread because the click
		// listener calls this method.
		signinDateHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						// On success the error message field carries the outcome, split on '_'.
						// "abc" gives one part: toast "abc" and reload. "x_nodata" shows the tip
						// dialog, whose buttons do the reload. "x_a;b" splits the second part on
						// ';' and shows "b" in the activity dialog, so that part must contain a
						// ';' followed by text.
						String[] altStr = res.getErrorMessage().split("_");
						if (altStr.length == 1) {
							UIHelper.ToastMessage(SigninMoodActivity.this,
									altStr[0]);
							loadsigninData();
						} else if (altStr[1].contains("nodata")) {
							showSignDialog();
						} else {
							String[] activityArray = altStr[1].split(";");
							showActivityDialog(activityArray[1]);
							loadsigninData();
						}
					}
				} else if (msg.what == -1 && msg.obj != null) {
					// what -1 carries an AppException or a non-OK Result. A null Result fails the
					// msg.obj check above, so nothing is shown.
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(SigninMoodActivity.this);
					} else if (msg.obj instanceof Result) {
						UIHelper.ToastMessage(SigninMoodActivity.this,
								((Result) msg.obj).getErrorMessage());
					}
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Converts the one-based index to an array position: the default of 3 sends
					// signinStateList[2]. The field is read on the worker thread at submit time.
					String signinState = signinStateList[curSigninState - 1];
					Result res = ((AppContext) getApplication())
							.signinSubmit(date, signinState);
					// Only a non-null OK result gets what 1, so the handler's own OK check always
					// passes for these messages.
					if (res != null && res.OK()) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = -1;
						msg.obj = res;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				signinDateHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示签到是成功对话框
	 */
	private void showSignDialog() {
		// Uses the three tips from the latest load. Both buttons dismiss the dialog and reload,
		// which refreshes the status, points and streak after the sign-in.
		SignDialog.Builder builder = new SignDialog.Builder(this, mapList);
		builder.setTitle("签到成功");
		// 设置确定按钮
		builder.setPositiveButton(R.string.sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadsigninData();
					}
				});
		// 设置取消按钮
		builder.setNegativeButton(R.string.cancle,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadsigninData();
					}
				});
		builder.create().show();
	}

	/**
	 * 显示活动疑问的对话框
	 */
	private void showActivityDialog(String desc) {
		// Both buttons only dismiss the dialog, because the caller has already started a reload.
		EpzDialog.Builder builder = new EpzDialog.Builder(this);
		builder.setTitle("签到成功");
		builder.setMessage(desc);

		// 设置确定按钮
		builder.setPositiveButton(R.string.sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 设置取消按钮
		builder.setNegativeButton(R.string.cancle,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

}
