/*
 * Runs a forum screen with four swipeable pages in a ScrollLayout: a home thread list, the user's
 * own threads, the latest threads, and a form for publishing a new thread, with footer radio
 * buttons tracking the current page. Each list has a PullToRefreshListView, a footer view and a
 * Handler made by getLvHandler. The load methods fetch a ForumThreadList through AppContext on a
 * worker thread and post it back; handleLvData then replaces or extends the backing list, and the
 * handler sets the list's tag state and footer text. The publish page takes a module, subject,
 * content and an optional image from the album or camera. onActivityResult shrinks that image in
 * the background, and publish submits the whole thread.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewForumHomeAdapter;
import com.raldevio.epz.adapter.ListViewForumLatestAdapter;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.ForumThreadList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.MediaUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;
import com.raldevio.epz.widget.ScrollLayout;
import com.raldevio.epz.widget.WheelView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Forum extends BaseActivity {
	/**
	 * Directory under the external storage root where camera photos and upload copies are written.
	 * It ends with a slash because file names are appended by plain string concatenation.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/epz/Portrait/";
	private AppContext appContext; // 全局Context
	private ScrollLayout mScrollLayout;
	private RadioButton[] mButtons;
	private ListViewForumHomeAdapter lvForumThreadHomeAdapter;
	/**
	 * The same list object is handed to lvForumThreadHomeAdapter, so handleLvData changes it in
	 * place and the handler only calls notifyDataSetChanged. Assigning a new list to this field
	 * would leave the adapter showing the old one.
	 */
	private List<ForumThread> lvForumThreadHomeData = new ArrayList<ForumThread>();// 首页ListView数据集合
	private PullToRefreshListView lvForumThreadHome;
	private View lvForumThreadHome_footer;
	private TextView lvForumThreadHome_foot_more;
	private ProgressBar lvForumThreadHome_foot_progress;
	private Handler lvForumThreadHomeHandler;
	/**
	 * Number of threads fetched so far for the home list. A first-page load sets it to the page
	 * size, and each scroll load adds to it. Dividing it by 20 gives the next page index, so 40
	 * loaded threads request page 2.
	 */
	private int lvForumThreadHomeSumData;
	private ListViewForumLatestAdapter lvForumThreadLatestAdapter;
	private List<ForumThread> lvForumThreadLatestData = new ArrayList<ForumThread>();// 最新ListView数据集合							
	/**
	 * Catalog sent with home-list requests: 0 while the 首页 header button is selected, and 1 for
	 * each of the other three home buttons.
	 */
	private int curForumThreadHomeCatalog = 0;// 当前ForumThread主页分类
	private PullToRefreshListView lvForumThreadLatest; // 最新ListView
	private PullToRefreshListView lvForumThreadUser;
	private View lvForumThreadLatest_footer;
	private TextView lvForumThreadLatest_foot_more;
	private ProgressBar lvForumThreadLatest_foot_progress;
	private Handler lvForumThreadLatestHandler;
	private int lvForumThreadLatestSumData;
	private PullToRefreshListView lvForumThreadPub;
	private ListViewForumHomeAdapter lvForumThreadUserAdapter;// 我的帖子ListView数据适配器

	private List<ForumThread> lvForumThreadUserData = new ArrayList<ForumThread>();// 我的ForumThread数据集合																			
	/**
	 * 2 while fbuWdzt is selected and 3 while fbuWdht is. The long-press delete dialog is offered
	 * only when this is 2.
	 */
	private int curForumThreadUserCatalog = 2;// 当前ForumThread我的帖子分类
	private Handler lvForumThreadUserHandler;
	private int lvForumThreadUserSumData;
	private View lvForumThreadUser_footer;
	private TextView lvForumThreadUser_foot_more;
	private ProgressBar lvForumThreadUser_foot_progress;
	private Button fbuWdht;
	private Button fbuWdzt;
	private Button fbhSy;
	private Button fbhWzhd;
	private Button fbhTcjl;
	private Button fbhWlxy;

	/**
	 * The home header buttons always set this together with homeFidName. The publish form copies
	 * homeFidName into its module field, so the current home category becomes the default module.
	 */
	private int homeFid = 0;// 首页当前帖子分类
	private String homeFidName = "";
	/**
	 * Index of the page whose footer button is checked. setCurPoint keeps it in step with the
	 * ScrollLayout. A tap on the button of this page refreshes its list as well as snapping to it.
	 */
	private int mCurSel;
	private TextView mHeadTitle;
	private ProgressBar mHeadProgress;
	private String[] mHeadTitles;
	/**
	 * Set from the ScrollLayout child count. setCurPoint rejects any index above mViewCount - 1,
	 * so this bounds which pages can be selected.
	 */
	private int mViewCount;
	private ViewSwitcher mViewSwitcher;
	private Button fhBack;
	private RadioButton fhHome;
	private RadioButton fhUser;
	private RadioButton fhPub;
	private RadioButton fhLatest;

	private LoadingDialog loading;
	private Button btnPublish;
	private EditText txtSubject;
	private EditText txtContent;
	private EditText txtModule; // 设置模块
	private ImageView btnCamera; // 相机图标
	private ImageView imageView;
	private String protraitPath;
	/**
	 * Image attached to the next post. The worker thread in onActivityResult sets it, and a
	 * successful publish clears it. While it is null, a post must have non-empty content.
	 */
	private File protraitFile;
	/**
	 * Names shown on the module wheel. The publish button maps the chosen text back to a forum id
	 * by string comparison, so these names must match the ones compared there.
	 */
	private String[] moduleList = {"首页","司机杂谈","经验交流","物流信息"};
	private InputMethodManager imm;
	/**
	 * Output width and height in pixels requested by startActionCrop.
	 */
	private static final int CROP = 200;
	private String theLarge;// 原图路径
	private String theThumbnail;// 缩略图路径
	private File imgFile;// 上传文件
	private Uri origUri;// 原图URI
	private Uri cropUri;// 裁剪URI
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forum);

		// Looked up before the list setup because initForumThreadPubView attaches its listener
		// here, and the page-change listener switches its visibility.
		btnPublish = (Button) findViewById(R.id.forum_btn_pub_publish);

		appContext = (AppContext) getApplication();

		// 判断登录
		if (!appContext.isLogin()) {
			// Only shows the dialog. Setup continues below either way, so the lists still start
			// loading.
			UIHelper.showLoginDialog(Forum.this);
		}

		// 判断自动登录
		User user = ((AppContext) getApplication()).getLoginInfo();
		// A remembered account is logged in again. login only starts a worker thread, so
		// initLoginInfo runs right away, not after the verification finishes.
		if (user != null) {
			if (user.isRememberMe()) {
				if (user.getAccount() != null) {
					login(user.getAccount(), user.getPwd(), user.isRememberMe(),
							user.getMemType());
					appContext.initLoginInfo();// 初始化登录信息
				}
			}
		}

		initHeadView();

		initFootBar();

		initPageScroll();

		// Creates the three lists and their handlers and starts the first home load. That load
		// shows mHeadProgress, which is why initHeadView must run first.
		initFrameListView();

		initHomeHeaderBar();

		initUserHeaderBar();

		fhBack = (Button) findViewById(R.id.forum_btn_header_back);
		fhBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the publish page, back returns to the first page; on every other page it
				// leaves the forum for the home screen.
				if (fhPub.isChecked()) {
					mScrollLayout.snapToScreen(0);
				} else {
					UIHelper.showHome(Forum.this);
				}
			}
		});

	}

	/**
	 * Binds one handler to each list, together with its adapter and footer views and a page size
	 * of 20. It must run after the three init*ListView methods, because their fields are read here
	 * once, at call time, and would otherwise be captured as null.
	 */
	private void initFrameListViewData() {
		//初始化首页帖子数据
		lvForumThreadHomeHandler = this.getLvHandler(lvForumThreadHome,
				lvForumThreadHomeAdapter, lvForumThreadHome_foot_more,
				lvForumThreadHome_foot_progress, 20);
		//初始化我的帖子数据
		lvForumThreadUserHandler = this.getLvHandler(lvForumThreadUser,
				lvForumThreadUserAdapter, lvForumThreadUser_foot_more,
				lvForumThreadUser_foot_progress, 20);
		//初始化最新帖子数据
		lvForumThreadLatestHandler = this.getLvHandler(lvForumThreadLatest,
				lvForumThreadLatestAdapter, lvForumThreadLatest_foot_more,
				lvForumThreadLatest_foot_progress, 20);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initHeadView() {
		mHeadTitle = (TextView) findViewById(R.id.forum_header_title);
		mHeadProgress = (ProgressBar) findViewById(R.id.forum_head_progress);
	}

	private void initFrameListView() {
		initForumThreadHomeListView();// 初始化首页ListView控件
		initForumThreadUserListView();// 初始化我的帖子ListView控件
		initForumThreadLatestListView();// 初始化最新ListView控件
		initFrameListViewData();// 初始化ListView控件数据
		this.initForumThreadPubView();

		//初始化首页帖子数据
		homeFid = 2;// 首页当前帖子分类
		homeFidName = "首页";
		curForumThreadHomeCatalog = 0;
		// Loads page 0 with action 1 using fid 2 and catalog 0, the same state the 首页 header
		// button selects, so the home page is filled before any tab is touched.
		this.loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
				lvForumThreadHomeHandler, homeFid, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化mViewCount
		if (mViewCount == 0) {
			// Fallback when no pages were counted, so setCurPoint still accepts indexes 0 to 2.
			mViewCount = 3;
		}
		// When the activity resumes on page 0 but the home button is unchecked, the four footer
		// buttons are reset so that only home shows as selected.
		if (mCurSel == 0 && !fhHome.isChecked()) {
			fhHome.setChecked(true);
			fhLatest.setChecked(false);
			fhPub.setChecked(false);
			fhUser.setChecked(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// frameIndex chooses the page to show. A value of 0, or anything outside 1 to 3, leaves
		// the current page as it is.
		int frameIndex = intent.getIntExtra("frameIndex", 0);
		switch (frameIndex) {
		case 1:
			mScrollLayout.snapToScreen(1);
			break;
		case 2:
			mScrollLayout.snapToScreen(2);
			break;
		case 3:
			mScrollLayout.snapToScreen(3);
			break;
		}
	}

	/**
	 * Only looks up the four footer buttons. onResume and the back button read and set their
	 * checked state.
	 */
	private void initFootBar() {
		fhHome = (RadioButton) findViewById(R.id.forum_footbar_home);
		fhUser = (RadioButton) findViewById(R.id.forum_footbar_user);
		fhLatest = (RadioButton) findViewById(R.id.forum_footbar_latest);
		fhPub = (RadioButton) findViewById(R.id.forum_footbar_pub);
	}

	/**
	 * The four home buttons act as a radio group: the selected one is disabled and the others are
	 * enabled, so the current category cannot be clicked again. Each click sets homeFid,
	 * homeFidName and the catalog together, then reloads page 0 with action 1 through the shared
	 * home handler.
	 */
	private void initHomeHeaderBar() {
		fbhSy = (Button) findViewById(R.id.forum_btn_home_sy);
		fbhWzhd = (Button) findViewById(R.id.forum_btn_home_wzhd);
		fbhTcjl = (Button) findViewById(R.id.forum_btn_home_tcjl);
		fbhWlxy = (Button) findViewById(R.id.forum_btn_home_wlxy);

		// The starting state matches the 首页 selection that initFrameListView loads.
		fbhSy.setEnabled(false);
		fbhWzhd.setEnabled(true);
		fbhTcjl.setEnabled(true);
		fbhWlxy.setEnabled(true);

		fbhSy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fbhSy.setEnabled(false);
				fbhWzhd.setEnabled(true);
				fbhTcjl.setEnabled(true);
				fbhWlxy.setEnabled(true);

				homeFid = 2;// 首页当前帖子分类
				homeFidName = "首页";
				curForumThreadHomeCatalog = 0;
				loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
						lvForumThreadHomeHandler, homeFid, 1);
			}
		});

		fbhWzhd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fbhSy.setEnabled(true);
				fbhWzhd.setEnabled(false);
				fbhTcjl.setEnabled(true);
				fbhWlxy.setEnabled(true);

				homeFid = 41;// 首页当前帖子分类
				homeFidName = "司机杂谈";
				curForumThreadHomeCatalog = 1;
				loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
						lvForumThreadHomeHandler, homeFid, 1);
			}
		});

		fbhTcjl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fbhSy.setEnabled(true);
				fbhWzhd.setEnabled(true);
				fbhTcjl.setEnabled(false);
				fbhWlxy.setEnabled(true);

				homeFid = 39;// 首页当前帖子分类
				homeFidName = "经验交流";
				curForumThreadHomeCatalog = 1;
				loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
						lvForumThreadHomeHandler, homeFid, 1);
			}
		});

		fbhWlxy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fbhSy.setEnabled(true);
				fbhWzhd.setEnabled(true);
				fbhTcjl.setEnabled(true);
				fbhWlxy.setEnabled(false);

				homeFid = 38;// 首页当前帖子分类
				homeFidName = "物流信息";
				curForumThreadHomeCatalog = 1;
				loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
						lvForumThreadHomeHandler, homeFid, 1);
			}
		});
	}

	/**
	 * The two user-list buttons use the same disabled-means-selected pattern as the home header.
	 * fbuWdzt selects catalog 2 and fbuWdht selects catalog 3, and both reload page 0 with uid 0
	 * and action 1.
	 */
	private void initUserHeaderBar() {
		fbuWdzt = (Button) findViewById(R.id.forum_btn_user_wdzt);
		fbuWdht = (Button) findViewById(R.id.forum_btn_user_wdht);

		fbuWdzt.setEnabled(false);
		fbuWdht.setEnabled(true);

		fbuWdzt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fbuWdzt.setEnabled(false);
				fbuWdht.setEnabled(true);

				curForumThreadUserCatalog = 2;
				loadLvForumThreadUserData(curForumThreadUserCatalog, 0,
						lvForumThreadUserHandler, 0, 1);
			}
		});

		fbuWdht.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fbuWdzt.setEnabled(true);
				fbuWdht.setEnabled(false);

				curForumThreadUserCatalog = 3;
				loadLvForumThreadUserData(curForumThreadUserCatalog, 0,
						lvForumThreadUserHandler, 0, 1);
			}
		});
	}

	// 滑动页面
	private void initPageScroll() {
		// The number of pages comes from the layout's children, and the button array is sized to
		// match. The footer layout therefore needs a radio button at every even child index up to
		// 2 * (mViewCount - 1).
		mScrollLayout = (ScrollLayout) findViewById(R.id.forum_scrolllayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.forum_linearlayout_footer);
		mHeadTitles = getResources().getStringArray(R.array.forum_titles);
		mViewCount = mScrollLayout.getChildCount();
		mButtons = new RadioButton[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			// Buttons are taken from every other child of the footer layout, so page 2 uses child
			// 4. Each button's tag holds its page index, which lets one listener shape serve all
			// the buttons.
			mButtons[i] = (RadioButton) linearLayout.getChildAt(i * 2);
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) (v.getTag());
					// Tapping the button of the page already shown refreshes that page's list
					// through clickRefresh and then snaps anyway. Tapping any other button only
					// snaps.
					if (mCurSel == pos) {
						switch (pos) {
						case 0:
							if (lvForumThreadHome.getVisibility() == View.VISIBLE) {
								lvForumThreadHome.clickRefresh();
							}
							break;
						case 1:
							if (lvForumThreadUser.getVisibility() == View.VISIBLE) {
								lvForumThreadUser.clickRefresh();
							}
							break;
						case 2:
							if (lvForumThreadLatest.getVisibility() == View.VISIBLE) {
								lvForumThreadLatest.clickRefresh();
							}
							break;
						case 3:
							if (lvForumThreadPub.getVisibility() == View.VISIBLE) {
								lvForumThreadPub.clickRefresh();
							}
							break;
						}
					}
					mScrollLayout.snapToScreen(pos);
				}
			});
		}

		// 设置第一个为默认选项
		mCurSel = 0;
		// mCurSel starts at 0 so that setCurPoint's same-index check skips page 0 until another
		// page is shown.
		mButtons[mCurSel].setChecked(true);

		// Runs when the layout lands on a page. Each list loads only if its backing data is still
		// empty, so returning to a filled page does not fetch again. The publish button is visible
		// only on page 3, where the publish view is set up again so its module field shows the
		// current homeFidName.
		mScrollLayout
				.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
					@Override
					public void OnViewChange(int viewIndex) {
						switch (viewIndex) {
						case 0:
							if (lvForumThreadHome.getVisibility() == View.VISIBLE) {
								btnPublish.setVisibility(View.INVISIBLE);
								if (lvForumThreadHomeData.isEmpty()) {
									loadLvForumThreadHomeData(
											curForumThreadHomeCatalog, 0,
											lvForumThreadHomeHandler, homeFid, 1);
								}
							}
							break;
						case 1:
							if (lvForumThreadUser.getVisibility() == View.VISIBLE) {
								btnPublish.setVisibility(View.INVISIBLE);
								if (lvForumThreadUserData.isEmpty()) {
									loadLvForumThreadUserData(
											curForumThreadUserCatalog, 0,
											lvForumThreadUserHandler, 0, 1);
								}
							}
							break;
						case 2:
							if (lvForumThreadLatest.getVisibility() == View.VISIBLE) {
								btnPublish.setVisibility(View.INVISIBLE);
								if (lvForumThreadLatestData.isEmpty()) {
									// The latest list always requests catalog 4 with uid 0.
									loadLvForumThreadLatestData(4, 0,
											lvForumThreadLatestHandler, 0, 1);
								}
							}
							break;
						case 3:
							if (lvForumThreadPub.getVisibility() == View.VISIBLE) {
								btnPublish.setVisibility(View.VISIBLE);
								initForumThreadPubView();
							}
							break;
						default:
							break;
						}
						// Called for every index, including ones the switch ignores, because
						// setCurPoint checks the range itself.
						setCurPoint(viewIndex);
					}
				});
	}

	/**
	 * Moves the checked footer button and the header title from mCurSel to index. It returns early
	 * for an index that is out of range or already current. For example, index 2 while on 0
	 * unchecks button 0, checks button 2 and shows mHeadTitles[2], so mHeadTitles needs at least
	 * mViewCount entries.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mButtons[mCurSel].setChecked(false);
		mButtons[index].setChecked(true);

		// 设置头部标题栏
		mHeadTitle.setText(mHeadTitles[index]);

		mCurSel = index;
	}

	private void initForumThreadHomeListView() {
		// 初始化首页ListView控件属性
		lvForumThreadHomeAdapter = new ListViewForumHomeAdapter(this,
				lvForumThreadHomeData, R.layout.forum_home_listitem);
		lvForumThreadHome_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvForumThreadHome_foot_more = (TextView) lvForumThreadHome_footer
				.findViewById(R.id.listview_foot_more);
		lvForumThreadHome_foot_progress = (ProgressBar) lvForumThreadHome_footer
				.findViewById(R.id.listview_foot_progress);
		lvForumThreadHome = (PullToRefreshListView) findViewById(R.id.forum_home_listview_thread);
		lvForumThreadHome.addFooterView(lvForumThreadHome_footer);// 添加底部视图
																	// 必须在setAdapter前
		lvForumThreadHome.setAdapter(lvForumThreadHomeAdapter);
		// Position 0 is the pull-to-refresh header, and the footer is matched by identity, so
		// neither opens anything.
		lvForumThreadHome
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvForumThreadHome_footer)
							return;
						// The thread comes from the tag of the row itself when the row is a
						// TextView, and otherwise from its title TextView. A null tag means there
						// is nothing to open.
						ForumThread forumThread = null;
						if (view instanceof TextView) {
							// 判断是否是TextView
							forumThread = (ForumThread) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.forum_thread_listitem_title);
							forumThread = (ForumThread) tv.getTag();
						}
						if (forumThread == null)
							return;
						// 跳转到ForumThreadDetail
						TextView tv = (TextView) view
								.findViewById(R.id.forum_thread_listitem_title);
						// Clears the bold title before opening the thread. setPaintFlags replaces
						// all paint flags with anti-aliasing alone.
						tv.getPaint().setFakeBoldText(false);// 取消粗体设置
						tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);// 取消设置的画笔属性
						UIHelper.showForumThreadRedirect(Forum.this,
								forumThread);
					}
				});
		// Scroll events are passed on to the PullToRefreshListView first so its header keeps
		// working. Loading then starts only when scrolling changes state with the footer as the
		// last visible item and the tag is 1. Setting the tag to 2 before the request blocks a
		// second load until the handler sets a new state.
		lvForumThreadHome.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvForumThreadHome.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvForumThreadHomeData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// Any exception from the position lookup counts as not being at the end, so no
					// load starts.
					if (view.getPositionForView(lvForumThreadHome_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag is the state written by getLvHandler: 1 more available, 2 loading, 3 all
				// loaded, 4 empty. Only state 1 allows a scroll load.
				int lvDataState = StringUtils
						.toInt(lvForumThreadHome.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvForumThreadHome.setTag(2);// 加载中
					lvForumThreadHome_foot_more.setText(R.string.load_ing);
					lvForumThreadHome_foot_progress
							.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvForumThreadHomeSumData / 20;
					// The page index is the loaded count divided by 20, so 40 loaded threads
					// request page 2. Action 3 tells handleLvData to append instead of replace.
					loadLvForumThreadHomeData(curForumThreadHomeCatalog,
							pageIndex, lvForumThreadHomeHandler, homeFid, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvForumThreadHome.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		// A pull-down reloads page 0 with action 2. That replaces the list and shows a toast with
		// how many threads are new.
		lvForumThreadHome
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvForumThreadHomeData(curForumThreadHomeCatalog, 0,
								lvForumThreadHomeHandler, homeFid, 2);
					}
				});
	}

	private void initForumThreadUserListView() {
		// 初始化我的帖子ListView控件属性
		lvForumThreadUserAdapter = new ListViewForumHomeAdapter(this,
				lvForumThreadUserData, R.layout.forum_home_listitem);
		lvForumThreadUser_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvForumThreadUser_foot_more = (TextView) lvForumThreadUser_footer
				.findViewById(R.id.listview_foot_more);
		lvForumThreadUser_foot_progress = (ProgressBar) lvForumThreadUser_footer
				.findViewById(R.id.listview_foot_progress);
		lvForumThreadUser = (PullToRefreshListView) findViewById(R.id.forum_user_listview_thread);
		lvForumThreadUser.addFooterView(lvForumThreadUser_footer);// 添加底部视图
																	// 必须在setAdapter前
		lvForumThreadUser.setAdapter(lvForumThreadUserAdapter);
		// Click and scroll handling mirror the home list but use the user list's footer, data, sum
		// count and current user catalog.
		lvForumThreadUser
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvForumThreadUser_footer)
							return;
						ForumThread forumThread = null;
						if (view instanceof TextView) {
							// 判断是否是TextView
							forumThread = (ForumThread) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.forum_thread_listitem_title);
							forumThread = (ForumThread) tv.getTag();
						}
						if (forumThread == null)
							return;
						// 跳转到ForumThreadDetail
						TextView tv = (TextView) view
								.findViewById(R.id.forum_thread_listitem_title);
						tv.getPaint().setFakeBoldText(false);// 取消粗体设置
						tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);// 取消设置的画笔属性
						UIHelper.showForumThreadRedirect(Forum.this,
								forumThread);
					}
				});
		lvForumThreadUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvForumThreadUser.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvForumThreadUserData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvForumThreadUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils
						.toInt(lvForumThreadUser.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvForumThreadUser.setTag(2);// 加载中
					lvForumThreadUser_foot_more.setText(R.string.load_ing);
					lvForumThreadUser_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvForumThreadUserSumData / 20;
					loadLvForumThreadUserData(curForumThreadUserCatalog,
							pageIndex, lvForumThreadUserHandler, 0, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvForumThreadUser.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		// 点击刷新监听器
		lvForumThreadUser
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvForumThreadUserData(curForumThreadUserCatalog, 0,
								lvForumThreadUserHandler, 0, 2);
					}
				});

		// 长按删除对话项目监听器
		lvForumThreadUser
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					// Uses the same header, footer and tag checks as a click. In catalog 3 no
					// dialog appears, but the method still returns true, which consumes the long
					// press so no click follows it.
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long arg3) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvForumThreadUser_footer)
							return false;

						ForumThread forumThread = null;
						if (view instanceof TextView) {
							// 判断是否是TextView
							forumThread = (ForumThread) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.forum_thread_listitem_title);
							forumThread = (ForumThread) tv.getTag();
						}
						if (forumThread == null)
							return false;

						// Copied into finals before the dialog so that the delete thread can read
						// them after the row may have been reused.
						final String author = forumThread.getAuthor();
						final String tid = forumThread.getTid();

						if (curForumThreadUserCatalog == 2) {
							AlertDialog dialog = new AlertDialog.Builder(
									Forum.this).create();
							dialog.setTitle("确定要删除信息吗？");
							dialog.setIcon(android.R.drawable.ic_dialog_info);
							dialog.setButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											// Created inside the dialog callback on the UI thread,
											// so the toast and reload run there. When what is 1,
											// the Result message is shown and page 0 reloads with
											// action 2. When what is -1, obj is null, so res is
											// null and nothing is shown.
											final Handler handler = new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													Result res = (Result) msg.obj;
													if (msg.what == 1) {
														Toast.makeText(
																Forum.this,
																res.getErrorMessage(),
																Toast.LENGTH_SHORT).show();
														loadLvForumThreadUserData(
																curForumThreadUserCatalog,
																0,
																lvForumThreadUserHandler,
																0,
																2);
													} else if (res != null) {
														Toast.makeText(
																Forum.this,
																res.getErrorMessage(),
																Toast.LENGTH_SHORT).show();
													}
												}
											};

											// deleteForumThread runs on a worker thread. Any
											// exception becomes what -1 with no object.
											new Thread() {
												@Override
												public void run() {
													Message msg = new Message();
													try {
														Result res = appContext
																.deleteForumThread(
																		author,
																		tid);
														msg.what = 1;
														msg.obj = res;
													} catch (Exception e) {
														e.printStackTrace();
														msg.what = -1;
													}
													handler.sendMessage(msg);
												}
											}.start();
										}
									});
							dialog.setButton2("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							dialog.show();
						}
						return true;
					}
				});
	}

	private void initForumThreadLatestListView() {
		// 初始化最新ListView控件数据
		lvForumThreadLatestAdapter = new ListViewForumLatestAdapter(this,
				lvForumThreadLatestData, R.layout.forum_home_listitem);
		lvForumThreadLatest_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvForumThreadLatest_foot_more = (TextView) lvForumThreadLatest_footer
				.findViewById(R.id.listview_foot_more);
		lvForumThreadLatest_foot_progress = (ProgressBar) lvForumThreadLatest_footer
				.findViewById(R.id.listview_foot_progress);
		lvForumThreadLatest = (PullToRefreshListView) findViewById(R.id.forum_latest_listview_thread);
		lvForumThreadLatest.addFooterView(lvForumThreadLatest_footer);// 添加底部视图
																		// 必须在setAdapter前
		lvForumThreadLatest.setAdapter(lvForumThreadLatestAdapter);
		// Same lookup as the other lists, but opening a thread here does not clear the title's
		// bold style.
		lvForumThreadLatest
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == lvForumThreadLatest_footer)
							return;

						ForumThread forumThread = null;
						if (view instanceof TextView) {
							// 判断是否是TextView
							forumThread = (ForumThread) view.getTag();
						} else {
							TextView tv = (TextView) view
									.findViewById(R.id.forum_thread_listitem_title);
							forumThread = (ForumThread) tv.getTag();
						}
						if (forumThread == null)
							return;

						// 跳转到帖子详情
						UIHelper.showForumThreadRedirect(Forum.this,
								forumThread);
					}
				});
		// Scroll-to-load mirrors the home list, always with catalog 4 and uid 0.
		lvForumThreadLatest.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvForumThreadLatest.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvForumThreadLatestData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvForumThreadLatest_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvForumThreadLatest
						.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvForumThreadLatest.setTag(2);// 加载中
					lvForumThreadLatest_foot_more.setText(R.string.load_ing);
					lvForumThreadLatest_foot_progress
							.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvForumThreadLatestSumData / 20;
					loadLvForumThreadLatestData(4, pageIndex,
							lvForumThreadLatestHandler, 0, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvForumThreadLatest.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}

		});

		// 点击刷新监听器
		lvForumThreadLatest
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadLvForumThreadLatestData(4, 0,
								lvForumThreadLatestHandler, 0, 2);
					}
				});
	}

	/**
	 * Called from initFrameListView and again each time page 3 is shown. Each call looks up the
	 * views again and sets the listeners anew; the click and touch setters replace earlier
	 * listeners rather than adding to them. Each call also resets the module field to homeFidName,
	 * overwriting any module picked earlier.
	 */
	private void initForumThreadPubView() {
		lvForumThreadPub = (PullToRefreshListView) findViewById(R.id.forum_pub_listview_thread);
		txtSubject = (EditText) findViewById(R.id.forum_pub_subejct);
		txtContent = (EditText) findViewById(R.id.forum_pub_content);
		btnCamera = (ImageView) findViewById(R.id.forum_btn_pub_camera);
		imageView = (ImageView) findViewById(R.id.forum_btn_imageView);
		txtModule = (EditText) findViewById(R.id.forum_pub_module);
		txtModule.setOnTouchListener(mModuleOnTouch);
		txtModule.setText(homeFidName);

		btnCamera.setOnClickListener(cameraClickListener);

		// 隐藏键盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 提交按钮监听
		btnPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a post is being sent, the publish button is hidden and not clickable and
				// the camera button is disabled. Every validation failure below restores all of
				// them, along with the header spinner.
				mHeadProgress.setVisibility(View.VISIBLE);
				btnPublish.setClickable(false);
				btnPublish.setVisibility(View.GONE);
				btnCamera.setClickable(false);

				// 隐藏键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				String subject = txtSubject.getText().toString();
				String content = txtContent.getText().toString();
				String module = txtModule.getText().toString();// 所属模块
				// The checks run in order: module, then subject, then content. Content may be
				// empty only when an image is attached.
				if (StringUtils.isEmpty(module)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_forum_pub_module_null));
					mHeadProgress.setVisibility(View.GONE);
					btnPublish.setClickable(true);
					btnPublish.setVisibility(View.VISIBLE);
					btnCamera.setClickable(true);
				} else if (StringUtils.isEmpty(subject)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_forum_pub_subject_null));
					mHeadProgress.setVisibility(View.GONE);
					btnPublish.setClickable(true);
					btnPublish.setVisibility(View.VISIBLE);
					btnCamera.setClickable(true);
				} else if (StringUtils.isEmpty(content)
						&& protraitFile == null) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_forum_pub_content_null));
					mHeadProgress.setVisibility(View.GONE);
					btnPublish.setVisibility(View.VISIBLE);
					btnPublish.setClickable(true);
					btnCamera.setClickable(true);
				} else {
					ForumThread thread = new ForumThread();
					User user = ((AppContext) getApplication()).getLoginInfo();
					// Turns the module text into a forum id using the same name and id pairs the
					// home header buttons use. 首页, or any text that matches none of the three
					// names, falls back to "2".
					String aid = "2";
					if (module.equalsIgnoreCase("司机杂谈")) {
						aid = "41";
					} else if (module.equalsIgnoreCase("经验交流")) {
						aid = "39";
					} else if (module.equalsIgnoreCase("物流信息")) {
						aid = "38";
					}
					thread.setFid(aid);
					thread.setAuthor(user.getAccount());
					thread.setAuthorid(String.valueOf(user.getUid()));

					// The one-argument URLEncoder.encode uses the platform default charset, so
					// spaces become '+' and non-ASCII text becomes %-escaped bytes.
					thread.setSubject(URLEncoder.encode(subject));
					// The current time is formatted to whole seconds and parsed back, which drops
					// the milliseconds. It is then divided by 1000 to get seconds since the epoch;
					// if parsing throws, dateline stays an empty string.
					String datetimeNow = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss").format(Calendar
							.getInstance().getTime());
					String dateline = "";
					try {
						dateline = String.valueOf(new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss").parse(datetimeNow)
								.getTime() / 1000);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					thread.setDateline(dateline);
					thread.setContent(URLEncoder.encode(content));

					// The form is cleared only after the server reports success, inside publish's
					// handler.
					publish(thread, protraitFile);
				}
			}
		});
	}

	/**
	 * The order of the items matters: imageChooseItem treats index 0 as the album and index 1 as
	 * the camera.
	 */
	private OnClickListener cameraClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence[] items = {
					getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}
	};

	// 选择图片来源
	public void imageChooseItem(CharSequence[] items) {
		// Both choices first make sure FILE_SAVEPATH exists. If external storage is not mounted,
		// the dialog shows a toast and starts nothing.
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("上传图片").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 判断存储卡是否可以用，可用进行存储
						String state = Environment.getExternalStorageState();
						if (state.equals(Environment.MEDIA_MOUNTED)) {

							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}

						} else {
							UIHelper.ToastMessage(Forum.this, "无法保存上传的图片，请检查SD卡是否挂载");
							return;
						}

						// 响应点击事件
						if (item == 0) {
							// The album starts request 0 and the camera starts request 1;
							// onActivityResult branches on these two codes.
							startActionPickCrop(cropUri);
						} else if (item == 1) {
							startActionCamera(origUri);
						}
					}
				}).create();

		imageDialog.show();
	}

	// 拍照获取图片
	private void startActionCamera(Uri output) {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = FILE_SAVEPATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtils.isEmpty(savePath)) {
			UIHelper.ToastMessage(this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}

		// The photo is named epz_ plus a timestamp to the second. theLarge keeps its full path
		// because onActivityResult reads the camera photo from that field, not from the returned
		// intent.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "epz_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		theLarge = savePath + fileName;// 该照片的绝对路径

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	// 从相册选择图片
	private void startActionPickCrop(Uri output) {
		// The picked image's URI comes back as data.getData() in onActivityResult under request
		// code 0.
		Intent i = new Intent(Intent.ACTION_PICK,

		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, 0);
	}

	// 发布帖子
	private void publish(ForumThread thread, File protraitFile) {
		final ForumThread _ForumThread = thread;
		final File _protraitFile = protraitFile;
		// Runs on the UI thread and first restores the spinner and the clickable state of both
		// buttons. On success (1) it clears the form and the attachment, moves to page 1 and opens
		// ForumThreadDetail. On rejection (0) it shows the failure text followed by the server
		// message. On exception (-1) it shows the AppException.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mHeadProgress.setVisibility(View.GONE);
				btnPublish.setClickable(true);
				btnCamera.setClickable(true);
				// After success btnPublish stays hidden; the page-change listener makes it visible
				// again the next time page 3 is shown.
				if (msg.what == 1) {
					UIHelper.ToastMessage(Forum.this,
							R.string.msg_forum_pub_publish_success);
					txtContent.setText(null);
					txtSubject.setText(null);
					txtModule.setText(null);
					imageView.setImageBitmap(null);
					Forum.this.protraitFile = null;
					mScrollLayout.snapToScreen(1);

					// 转到详细页面
					Intent intent = new Intent(Forum.this,
							ForumThreadDetail.class);
					// On success the Result message must be the new thread id in digits. For
					// example, "123\r\n" opens thread 123; any other text makes parseInt throw
					// here.
					intent.putExtra("thread_id", Integer.parseInt(msg.obj
							.toString().replaceAll("\r\n", "")));
					startActivity(intent);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Forum.this,
							(getString(R.string.msg_forum_pub_publish_fail)+(String) msg.obj));
					btnPublish.setVisibility(View.VISIBLE);
				} else if (msg.what == -1) {
					btnPublish.setVisibility(View.VISIBLE);
					((AppException) msg.obj).makeToast(Forum.this);
				}
			}
		};

		// Only AppException is caught. The Result message goes into obj for both success and
		// rejection.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.submitForumThread(_ForumThread,
							_protraitFile);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 列表状态：1 可加载更多，3 已全部加载，4 无数据
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// msg.what is the thread count reported by the loader, or -1 with an AppException in obj.
		// arg1 is the action and arg2 is the list type. With a page size of 20, a count of 20
		// leaves the tag at 1 so scrolling can fetch more, and a count of 7 sets it to 3, meaning
		// all loaded.
		return new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				// handleLvData updates the shared backing list before the notify call, so the
				// adapter shows the new data.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);

					// A count above pageSize matches neither branch, which leaves the tag, the
					// footer text and the adapter notification unchanged.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// After an error the tag goes back to 1, so the next scroll to the bottom
					// tries again.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Forum.this);
				}
				// Checked after the branches above, so an empty adapter ends in state 4 even where
				// state 3 was just set.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				// A refresh (2) ends with a timestamped label; initial and category loads (1 and
				// 4) end the refresh without a label. Both jump to the top. Scroll loads (3) keep
				// the current position.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4 || msg.arg1 == 1) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	// handler异步线程处理内容到list中
	// actiontype：1 初始化，2 刷新，3 向下滚动，4 切换分类
	// objtype：8 首页，9 我的帖子，16 最新
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Actions 1, 2 and 4 replace the chosen list with the fetched first page and set its sum
		// count to what. Action 3 appends only threads whose tid is not already in the list and
		// adds what to the sum. The list is chosen by objtype, and any other objtype or action
		// changes nothing.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4: {// 刷新新加载数据-第一页
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 8: {
				ForumThreadList nlist = (ForumThreadList) obj;
				notice = nlist.getNotice();
				lvForumThreadHomeSumData = what;
				// Only a refresh counts new threads: each fetched tid missing from the current
				// list counts once. For example, old tids {a, b} and fetched {b, c, d} give 2.
				// When the list was empty, all what threads count as new.
				if (actiontype == 2) {
					if (lvForumThreadHomeData.size() > 0) {
						for (ForumThread goods1 : nlist.getForumThreadList()) {
							boolean b = false;
							for (ForumThread goods2 : lvForumThreadHomeData) {
								if (goods1.getTid().equals(goods2.getTid())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvForumThreadHomeData.clear();// 先清除原有数据
				lvForumThreadHomeData.addAll(nlist.getForumThreadList());
				break;
			}
			case 9: {
				ForumThreadList ulist = (ForumThreadList) obj;
				notice = ulist.getNotice();
				lvForumThreadUserSumData = what;
				if (actiontype == 2) {
					if (lvForumThreadUserData.size() > 0) {
						for (ForumThread goods1 : ulist.getForumThreadList()) {
							boolean b = false;
							for (ForumThread goods2 : lvForumThreadUserData) {
								if (goods1.getTid().equals(goods2.getTid())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvForumThreadUserData.clear();// 先清除原有数据
				lvForumThreadUserData.addAll(ulist.getForumThreadList());
				break;
			}

			case 16: {
				ForumThreadList llist = (ForumThreadList) obj;
				notice = llist.getNotice();
				lvForumThreadLatestSumData = what;
				if (actiontype == 2) {
					if (lvForumThreadLatestData.size() > 0) {
						for (ForumThread goods1 : llist.getForumThreadList()) {
							boolean b = false;
							for (ForumThread goods2 : lvForumThreadLatestData) {
								if (goods1.getTid().equals(goods2.getTid())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvForumThreadLatestData.clear();// 先清除原有数据
				lvForumThreadLatestData.addAll(llist.getForumThreadList());
				break;
			}

			}
			// A refresh always shows a toast: the new-thread count, using the app's sound setting,
			// when there are new threads, and otherwise a silent message saying there is no new
			// data.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast
							.makeText(this, getString(
									R.string.new_data_toast_message, newdata),
									appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();// 没有最新数据才去提示
				}
			}
			break;
		}
		case 3:// 向下滚动
			switch (objtype) {
			case 8: {
				ForumThreadList list = (ForumThreadList) obj;
				notice = list.getNotice();
				// For example, with 20 threads shown and a page of 20 that repeats 2 of them, 18
				// are added, but the sum still rises to 40, so the next page index is 2.
				lvForumThreadHomeSumData += what;
				if (lvForumThreadHomeData.size() > 0) {
					for (ForumThread goods1 : list.getForumThreadList()) {
						boolean b = false;
						for (ForumThread goods2 : lvForumThreadHomeData) {
							if (goods1.getTid().equals(goods2.getTid())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvForumThreadHomeData.add(goods1);
					}
				} else {
					lvForumThreadHomeData.addAll(list.getForumThreadList());
				}
				break;
			}
			case 9: {
				ForumThreadList ulist = (ForumThreadList) obj;
				notice = ulist.getNotice();
				lvForumThreadUserSumData += what;
				if (lvForumThreadUserData.size() > 0) {
					for (ForumThread goods1 : ulist.getForumThreadList()) {
						boolean b = false;
						for (ForumThread goods2 : lvForumThreadUserData) {
							if (goods1.getTid().equals(goods2.getTid())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvForumThreadUserData.add(goods1);
					}
				} else {
					lvForumThreadUserData.addAll(ulist.getForumThreadList());
				}
				break;
			}
			case 16: {
				ForumThreadList llist = (ForumThreadList) obj;
				notice = llist.getNotice();
				lvForumThreadLatestSumData += what;
				if (lvForumThreadLatestData.size() > 0) {
					for (ForumThread goods1 : llist.getForumThreadList()) {
						boolean b = false;
						for (ForumThread goods2 : lvForumThreadLatestData) {
							if (goods1.getTid().equals(goods2.getTid())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvForumThreadLatestData.add(goods1);
					}
				} else {
					lvForumThreadLatestData.addAll(llist.getForumThreadList());
				}
				break;
			}

			}
			break;
		}
		return notice;
	}

	/**
	 * Shows the header spinner, then fetches on a new thread and posts exactly one Message. what
	 * is the list's page size, or 0 when the fetch returns null, in which case an empty
	 * ForumThreadList is placed in obj so handleLvData can still read it. On an AppException, what
	 * is -1 and obj is the exception. arg1 carries the action, and arg2 = 8 makes handleLvData
	 * update the home list.
	 */
	private void loadLvForumThreadHomeData(final int catalog,
			final int pageIndex, final Handler handler, final int fid,
			final int action) {
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					// Every request sends the account of the stored login.
					User user = appContext.getLoginInfo();
					ForumThreadList list = appContext.getForumThreadList(
							catalog, pageIndex, isRefresh, fid,
							user.getAccount());
					msg.what = (list == null ? 0 : list.getPageSize());
					if (list == null) {
						list = new ForumThreadList();
					}
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action为什么，以更新不同的ui
				msg.arg2 = 8;// 表明这是首页模块
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same structure as the home loader, tagged 9 so the user list is updated. uid takes the
	 * argument slot where the home loader passes fid.
	 */
	private void loadLvForumThreadUserData(final int catalog,
			final int pageIndex, final Handler handler, final int uid,
			final int action) {
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					User user = appContext.getLoginInfo();
					ForumThreadList list = appContext.getForumThreadList(
							catalog, pageIndex, isRefresh, uid,
							user.getAccount());
					msg.what = (list == null ? 0 : list.getPageSize());
					if (list == null) {
						list = new ForumThreadList();
					}
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 9;// 我的帖子模块
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same structure again, tagged 16 for the latest list. The callers pass catalog 4 and uid 0.
	 */
	private void loadLvForumThreadLatestData(final int catalog,
			final int pageIndex, final Handler handler, final int uid,
			final int action) {
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					User user = appContext.getLoginInfo();
					ForumThreadList list = appContext.getForumThreadList(
							catalog, pageIndex, isRefresh, uid,
							user.getAccount());
					msg.what = (list == null ? 0 : list.getPageSize());
					if (list == null) {
						list = new ForumThreadList();
					}
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 16;// 最新模块
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 设置模块
	private OnTouchListener mModuleOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 隐藏键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int screenWidth = getWindowManager().getDefaultDisplay()
						.getWidth();
				int screenHeight = getWindowManager().getDefaultDisplay()
						.getHeight();
				// The wheel's text size is StringUtils.adjustFontSize for the current screen plus
				// 4.
				int textSize = StringUtils.adjustFontSize(screenWidth,
						screenHeight) + 4;
				EpzDialog.Builder dialog = new EpzDialog.Builder(Forum.this);
				dialog.setTitle("选择发帖模块");
				final WheelView catalogWheel = new WheelView(Forum.this,
						textSize, 80);

				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txtModule.setText(moduleList[catalogWheel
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

				// The wheel is cyclic, so scrolling past the last module wraps around to the
				// first.
				catalogWheel.setCyclic(true);
				catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
						moduleList));
				dialog.setContentView(catalogWheel);
				dialog.create().show();
			}
			return false;
		}
	};

	/**
	 * Any result other than RESULT_OK, such as a cancelled camera or picker, returns before the
	 * loading dialog is shown and leaves the form as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_OK)
			return;

		// Dismisses the loading dialog whatever the outcome. what 1 previews the file whose path
		// is in obj, what -1 shows the AppException, and what 0 ends silently.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}

				if (msg.what == 1 && msg.obj != null) {
					String path = msg.obj.toString();
					Bitmap bm = BitmapFactory.decodeFile(path);
					imageView.setImageBitmap(bm);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(Forum.this);
				}
			}
		};

		// 加载进度条
		loading = new LoadingDialog(this);
		// The dialog stays up until the handler receives a message, which is why every exit path
		// of the thread below sends one.
		loading.setLoadText("正在上传图片···");
		loading.show();

		new Thread() {
			public void run() {
				Bitmap photo = null;

				// 相册选择的图片
				if (requestCode == 0) {
					// An album pick with no data closes the loading dialog and returns.
					if (data == null) {
						handler.sendEmptyMessage(0);
						return;
					}

					// The path is first read as a non-standard URI; the media store is asked only
					// when that returns an empty path.
					Uri thisUri = data.getData();

					// 取得路径
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);

					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(Forum.this,
								thisUri);
					} else {
						theLarge = thePath;
					}

					// Only files whose extension MediaUtils maps to "photo" are accepted. Anything
					// else shows a toast through runOnUiThread and ends with what 0.
					String attFormat = FileUtils.getFileFormat(theLarge);
					String fileMime = MediaUtils.getContentType(attFormat);
					if ("photo".equals(fileMime)) {
						// 获得图片
						if (AppContext
								.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
							// On API levels where isMethodsCompat allows it, the media store's
							// micro thumbnail is looked up by file name first. If that gives null,
							// a 200x200 thumbnail is decoded from the file itself.
							String imgName = FileUtils.getFileName(theLarge);
							photo = ImageUtils.loadImgThumbnail(Forum.this,
									imgName, MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						if (photo == null && !StringUtils.isEmpty(theLarge)) {
							photo = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
						}
					} else {
						// Toast需在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Forum.this,
										getString(R.string.choose_image),
										Toast.LENGTH_SHORT).show();
							}
						});
						handler.sendEmptyMessage(0);
						return;
					}

				} else if (requestCode == 1 && !StringUtils.isEmpty(theLarge)) {// 拍照后的图片
					// A camera result uses the path saved by startActionCamera. Any other request
					// code, or a camera result without that path, leaves photo null and ends with
					// what 0.
					photo = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
				}

				if (photo != null) {

					String savePath = FILE_SAVEPATH;
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					// The photo is only used as a success check; the upload comes from a file. If
					// a file with this new epz_ name already exists, it is uploaded unchanged.
					// Otherwise the upload copy is named epz_epz_<timestamp>.jpg and is created
					// from theLarge only if that file is not already there.
					String largeFileName = "epz_" + timeStamp + ".jpg";// 照片命名
					String largeFilePath = savePath + largeFileName;// 该照片的绝对路径

					// 判断大图是否存在
					if (largeFileName.startsWith("epz_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成上传的800宽度图片
						String thumbFileName = "epz_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						protraitPath = theThumbnail;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								// If writing the copy throws an IOException, the thread ends with
								// what 0, and protraitFile keeps any earlier attachment.
								ImageUtils.createImageThumbnail(Forum.this,
										theLarge, theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
								return;
							}
						}

					}

					// 发送消息
					Message msg = new Message();
					try {
						msg.what = 1;// 成功
						msg.obj = theThumbnail;
						// Set on the worker thread before the message is sent. publish reads it
						// later, when the button is clicked on the UI thread.
						protraitFile = imgFile;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}

		}.start();

	}

	/**
	 * Builds a crop request with a 1:1 frame and a CROP by CROP output written to output, under
	 * request code 2.
	 */
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP); // 输出图片大小
		intent.putExtra("outputY", CROP);

		startActivityForResult(intent, 2);
	}

	// 检测是否填写昵称
	private void getNickname() {
		// The nickname counts as missing when the Result message, after URL-decoding and removing
		// CRLF, is empty; in that case ForumHomeNickname opens. Errors only show the AppException.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					if (URLDecoder.decode(res.getErrorMessage())
							.replace("\r\n", "").equalsIgnoreCase(""))// 开始没填写昵称，转到设置
					{
						Intent intent = new Intent(Forum.this,
								ForumHomeNickname.class);
						startActivity(intent);
					}

				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(Forum.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ((AppContext) getApplication())
							.getBbsNickname();

					msg.what = 1;
					msg.obj = res;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 登录验证
	protected void login(final String account, final String pwd,
			final boolean isRememberMe, final String memType) {
		// A verified user leads to the nickname check. Both a rejected login (0) and an exception
		// (-1) reopen the login dialog.
		final Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						getNickname();
					}
				} else {
					UIHelper.showLoginDialog(Forum.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					User user = ac.loginVerify(account, pwd, memType);
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					user.setMemType(memType);

					// Success depends on the User's validation Result, not on loginVerify simply
					// returning. The login info is saved, with the supplied account, password,
					// remember flag and member type, only when that Result is OK.
					Result res = user.getValidate();
					if (res.OK()) {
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

}
