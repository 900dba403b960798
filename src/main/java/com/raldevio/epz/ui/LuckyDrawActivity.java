/*
 * Runs a nine-cell lucky-draw grid. initData loads the prize items on a worker thread and inserts
 * a draw button at the centre cell, index 4. Tapping that cell, when the server flag allows a
 * chance, starts a Timer whose task posts messages to the UI-thread handler. The first eight ticks
 * light outer cells through runLucky; later ticks step along until the lit item's id equals
 * luckyItemId. A match stops the timer and calls confirm, which reports the draw on a worker
 * thread and shows the result dialog. Afterwards getLuckyAgain refetches the ids, the score and
 * the chance flag for the next draw.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.LuckyDrawAdapter;
import com.raldevio.epz.bean.Prize;
import com.raldevio.epz.bean.PrizeDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.AsyncImageLoader;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.CircleImageView;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LuckyDrawActivity extends BaseActivity {
	private Button btnHeaderBack;
	private TextView tvHeaderTitle;
	private CircleImageView face;
	private TextView luckyDrawUsername;
	private TextView luckyDrawScore;
	private Button luckyDrawRecord;
	private Button luckyDrawRule;
	private LinearLayout luckyDrawBg;
	private GridView gridView;
	/**
	 * Both are created anew for each draw, because a cancelled Timer or TimerTask cannot be
	 * scheduled again; stopTimer cancels both.
	 */
	Timer timer;
	TimerTask task;
	private AsyncImageLoader asyncImageLoader;
	
	private AppContext appContext;
	
	private LoadingDialog loading;
	
	// 从接口取数据
	private String prizeId;
	private String luckyItem;
	private String luckyItemId;
	private String lotteryResultsId;
	
	/**
	 * Set from the prize data. A draw starts only when this equals "true", ignoring case;
	 * otherwise prizeChanceStr is shown as a toast.
	 */
	private String prizeChanceFlag;
	private String prizeChanceStr;
	
	private String prizeNeedCostScore;
	private String prizeGetPrizeOfDay;

	private int[] textIds = { R.string.s1, R.string.s2,
			R.string.s3, R.string.s4, R.string.s5,
			R.string.s6, R.string.s7, R.string.s8, R.string.s9 };
	/**
	 * Holds one color per grid cell and is handed to the adapter. Cell 4 is the centre draw button
	 * and is always given lucky_draw_chou; runLucky paints one outer cell lucky_draw_yellow and
	 * the rest c2.
	 */
	private int[] colors = { R.color.c2, R.color.c2, R.color.c2, R.color.c2,

	R.color.lucky_draw_chou, R.color.c2, R.color.c2, R.color.c2, R.color.c2 };

	LuckyDrawAdapter adapter;
	/**
	 * Filled in initData, with an extra entry inserted at index 4, so that list indices match grid
	 * cells 0 to 8.
	 */
	List<PrizeDetail> prizeDetailList = new ArrayList<PrizeDetail>();

	/**
	 * cursor is the free-spin step (0 to 8, wrapping). tick counts timer firings. runTimer is the
	 * delay and period in milliseconds. stopIndex is the step reached while searching for the
	 * winning cell.
	 */
	int cursor = 0;
	int tick = 0;
	int runTimer = 200;
	int stopIndex = 0;

	/**
	 * Created on the main thread when the activity is built, so messages sent from the Timer
	 * thread are handled where the adapter may be updated. What 1 advances the free spin; what 0
	 * walks the stop phase.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// cursor stays within 0 to 8, so this test always passes. At 8, runLucky returns 9
				// and changes no color, which gives one idle step before the wrap.
				if (cursor < 9) {
					runLucky(cursor);
					cursor++;
					if (cursor == 9) {
						cursor = 0;
					}
				}
				break;
			case 0:
				if (stopIndex < 8) {
					// runLucky returns the cell it lit, and that cell is also the list index
					// because of the entry at 4. For example, stopIndex 3 lights cell 5 and reads
					// prizeDetailList.get(5).
					int i = runLucky(stopIndex);
					PrizeDetail prizeDetail = prizeDetailList.get(i);
					String PrizeDetailId = prizeDetail.getPrizeDetailId();
					String basPrizeDetailWinDesc = prizeDetail.getBasPrizeDetailWinDesc();
					// Resetting the counters on a match lets the next draw start again from cell 0
					// with eight free-spin ticks.
					if(PrizeDetailId.equals(luckyItemId)){
						stopTimer();
						cursor = 0;
						tick = 0;
						runTimer = 200;
						stopIndex = 0;
						confirm(basPrizeDetailWinDesc);
					}else{
						// Once stopIndex reaches 8 without a match, later what 0 messages change
						// nothing.
						stopIndex ++;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_draw);
		initView();
		gridView = (GridView) findViewById(R.id.grid);
		adapter = new LuckyDrawAdapter(LuckyDrawActivity.this, prizeDetailList,
				colors);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the centre cell starts a draw. Any timer still running is cancelled first,
				// so two tasks never drive the handler at once.
				if (position == 4) {
					if(prizeChanceFlag.equalsIgnoreCase("true")){
						if (timer != null) {
							stopTimer();
						}
						timer = new Timer();
						// startTimer must run before schedule, because schedule uses the task it
						// builds. The first firing comes after runTimer ms, then one every
						// runTimer ms.
						startTimer();
						timer.schedule(
								task, runTimer,
								runTimer);
					}else{
						UIHelper.ToastMessage(appContext, prizeChanceStr);
					}
				}
			}
		});
		initData();
	}
	
	private void initView() {
		btnHeaderBack = (Button) findViewById(R.id.publish_truck_header_back);
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LuckyDrawActivity.this.finish();
			}
		});
		//设置 tittle
		tvHeaderTitle =  (TextView) findViewById(R.id.publish_truck_header_title);
		tvHeaderTitle.setText("抽奖");
		
		face = (CircleImageView) findViewById(R.id.lucky_draw_userface);
		luckyDrawUsername = (TextView) findViewById(R.id.lucky_draw_username);
		luckyDrawScore = (TextView) findViewById(R.id.lucky_draw_score);
		luckyDrawRecord = (Button) findViewById(R.id.lucky_draw_record);
		luckyDrawRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext ac = (AppContext) getApplication();
				UIHelper.showRecord(LuckyDrawActivity.this, prizeId,String.valueOf(ac.getLoginUid()));
			}
		});
		luckyDrawBg = (LinearLayout) findViewById(R.id.lucky_draw_bg);
		// The background image and the rule button both open LotteryActivity.
		luckyDrawBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LuckyDrawActivity.this, LotteryActivity.class);
				startActivity(intent);

			}
		});
		
		luckyDrawRule = (Button) findViewById(R.id.lucky_draw_rule);
		luckyDrawRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LuckyDrawActivity.this, LotteryActivity.class);
				startActivity(intent);
			}
		});
		loading = new LoadingDialog(this);
	}
	
	/**
	 * Maps steps 0 to 7 to the outer cells of the 3x3 grid in the order 0,1,2,5,8,7,6,3, going
	 * clockwise. It lights that one cell, refreshes the adapter and returns the cell index. Any
	 * other value returns 9 and leaves colors unchanged.
	 */
	private int runLucky(int current) {
		int prevIndex;
		if (current == 0) {
			colors[current] = R.color.lucky_draw_yellow;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 0;
		} else if (current == 1) {
			colors[0] = R.color.c2;
			colors[current] = R.color.lucky_draw_yellow;
			colors[2] = R.color.c2;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 1;
		} else if (current == 2) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[current] = R.color.lucky_draw_yellow;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 2;
		} else if (current == 3) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			// With current 3 the lit cell is 5, so cell 3 itself is reset here.
			colors[current] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.lucky_draw_yellow;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 5;
		} else if (current == 4) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.lucky_draw_yellow;
			adapter.notifyDataSetChanged();
			prevIndex = 8;
		} else if (current == 5) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.lucky_draw_yellow;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 7;
		} else if (current == 6) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			colors[3] = R.color.c2;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.lucky_draw_yellow;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 6;
		} else if (current == 7) {
			colors[0] = R.color.c2;
			colors[1] = R.color.c2;
			colors[2] = R.color.c2;
			colors[3] = R.color.lucky_draw_yellow;
			colors[4] = R.color.lucky_draw_chou;
			colors[5] = R.color.c2;
			colors[6] = R.color.c2;
			colors[7] = R.color.c2;
			colors[8] = R.color.c2;
			adapter.notifyDataSetChanged();
			prevIndex = 3;
		} else {
			prevIndex = 9;
		}
		return prevIndex;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			stopTimer();
		}
		super.onDestroy();
	}

	/**
	 * 关闭定时器
	 */
	private void stopTimer() {
		// Callers check timer for null first. task is assigned right after timer in the click
		// handler, so both are set by the time this runs.
		timer.cancel();
		task.cancel();
	}

	/**
	 * 创建定时任务
	 */
	private void startTimer() {
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();

				// Runs on the Timer thread, so it only posts a message and touches no view. The
				// first eight firings (tick 0 to 7) send what 1 for the free spin; from the ninth
				// on, what 0 moves into the stop phase.
				if (tick >= 8) {
					message.what = 0;
				} else {
					message.what = 1;
				}
				tick++;
				handler.sendMessage(message);
			}
		};
	}
	
	/**
	 *  抽奖获取页面数据
	 * */
	private void initData(){
		// Created on the main thread inside initData, so its callback can update views.
		final Handler prizeListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						prizeDetailList.clear();
						//获取当前列表list
						Prize prize = (Prize) msg.obj;
						List<PrizeDetail> list = prize.getPrizeDetailList();
						prizeDetailList.addAll(list);
						//创建一个新的对象PrizeDetail，禁止乱改后台列表
						PrizeDetail prizeDetail = new PrizeDetail();
						String btnDes="我要抽";
						if(prize.getPrizeNeedCostScore()!=null&&!prize.getPrizeNeedCostScore().equals("")){
							// For example, a cost of "10" gives the label "我要抽\n10积分"; a null or
							// empty cost leaves just "我要抽".
							btnDes+="\n"+prize.getPrizeNeedCostScore()+"积分";
						}
						prizeDetail.setBasPrizeDetailName(btnDes);
						prizeDetail.setBasPrizeDetailWinDesc("我要抽");
						// ArrayList.add at index 4 needs at least four server entries, otherwise
						// it throws IndexOutOfBoundsException.
						prizeDetailList.add(4, prizeDetail);
						
						adapter.notifyDataSetChanged();
						
						UIHelper.showUserFace(face,prize.getUserUrl());
						luckyDrawUsername.setText(prize.getUserName());
						luckyDrawScore.setText(prize.getUserScore());
						prizeId = String.valueOf(prize.getId());
						// The item chosen by the server; the stop phase searches the grid for this
						// id.
						luckyItemId = prize.getPrizeItemId();
						lotteryResultsId = prize.getLotteryResultsId();
						
						prizeChanceFlag = prize.getPrizeChanceFlag();
						prizeChanceStr = prize.getPrizeChanceStr();
						
						initPic(prize.getPrizeUrl());
					}
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(LuckyDrawActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Prize prize = ((AppContext) getApplication()).getluckyDraw();
					// An empty prize list is sent as what -1 with a null obj, which the handler
					// ignores without any message.
					if (null != prize && prize.getPrizeDetailList().size() > 0) {
						msg.what = 1;
						msg.obj = prize;
					} else {
						msg.what = -1;
						msg.obj = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				prizeListHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Called once the spin stops on the winning cell. It reports the draw with the stored ids, and
	 * on success shows luckymsg, the lit item's win description.
	 */
	private void confirm(final String luckymsg){
		final Handler confirmHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						ShowResult(luckymsg);
					}
				} else if (msg.what == 0) {
					if (msg.obj != null) {
						UIHelper.ToastMessage(appContext, String.valueOf(msg.obj));
					}
					// Refetching after a rejected confirm refreshes the ids and chance flag that
					// the next draw uses.
					getLuckyAgain();
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(LuckyDrawActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) getApplication()).luckyDrawConfirm(
							prizeId, lotteryResultsId,luckyItemId, "android");
					// A non-OK result is sent as what 0 with the server's error message.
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
				confirmHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getLuckyAgain(){
		final Handler luckyAgainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the outcome is checked, so the dialog closes on every reply.
				if(loading!=null)
					loading.dismiss();
				if (msg.what == 1) {
					if (msg.obj != null) {
						// Only the score, the ids and the chance fields are refreshed; the list,
						// the face and the background from initData stay as they are.
						Prize prize = (Prize) msg.obj;
						luckyDrawScore.setText(prize.getUserScore());
						prizeId = String.valueOf(prize.getId());
						luckyItemId = prize.getPrizeItemId();
						lotteryResultsId = prize.getLotteryResultsId();
						
						prizeChanceFlag = prize.getPrizeChanceFlag();
						prizeChanceStr = prize.getPrizeChanceStr();
					}
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(LuckyDrawActivity.this);
				}
			}
		};
		
		if(loading!=null){
			loading.setLoadText("加载中请稍后···");
			loading.show();
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Prize prize = ((AppContext) getApplication()).getluckyDraw();
					if (null != prize && prize.getPrizeDetailList().size() > 0) {
						msg.what = 1;
						msg.obj = prize;
					} else {
						msg.what = -1;
						msg.obj = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				luckyAgainHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Resets the grid to its idle colors, then shows the win text. Both buttons refetch through
	 * getLuckyAgain, so the next draw uses fresh ids.
	 */
	private void ShowResult(String msg){
		colors[0] = R.color.c2; 
		colors[1] = R.color.c2;
		colors[2] = R.color.c2;
		colors[3] = R.color.c2;
		colors[4] = R.color.lucky_draw_chou;
		colors[5] = R.color.c2;
		colors[6] = R.color.c2;
		colors[7] = R.color.c2;
		colors[8] = R.color.c2;
		adapter.notifyDataSetChanged();
		
		
		EpzDialog.Builder builder = new EpzDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getLuckyAgain();
					}
				});
		
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getLuckyAgain();
			}
		});

		builder.create().show();
		
	}
	
	/*
	 * 加载背景图片
	 */
    private void initPic(String imageUrl) {
    	// appContext is assigned only here, once prize data has arrived; the toast calls elsewhere
    	// in the activity read this field.
    	appContext = (AppContext) getApplication();
        asyncImageLoader = new AsyncImageLoader();
       
        // An empty URL hides the background area instead of loading an image.
        if(imageUrl.equals("")){
        	luckyDrawBg.setVisibility(View.GONE);
        }else{
        	asyncImageLoader.loadDrawable(appContext, imageUrl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                	luckyDrawBg.setBackgroundDrawable(imageDrawable);          
                }
            });
        }
    }
}
