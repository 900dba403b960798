/*
 * Runs a spinning prize wheel with eight segments, backed by server calls that each run on a
 * background thread and report back through their own UI-thread Handler. When the screen is
 * created, the server supplies the remaining spin count and any earlier awards. A first click on
 * the arrow uses up one spin, starts the wheel and sound, and asks the server for a result under a
 * new UUID. A second click, while the wheel still turns, sets the segment to stop on from that
 * reply and confirms the draw with the server. showEndRotate passes the stopped segment's text to
 * handler, which shows the prize; the fields requestAward, requestAwardGet, requestGuid and
 * lotteryTimes carry the state between these steps.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.view.DynamicImage;
import com.raldevio.epz.view.LotteryView;
import com.raldevio.epz.view.RotateListener;

import java.util.ArrayList;
import java.util.UUID;

public class LotteryRotary extends BaseActivity implements RotateListener,
		View.OnClickListener {
	private AppContext appContext;
	private LotteryView lotteryView = null;
	private DynamicImage arrowBtn;
	private TextView count;
	private TextView awardList;
	private Button btnHome;
	public ArrayList<String> arrayList;
	private String[] itemText;
	private int[] itemColor;
	private float surfacViewWidth = 0;
	private float surfacViewHeight = 0;
	private SoundPool soundPool = null;
	private int explosionId = 0;
	private int playSourceId = 0;
	/**
	 * requestAward is -3 before any spin and -1 while a spin is running without a used reply; it
	 * becomes -2 when the server refuses, or the award index (zero or more) once a reply has been
	 * applied.
	 */
	private int requestAward = -3;
	private String requestGuid = "";
	/**
	 * lotteryTimes holds the remaining spins, and is set to -3 after a refusal so that handler
	 * shows no prize dialog.
	 */
	private int lotteryTimes = 0;
	/**
	 * requestAwardGet holds the latest server reply: -3 means no reply yet, -1 an exception, -2 a
	 * refusal, otherwise the parsed award index.
	 */
	private int requestAwardGet = -3;
	private String awards = "";
	private int allAwardsCount = 0;  //记录获取的物品个数

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// handler acts only once the view reports that rotation is disabled, and then it stops
			// the looping sound and the arrow animation.
			if (!lotteryView.isRotateEnabled()) {
				soundPool.stop(playSourceId);
				arrowBtn.stopRotation();
				if (lotteryTimes < 0) {
					return;
				}
				arrowBtn.setClickable(false);
				showDialog("恭喜您获得了", msg.obj.toString());
				// Only positive awards are added to the list, with a line break after every second
				// one; after the fourth award, for example, allAwardsCount is 4 and a break is
				// appended.
				if (requestAward > 0) {
					allAwardsCount += 1;
					awards = awards + msg.obj.toString() + ",";
					if(allAwardsCount%2 == 0)
					awards = awards + "\r\n\r\r"; 
					awardList.setText("您已抽中：\r\n\r\r" + awards);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_rotary);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The count request can start before initView because its Handler runs on the main thread,
		// which cannot process the reply until onCreate has returned and the views have been
		// found.
		requestLotteryOppCount();
		initView();
	}

	protected void onResume() {
		super.onResume();
		// The SoundPool is rebuilt here because onPause releases it and sets it to null.
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			explosionId = soundPool.load(this, R.raw.lotteryrotarymusic, 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (soundPool != null) {
			soundPool.stop(explosionId);
			soundPool.release();
			soundPool = null;
		}
		if (lotteryView != null) {
			lotteryView.rotateDisable();
			// Once the wheel exists, pausing also finishes the activity, so a spin never resumes
			// after the screen is left.
			finish();
		}
	}

	public void initView() {
		initItem();
		appContext = (AppContext) getApplication();
		arrowBtn = (DynamicImage) findViewById(R.id.lottery_rotary_arrowBtn);
		lotteryView = (LotteryView) findViewById(R.id.lottery_rotary_lotteryView);
		count = (TextView) findViewById(R.id.lottery_rotary_count);
		awardList = (TextView) findViewById(R.id.lottery_rotary_award_list);
		btnHome = (Button) findViewById(R.id.lottery_rotary_header_home);
		btnHome.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showHome(LotteryRotary.this);
			}
		});

		arrowBtn.setOnClickListener(this);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		// The three sizes are scaled against a 480-pixel-wide screen; on a 720-pixel screen they
		// come to 270, 27 and 135.
		lotteryView.initAll(itemColor, itemText, screenWidth * 180 / 480,
				screenWidth * 18 / 480, screenWidth * 90 / 480);
		lotteryView.setRotateListener(this);
		lotteryView.start();
		surfacViewHeight = lotteryView.getHeight();
		surfacViewWidth = lotteryView.getWidth();
		Log.d("Log", "width = " + surfacViewWidth + ":height = "
				+ surfacViewHeight);
	}

	public void initItem() {
		// itemColor and itemText are parallel, one entry per wheel segment, and the award index
		// chooses the segment.
		itemColor = new int[] { 0xFFFE9F01, 0xFFDE5F37, 0xFF10ACDF, 0xFFFE9F01,
				0xFF10ACDF, 0xFFFE9F01, 0xFFDE5F37, 0xFF10ACDF };
		itemText = new String[] { "再来一次", "智能手机", "10配载币", "行车记录仪", "50配载币",
				"100元油卡", "10元Q币", "50元话费" };
	}

	public void begin(float speed, int textNumber, boolean isCenterShowText) {
		lotteryView.setDirection(speed, textNumber, isCenterShowText);
		lotteryView.rotateEnable();
		// A loop count of -1 repeats the sound until handler stops it through playSourceId.
		playSourceId = soundPool.play(explosionId, 1.0f, 1.0f, 0, -1, 1.0f);
	}

	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				arrowBtn.setClickable(true);
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void showEndRotate(String str) {
		Message message = new Message();
		message.obj = str;
		handler.sendMessage(message);
	}

	public void onClick(View view) {
		// 网络判断
		if (!lotteryView.isRotateEnabled() && !lotteryView.isRoating()
				&& !appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
			return;
		}
		if (!lotteryView.isRotateEnabled()) {
			if (lotteryTimes > 0) {
				arrowBtn.setClickable(false);
				lotteryTimes -= 1;
				count.setText(String.valueOf(lotteryTimes));
				begin(Math.abs(30), 8, false);
				arrowBtn.startRoation(new int[] {
						R.drawable.lottery_rotary_arrow_green,
						R.drawable.lottery_rotary_arrow_red }, 200);
				// requestAward still at -1 means the previous spin stopped without using a server
				// result, so that draw's record is deleted under its old guid before a new guid is
				// made.
				if (requestAward == -1) {
					deleteLotteryResult(requestGuid);
				}
				requestAward = -1;
				requestAwardGet = -3;
				requestGuid = getGuid();
				if (!requestGuid.equalsIgnoreCase("")) {
					requestLottery(requestGuid);
				}

			} else {
				showDialog("友情提示", "您已经没有抽奖机会了。");
			}
		} else if (!lotteryView.isRoating()) {
			// A reply that has arrived replaces requestAward; if none has, requestAward stays -1.
			if (requestAwardGet != -3) {
				requestAward = requestAwardGet;
			}
			if (requestAward == -2) {
				lotteryView.setAwards(0);
				lotteryView.setRoating(true);
				lotteryTimes = -3;
				showDialog("友情提示", "您已经没有抽奖机会了。");
				return;
			}
			// With no usable reply (-1), the wheel stops on segment 0 and the spin is refunded
			// below.
			int award = (requestAward == -1 ? 0 : requestAward);
			lotteryView.setAwards(award);
			lotteryView.setRoating(true);
			// The draw is confirmed only for a server-given award index with a guid still set; the
			// arrow stays disabled until the confirm reply comes back.
			if (!requestGuid.equalsIgnoreCase("") && requestAward >= 0) {
				confirmLottery(requestGuid);
				arrowBtn.setClickable(false);
			} else if (requestAward == -1) {
				lotteryTimes += 1;
				count.setText(String.valueOf(lotteryTimes));
			}
		}
	}

	/**
	 * The uppercased random UUID identifies one draw across the request, confirm and delete calls.
	 */
	public String getGuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString().toUpperCase();
	}

	/**
	 * 
	 * @param guid
	 *            序列号 非空
	 */
	private void requestLottery(final String guid) {
		final Handler requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				arrowBtn.setClickable(true);
				if (msg.what == 1) {
					// On success the server returns the award index as the Result's message text,
					// which is parsed here.
					requestAwardGet = Integer.parseInt(msg.obj.toString());
				} else if (msg.what == 0) {
					requestAwardGet = -2;
					// Clearing requestGuid after a refusal or an error keeps onClick from
					// confirming that draw.
					requestGuid = "";
				} else if (msg.what == -1) {
					requestAwardGet = -1;
					requestGuid = "";
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(LotteryRotary.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.requestLottery(guid);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = result.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				requestHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 
	 * @param guid
	 *            序列号非空
	 */
	private void confirmLottery(final String guid) {
		final Handler confirmHandler = new Handler() {
			public void handleMessage(Message msg) {
				arrowBtn.setClickable(true);
				if (msg.what == 1) {
					UIHelper.ToastMessage(LotteryRotary.this,
							msg.obj.toString(), 1);
					// A confirmed award of index 0 gives back one spin.
					if (requestAward == 0) {
						lotteryTimes += 1;
						count.setText(String.valueOf(lotteryTimes));
					}
				} else {
					UIHelper.ToastMessage(LotteryRotary.this,
							"您的获奖信息登记出错，请三十分钟内与客服联系，过期将作废。", 1);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.confirmLottery(guid);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = result.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				confirmHandler.sendMessage(msg);
			}
		}.start();
	}

	private void requestLotteryOppCount() {
		final Handler countHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The reply has the form count|list; "3|A,B," gives 3 spins and the awards
					// text "A,B,", and the loop counts only non-empty names, so allAwardsCount
					// becomes 2.
					lotteryTimes = Integer
							.parseInt(msg.obj.toString().split("\\|")[0]);
					awards = msg.obj.toString().split("\\|").length>1?msg.obj.toString().split("\\|")[1]:"";
					String [] awardsL = awards.split(",");
					allAwardsCount = 0;
					for(String awardsLength:awardsL){ 
				        if(!awardsLength.equalsIgnoreCase("")){
				        	allAwardsCount += 1;
				        }
				    }
					
				} else if (msg.what == 0) {
					lotteryTimes = 0;
					UIHelper.ToastMessage(LotteryRotary.this,
							msg.obj.toString());
				} else if (msg.what == -1) {
					lotteryTimes = 0;
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(LotteryRotary.this);
				}
				// The counter is refreshed for every outcome, showing 0 after a failure.
				count.setText(String.valueOf(lotteryTimes));
				if(!awards.equalsIgnoreCase(""))
					awardList.setText("您已抽中：\r\n\r\r" + awards);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.getLotteryOppCount();
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = result.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				countHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 
	 * @param guid
	 *            序列号非空
	 */
	private void deleteLotteryResult(final String guid) {
		final Handler deleteHandler = new Handler() {
			// The delete reply is received here, but nothing is done with it.
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

				} else if (msg.what == 0) {

				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.deleteLotteryRotaryResult(guid);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = result.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				deleteHandler.sendMessage(msg);
			}
		}.start();
	}
}
