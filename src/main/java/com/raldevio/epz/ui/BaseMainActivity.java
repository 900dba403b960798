/*
 * Base screen for the role home screens. It sets the base_main layout, starts or refreshes the
 * shared location client, and, for a logged-in user, registers a repeating alarm that starts
 * OnroadService. Subclasses then call the BaseInit* and BaseSet* methods to fill the content and
 * footer areas, wire the header and the user popup, and build the advert gallery. Adverts are
 * fetched on a worker thread and passed to a main-thread Handler that fills lvAdvertData, the one
 * list read by the gallery adapter, the indicator radio buttons and the click routing. A second
 * thread steps the gallery every 10 seconds until onDestroy interrupts it. User info, vehicle-scan
 * availability and remembered-login checks use the same thread-then-Handler pattern.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.AdvGalleryAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.bean.UserInfo;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.common.UpdateManager;
import com.raldevio.epz.service.OnroadService;
import com.raldevio.epz.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BaseMainActivity extends BaseActivity{

	private ImageButton mHeadPub_post;
	private ImageView mHeadLogo;
	private ProgressBar mHeadProgress;
	private TextView mHeadTitle;
	private LinearLayout llcontent;
	private ImageButton btnUsertip;
	private View contentView;


	private Gallery mAdv_Gallery=null;
	private RadioGroup mRadioGroup=null;
	public List<String> mAdv_imgURL=new ArrayList<String>();
	private AdvGalleryAdapter mAdvGalleryAdapter=null;
	/**
	 * Shared advert list, filled only on the main thread by the load Handler. The gallery adapter,
	 * the selection and click listeners and the auto-scroll Handler all take positions modulo its
	 * size, so each of them checks for zero size first.
	 */
	private List<AdvertList.Advert> lvAdvertData = new ArrayList<AdvertList.Advert>();

	private LocationClient mLocClient;

	private PopupWindow mPopupWindow;
	private TextView textViewMainUserTipRole;
	private CircleImageView imgViewMainUserTipPhoto;
	private TextView textViewMainUserTipUsername;
	private ImageView imgViewMainUserTipRealname;
	private Button btnMainUserTipScore;
	private Button btnMainUserTipCoin;
	private Button btnMainUserTipUsercenter;
	private Button btnMainUserTipFavorite;
	private LinearLayout llMainUserTipllScan;
	private Button btnMainUserTipScan;
	private Button btnMainUserTipSetting;
	private Button btnMainUserTipExit;
	/**
	 * Score from the last user-info load, kept so scoreBtnClick can pass it on without fetching it
	 * again.
	 */
	private int mainUserTipScore;
	private AppContext appContext;
	/**
	 * Role label stored by BaseInitPopMenu and written into the popup once user info arrives.
	 */
	private String roleType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_main);
		appContext = (AppContext)getApplication();
		// BaseInit runs before regLocationAlarm, and both need appContext set on the line above.
		BaseInit();
		regLocationAlarm();
	}

	public void BaseInit(){
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		mLocClient = appContext.mLocationClient;
		// A client that is already running only gets new options and a fresh request; otherwise
		// the options are set before start so the first fix uses them.
		if (mLocClient != null && mLocClient.isStarted()) {
			setLocationOption();
			mLocClient.requestLocation();
		} else {
			setLocationOption();
			mLocClient.start();
		}
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		// Requests coordinates in Baidu's bd09ll latitude/longitude system and full address
		// details with each result.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	/**
	 * 注册周期定位的定时器_道路监控服务
	 */
	private void regLocationAlarm() {

		// The PendingIntent is kept on the application object, so the alarm is armed at most once
		// per process and only after login; later activity instances skip this block.
		if (appContext.isLogin() && appContext.mAlarmSender == null) {
			appContext.mAlarmSender = PendingIntent.getService(BaseMainActivity.this, 0, new Intent(BaseMainActivity.this, OnroadService.class), 0);
			long firstime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			try {
				// Cancels any alarm already holding an equal PendingIntent before re-arming it;
				// failures here are ignored so that setRepeating still runs.
				am.cancel(appContext.mAlarmSender);
			} catch (Exception e) {
			}
			// 上报周期为10分钟
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 600000, appContext.mAlarmSender);
		}
	}

	/**
	 * Starts the asynchronous advert load before the gallery views exist. This is safe because the
	 * load Handler runs on the main thread after this method returns, when mAdvGalleryAdapter has
	 * already been created.
	 */
	protected void BaseInitNavigation(){
		BaseInitListNavigationData();
		BaseInitListNavigation();
	}

	private void BaseInitListNavigation(){
		mRadioGroup=(RadioGroup)findViewById(R.id.home_main_advs_gallery_group);
		mAdv_Gallery=(Gallery)findViewById(R.id.home_advs_gallery);
		mAdvGalleryAdapter = new AdvGalleryAdapter(BaseMainActivity.this, lvAdvertData, mAdv_Gallery);

		// The auto-scroll thread only posts messages; the gallery itself is only touched by
		// imagerHandler on the main thread.
		mAdvThread = new Thread(new MyThread());
		mAdvThread.start();
		mAdv_Gallery.setAdapter(mAdvGalleryAdapter);
		// Starts at a large middle position (2^30 - 1) so the gallery can be swiped both ways. The
		// modulo in the listeners maps it back into the list: with 3 adverts, 1073741823 % 3 = 0,
		// which is the first advert.
		mAdv_Gallery.setSelection(1073741823);
		mAdv_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (lvAdvertData.size() != 0) {
					// The radio buttons' ids equal their list index (see BaseInitNavigationRadio),
					// so checking position % size lights the matching dot.
					mRadioGroup.check(position % lvAdvertData.size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mAdv_Gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				if (lvAdvertData.size() != 0) {
					// Routes on activity type: 1 lottery intro, 2 user center, 3 sign-in, 5
					// lottery; any other type opens the advert's URL page or, when there is no
					// URL, its detail view.
					final AdvertList.Advert advert =(AdvertList.Advert) lvAdvertData.get(position%lvAdvertData.size());
					if (advert.getActivityType() == 1) {
						// 抽奖活动
						Intent intent = new Intent(BaseMainActivity.this, LotteryRotaryIntroduction.class);
						startActivity(intent);
					} else if (advert.getActivityType() == 2) {
						// 完善信息
						Intent intent = new Intent(BaseMainActivity.this, UserCenter.class);
						startActivity(intent);
					} else if (advert.getActivityType() == 3) {
						// 签到
						UIHelper.showSignin(BaseMainActivity.this);
					} else if (advert.getActivityType() == 5) {
						Intent intent = new Intent(BaseMainActivity.this, LotteryActivity.class);
						startActivity(intent);
					} else {
						// url不为空时打开广告页面，否则显示广告详情
						if (advert.getUrl() != null && !StringUtils.isEmpty(advert.getUrl())) {
							Intent intent = new Intent(BaseMainActivity.this, AdvActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("advert", advert);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							UIHelper.showAdvertDetail(v.getContext(), advert);
						}
					}

				} else {
					// A tap while the list is empty starts another load instead of navigating.
					BaseInitListNavigationData();
				}
			}

		});
		
		BaseInitNavigationRadio();

	}

	/**
	 * Posts what=1 to imagerHandler every 10 seconds so the gallery moves on the main thread. An
	 * interrupt ends the loop, which happens when the activity is destroyed.
	 */
	public class MyThread implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(10000);//线程暂停10秒，单位毫秒
					Message message = new Message();
					// index wraps to 0 once it reaches list.size(), so with an empty list it stays
					// 0. imagerHandler works out the next position from the gallery itself.
					index++;
					if (index >= list.size()) {
						index = 0;
					}
					message.arg1 = index;
					message.what = 1;
					imagerHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	private int index = 0;
	private Thread mAdvThread;
	public List<Drawable> list = new ArrayList<Drawable>();

	/**
	 * Created when the activity is constructed on the main thread, so messages from MyThread are
	 * handled on the UI thread.
	 */
	Handler imagerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (lvAdvertData.size() != 0) {
				// Takes the selected item id modulo the advert count and selects one past it. With
				// 4 adverts and id 6: 6 % 4 = 2, so position 3 is selected.
				int i = (int) (mAdv_Gallery.getSelectedItemId() % lvAdvertData.size());
				mAdv_Gallery.setSelection(i + 1);
			}
		}
	};

	private void BaseInitNavigationRadio() {
		for(int i=0;i<lvAdvertData.size();i++){
			final RadioButton rb=new RadioButton(this);
			// The id doubles as the advert index used by mRadioGroup.check in the selection
			// listener.
			rb.setId(i);
			rb.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
			rb.setClickable(false);
			rb.setPadding(20, 0, 0, 0);
			// Each dot is fixed at 20 by 20 px.
			rb.setLayoutParams(new ViewGroup.LayoutParams(20, 20));//设置宽和高宽度
			mRadioGroup.addView(rb);
		}
	}

	/**
	 * 初始化广告条的数据
	 */
	@SuppressLint("HandlerLeak")
	private void BaseInitListNavigationData() {
		// 定义异步返回对象
		final Handler _hdler = new Handler() {
			// msg.what carries the advert count, so any value of 0 or more means success, and -1
			// means an AppException is in msg.obj.
			public void handleMessage(Message msg) {
				// 成功将数据绑定到数据源
				if (msg.what >= 0) {
					lvAdvertData.clear();
					lvAdvertData.addAll(((AdvertList) msg.obj).getAdvertlist());
					mAdvGalleryAdapter.notifyDataSetChanged();
					// Adds one dot per loaded advert to the radio group.
					BaseInitNavigationRadio();
					// Also stores the loaded list on the application object.
					appContext.setTemporaryAdvertList(lvAdvertData);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(BaseMainActivity.this);
					lvAdvertData.clear();
				}
			}
		};
		//启动线程加载内容，也可使用Handler+Runnable
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AdvertList list = appContext.getAdvertList();
					// The count goes in what; the list itself goes in obj.
					msg.what = list.getAdvertlist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				_hdler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 将布局加入主内容区
	 */
	public void BaseSetContentView(int layoutID){
		llcontent=(LinearLayout)findViewById(R.id.main_content);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout's own root layout parameters are not
		// applied; the view gets the LinearLayout's defaults when added.
		View view = mInflater.inflate(layoutID, null);
		llcontent.addView(view);
	}

	public void BaseSetFooterView(int layoutID){
		// Reuses the llcontent field, so after this call it points at the footer container instead
		// of the main content area.
		llcontent=(LinearLayout)findViewById(R.id.main_footer);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(layoutID, null);
		llcontent.addView(view);
	}

	protected void BaseInitHeadView()
	{
		mHeadLogo=(ImageView)findViewById(R.id.main_head_logo);
		mHeadTitle=(TextView)findViewById(R.id.main_head_title);
		mHeadProgress=(ProgressBar)findViewById(R.id.main_head_progress);
		// 个人中心入口
		btnUsertip=(ImageButton)findViewById(R.id.main_head_usertip);
		// The popup's contentView comes from BaseInitPopMenu, which must run before the first tap.
		btnUsertip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showPopwindow(btnUsertip);
			}
		});

	}

    /* 显示PopupWindow对象 */
    private void showPopwindow(View parent){
		if (mPopupWindow == null){
			// Built once on the first tap and then reused, so a later BaseInitPopMenu call does
			// not change the popup. Width is 4/7 of the screen: on a 1080 px display, 1080*4/7 =
			// 617 px.
			mPopupWindow = new PopupWindow(contentView, getWindowManager().getDefaultDisplay().getWidth()*4/7, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
        // Setting a background drawable here lets the focusable popup be dismissed by touching
        // outside it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // 水平偏移量，单位为px
        int offsetX = (getWindowManager().getDefaultDisplay().getWidth()/2)- (parent.getWidth() / 2);
        mPopupWindow.showAsDropDown(parent, -offsetX - 60, 0);
    }

	/**
	 * Inflates the popup content, looks up its views, and starts the user-info and
	 * scan-availability loads. The button listeners are attached right away; the score and coin
	 * listeners are added only once user info arrives.
	 */
	public void BaseInitPopMenu(String roleType) {
		this.roleType = roleType;
		contentView = LayoutInflater.from(this).inflate(
				R.layout.main_user_tip, null);
		/**初始化用户基础信息view值*/
		textViewMainUserTipRole = (TextView) contentView
				.findViewById(R.id.main_user_tip_role); // 个人角色信息
		imgViewMainUserTipPhoto = (CircleImageView) contentView
				.findViewById(R.id.main_user_tip_userphoto); // 头像信息
		textViewMainUserTipUsername = (TextView) contentView
				.findViewById(R.id.main_user_tip_username); // 用户名称显示
		imgViewMainUserTipRealname = (ImageView) contentView
				.findViewById(R.id.main_user_tip_realname); // 实名认证信息
		btnMainUserTipScore = (Button) contentView
				.findViewById(R.id.main_user_tip_score); // 积分信息
		btnMainUserTipCoin = (Button) contentView
				.findViewById(R.id.main_user_tip_coin); // 配载币信息

		// 初始化用户跟人配置信息
		setMainUserTipInfo();

		/**初始化用户信息中心View值*/
		btnMainUserTipUsercenter = (Button) contentView
				.findViewById(R.id.main_user_tip_usercenter); // 个人中心为BUTTON
		btnMainUserTipFavorite = (Button) contentView
				.findViewById(R.id.main_user_tip_favorite); // 货源收藏为BUTTON
		llMainUserTipllScan = (LinearLayout) contentView
				.findViewById(R.id.main_user_tip_ll_scan); // 查看我的车辆为LINEARLAYOUT
		btnMainUserTipScan = (Button) contentView
				.findViewById(R.id.main_user_tip_scan);
		// 初始化查看我的车辆的按钮信息
		setMainUserTipShowScan();
		btnMainUserTipSetting = (Button) contentView
				.findViewById(R.id.main_user_tip_setting); // 设置为BUTTON
		btnMainUserTipExit = (Button) contentView
				.findViewById(R.id.main_user_tip_exit); // 退出应用为BUTTON

		// 为所有按钮添加监听
		btnMainUserTipUsercenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showUserCenter(BaseMainActivity.this);
			}
		});
		btnMainUserTipFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showFavorite(BaseMainActivity.this);
			}
		});
		btnMainUserTipScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showScan(BaseMainActivity.this);
			}
		});
		btnMainUserTipSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showSetting(BaseMainActivity.this);
			}
		});
		btnMainUserTipExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.Exit(BaseMainActivity.this);
			}
		});
	}

	/**
	 * 初始化用户弹出框基础信息
	 */
	private void setMainUserTipInfo() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The header user button appears only after user info loads, so btnUsertip
					// must already be set by BaseInitHeadView by then.
					btnUsertip.setVisibility(View.VISIBLE);
					UserInfo dUserInfo = (UserInfo) msg.obj;
					mainUserTipScore = dUserInfo.getScore();
                    UIHelper.showUserFace(imgViewMainUserTipPhoto, dUserInfo.getFace());
					textViewMainUserTipUsername.setText(appContext.getLoginAccount());
					btnMainUserTipScore.setText("积分：" + dUserInfo.getScore() + "分");
					btnMainUserTipCoin.setText("配载币：" + dUserInfo.getCoins() + "个");
					textViewMainUserTipRole.setText(roleType.toString());
					btnMainUserTipScore.setOnClickListener(scoreBtnClick);
					btnMainUserTipCoin.setOnClickListener(scoreBtnClick);
					// A realname flag of 1 shows the verified badge; any other value hides it.
					if(dUserInfo.getIsRealname()==1)
					{
						imgViewMainUserTipRealname.setVisibility(View.VISIBLE);
					}else
					{
						imgViewMainUserTipRealname.setVisibility(View.GONE);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					UserInfo dUserInfo = ac.getMainUserInfo(ac.getLoginUid());
					// A null result leaves what at 0, which the Handler ignores, so the popup
					// keeps its layout defaults.
					if (dUserInfo != null) {
						msg.what = 1;
						msg.obj = dUserInfo;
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
	 * 初始化用户弹出框查看车辆
	 */
	private void setMainUserTipShowScan() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The vehicle row appears only when the server result is OK; on failure or error
				// it stays as the layout sets it.
				if (msg.what == 1) {
					llMainUserTipllScan.setVisibility(View.VISIBLE);
				}
				if (msg.what == -1) {
					AppContext application = (AppContext) getApplication();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ac.showScan();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = "OK";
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
	 * Shared by the score and coin buttons; both open the score screen with the cached score.
	 */
	private View.OnClickListener scoreBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UIHelper.showUserScore(BaseMainActivity.this, mainUserTipScore);
		}
	};


	/**
	 * 登录操作
	 */
	protected void login(final String account,final String pwd,final boolean isRememberMe,final String memType){
		// On success this clears ApiClient's cookies. On a validation failure (0) or an
		// AppException (-1), it opens the login dialog instead.
		final Handler loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						ApiClient.cleanCookie();
					}
				} else {
					UIHelper.showLoginDialog(BaseMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac=(AppContext)getApplication();
					User user = ac.loginVerify(account, pwd, memType);
					// Puts the typed credentials and options on the returned user before it is
					// validated and saved.
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					user.setMemType(memType);
					Result res = user.getValidate();
					if (res.OK()) {
						// Login info is saved on the worker thread before the success message is
						// posted.
						ac.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 三个角色主界面共有的：底部栏的消息、论坛、路况、客服、推荐好友；不是由登录界面打开（没有 LOGIN）时，
	 * 记住登录的用户到服务器重新验证一次
	 */
	protected void BaseInitRoleHome() {
		BaseSetFooterButton(R.id.home_page_chat, new Intent(this, Chat.class));
		BaseSetFooterButton(R.id.home_page_forum, new Intent(this, Forum.class));
		BaseSetFooterButton(R.id.home_page_roadcondition, new Intent(this, RoadconditionActivity.class));
		BaseSetFooterButton(R.id.home_page_service, new Intent(this, CustomerService.class).putExtra("backBtnIsFinsh", true));
		BaseSetFooterButton(R.id.home_page_recommend, new Intent(this, RecommendFriends.class));
		// Screens opened straight from login carry LOGIN=true and skip this step. Otherwise a
		// remembered account with both account and password set is verified again in the
		// background.
		if (!getIntent().getBooleanExtra("LOGIN", false)) {
			User user = appContext.getLoginInfo();
			if (user.isRememberMe() && !StringUtils.isEmpty(user.getAccount())
					&& !StringUtils.isEmpty(user.getPwd())) {
				login(user.getAccount(), user.getPwd(), user.isRememberMe(), user.getMemType());
			}
		}
	}

	/**
	 * 底部栏按钮：点击打开 intent 指的界面
	 */
	protected void BaseSetFooterButton(int id, final Intent intent) {
		// The id must exist in the current layout, so the footer has to be added through
		// BaseSetFooterView first.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Interrupting the sleeping thread makes MyThread return; clearing the field lets a new
		// thread replace it.
		if (mAdvThread != null) {
			mAdvThread.interrupt();
			mAdvThread = null;
		}
		// Removes any queued scroll messages so none reaches the gallery after destruction.
		imagerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 主界面按返回键退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
			// Returning true consumes the back key, so the default finish does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
