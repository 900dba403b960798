/*
 * Shows truck-source pictures in a three-column waterfall and loads them one page at a time for a
 * start/end search. A search, a pull-down or reaching the bottom calls AddItemToContainer, which
 * starts a ContentTask to fetch one page. Its onPostExecute passes each item's picture URL to the
 * image loader. Each loaded bitmap goes to onLoadComplete2, which builds a card, puts it in the
 * shortest column and records its bottom offset in pin_mark. The scroll listener uses pin_mark,
 * topIndex and bottomIndex to recycle pictures far from the viewport and reload those coming back.
 * currentLoadCount and totalDataCount are shared by the task, the image callbacks and the request
 * gate.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.LiveActionTruckSource;
import com.raldevio.epz.bean.LiveActionTruckSourceList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.ImageLoaderCompat;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.FlowView;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.TryPullToRefreshScrollView;
import com.raldevio.epz.widget.TryRefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LiveActionTruckSourceActivity extends BaseActivity {
	protected static final String TAG = "MainActivity";
	/**
	 * Values for refreshType: DOWNREFRESH inserts new cards at the top of each column, and
	 * UPREFRESH appends them at the bottom.
	 */
	private static final int DOWNREFRESH = 1;
	private static final int UPREFRESH = 2;
	private Button mHeadBack;

	private Context context;

	private Display display;
	@SuppressWarnings("rawtypes")
	private List<LinkedList<View>> all_screen_view;

	/**
	 * Width in pixels of every column, card and picture, set in onCreate to a third of the display
	 * width plus 2.
	 */
	private int item_width;

	private LinearLayout waterfall_container;
	private User user;
	private ArrayList<LinearLayout> waterfall_items;

	private FinalBitmap fb;

	/**
	 * Sum of the measured card heights in each column; GetMinValue on it picks the column for the
	 * next card.
	 */
	private int[] column_height;
	/**
	 * Index of the last card in each column, or -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * Per column, the last child index whose picture is kept loaded at the bottom of the window;
	 * topIndex marks the first one at the top.
	 */
	private int[] bottomIndex;
	private int[] topIndex;
	/**
	 * Per column, maps a child index to the bottom offset of that child within the column. For
	 * example, cards 100 and 150 high give {0:100, 1:250}.
	 */
	private HashMap<Integer, Integer> pin_mark[] = null;

	// 滚动加载
	private TryRefreshableView rv;

	private TryPullToRefreshScrollView waterfall_scroll;
	private TextView headerTitle;
	private EditText mSearchStartEditer;
	private EditText mSearchEndEditer;
	private ImageView mOrigin;
	private ImageView mDestination;
	private Button mSearchBtn;
	private Button mSwitchSearchBtn;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Measured height of the scroll view, refreshed on each scroll callback; all recycle and
	 * reload thresholds are multiples of it.
	 */
	int scroll_height;
	private AppContext appContext;
	private List<LiveActionTruckSource> finalLiveActionTruckSource;
	/**
	 * Counts the images of the current page that finished or failed; totalDataCount is the size of
	 * that page.
	 */
	private int currentLoadCount = 0;
	private int totalDataCount = 0;
	private View firstView;
	private int column_count = 3; // 显示列数
	/**
	 * Page size passed to AddItemToContainer; the request in ContentTask uses a fixed 20.
	 */
	private int page_count = 20; // 每次加载多少行
	private int current_page = 0; // 当前页数
	private LoadingDialog loading;
	/**
	 * Starts as UPREFRESH, so the first page is appended.
	 */
	private int refreshType = UPREFRESH;
	private List<LiveActionTruckSource> liveActionTruckSourceAllList = new ArrayList<LiveActionTruckSource>();
	/**
	 * Page index of the latest request, written in doInBackground and used to step current_page
	 * back after a failure.
	 */
	private int beginIndex = 0;
	private String curSearchStartContent = "";
	private String curSearchEndContent = "";
	/**
	 * Key under which the last search is stored as "start;end".
	 */
	private String configStr = "liveActionTruckSearch";
	/**
	 * This first task is never executed, so its status is PENDING and the first AddItemToContainer
	 * call passes the RUNNING check.
	 */
	ContentTask task = new ContentTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_action_truck_source);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
		mImageLoader = ImageLoaderCompat.getInstance(this);
		mOptions = ImageLoaderCompat.getOptions();
		mSearchStartEditer = (EditText) findViewById(R.id.car_start_edit);
		mSearchEndEditer = (EditText) findViewById(R.id.car_end_edit);

		// 自动加载最后一次搜索的条件
		try {
			// Restores the saved search. Any exception while doing this is ignored and leaves both
			// fields empty.
			String searchContent = appContext.getSearchContent(configStr);
			if (!StringUtils.isNullOrEmpty(searchContent)) {
				// String.split drops trailing empty strings, so "A;" gives ["A"] and the end stays
				// "". ";B" gives ["", "B"].
				String[] searchContentArray = searchContent.split(";");
				String searchStart = searchContentArray[0].toString().trim();
				String searchEnd = "";
				if (searchContentArray.length > 1) {
					searchEnd = searchContentArray[1].toString().trim();
				}
				mSearchStartEditer.setText(searchStart);
				mSearchEndEditer.setText(searchEnd);
				this.curSearchStartContent = searchStart;
				this.curSearchEndContent = searchEnd;
			}
		} catch (Exception ex) {
		}

		all_screen_view = new ArrayList<LinkedList<View>>();
		display = this.getWindowManager().getDefaultDisplay();

		// For example, a 1080-pixel-wide display gives 1080 / 3 + 2 = 362.
		item_width = display.getWidth() / 3 + 2;
		column_height = new int[column_count];
		context = this;
		// These arrays must exist before InitLayout, because it loads the first page and registers
		// the scroll listener that reads them.
		pin_mark = new HashMap[column_count];
		fb = new FinalBitmap(this).init();
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// lineIndex and bottomIndex start at -1 for empty columns; topIndex keeps the default 0.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		loading = new LoadingDialog(this);

		InitLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always treated as handled here. Other keys go to the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Needs a non-null user. A memType of "40" opens the driver home, "10" or "20" the
			// owner home, and "30" the logistics home. Any other value, or null, finishes the
			// activity.
			if (this.user.getMemType() != null
					&& this.user.getMemType().equalsIgnoreCase("40")) {
				UIHelper.showDriverHome(this);
			} else if (this.user.getMemType() != null
					&& (this.user.getMemType().equalsIgnoreCase("10") || this.user
							.getMemType().equalsIgnoreCase("20"))) {
				UIHelper.showOwnerHome(this);
			} else if (this.user.getMemType() != null
					&& this.user.getMemType().equalsIgnoreCase("30")) {
				UIHelper.showLogisticsHome(this);
			} else {
				this.finish();
			}

		}

		return keyCode == KeyEvent.KEYCODE_BACK ? flag : super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the header and search controls, registers the refresh and scroll listeners, builds the
	 * columns and then loads page 0. The columns must be created before AddItemToContainer,
	 * because placing a card adds it to waterfall_items.
	 */
	private void InitLayout() {
		headerTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		headerTitle.setText("实景车源");
		mHeadBack = (Button) findViewById(R.id.publish_truck_header_back);
		mHeadBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (user.getMemType() == null) {
					finish();
				} else if (user.getMemType().equalsIgnoreCase("40")) {
					UIHelper.showDriverHome(LiveActionTruckSourceActivity.this);
				} else if (user.getMemType().equalsIgnoreCase("10")
						|| user.getMemType().equalsIgnoreCase("20")) {
					UIHelper.showOwnerHome(LiveActionTruckSourceActivity.this);
				} else if (user.getMemType().equalsIgnoreCase("30")) {
					UIHelper
							.showLogisticsHome(LiveActionTruckSourceActivity.this);
				} else {
					finish();
				}

			}
		});

		mSearchBtn = (Button) findViewById(R.id.car_switch_search);
		mSwitchSearchBtn = (Button) findViewById(R.id.car_switch_start_target);
		mOrigin = (ImageView) findViewById(R.id.origin_switch_search);
		mDestination = (ImageView) findViewById(R.id.destination_switch_search);

		mOrigin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onActivityResult treats request code 1 as the start field and request code 2 as
				// the end field.
				UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});
		mDestination.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearchDialog(v.getContext(), 2);
			}
		});
		mSwitchSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the start and end texts through a temporary string.
				String strParamter = mSearchStartEditer.getText().toString()
						.trim();
				mSearchStartEditer.setText(mSearchEndEditer.getText()
						.toString().trim());
				mSearchEndEditer.setText(strParamter);
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mSearchStartEditer.clearFocus();
				// A new search saves the terms, empties every column, resets all placement state
				// and requests page 0 again.
				curSearchStartContent = mSearchStartEditer.getText().toString();
				curSearchEndContent = mSearchEndEditer.getText().toString();
				// Saved in the "start;end" form that onCreate splits on ';'.
				appContext.setSearchContent((curSearchStartContent + ";"
						+ curSearchEndContent), configStr);
				waterfall_items.get(0).removeAllViews();//清空第一列
				waterfall_items.get(1).removeAllViews();//清空第二列
				waterfall_items.get(2).removeAllViews();//清空第三列
				for (int i = 0; i < column_count; i++) {
					column_height[i] = 0;
					lineIndex[i] = -1;
					bottomIndex[i] = -1;
					topIndex[i] = 0;
					pin_mark[i].clear();
				}

				// refreshType is not reset here, so the new cards are placed as the last pull or
				// bottom event left it.
				AddItemToContainer(0, page_count);
			}
		});

		waterfall_scroll = (TryPullToRefreshScrollView) findViewById(R.id.waterfall_scroll);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onDownRefresh() {
				// Loads the next page only while the refresh state is RELEASE_TO_REFRESH.
				if (rv.mRefreshState == TryRefreshableView.RELEASE_TO_REFRESH) {
					// Remembers the current first card of column 0 before new cards are inserted
					// above it.
					firstView = waterfall_items.get(0).getChildAt(0);
					refreshType = DOWNREFRESH;
					AddItemToContainer(current_page + 1, page_count);
				}

			}
		});

		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {
			public void onBottom() {
				// Skipped while the refresh state is LOADING.
				if (rv.mRefreshState != TryRefreshableView.LOADING) {
					refreshType = UPREFRESH;
					AddItemToContainer(current_page + 1, page_count);
				}
			}
		});

		waterfall_scroll
				.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
					@Override
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						// Keeps a window of loaded pictures in each column and moves it by at most
						// one step per column per callback. Example: with scroll_height 800 and t
						// 3000, scrolling down reloads the next lower picture if its offset is at
						// most 5400, and recycles the top picture if its offset is below 1400.
						if (pin_mark.length > 0) {
							scroll_height = waterfall_scroll.getMeasuredHeight();
							Log.d(TAG, "scroll_height:" + scroll_height);
							if (t > oldt) {
								// Nothing is recycled or reloaded until the view has scrolled more
								// than three screen heights.
								if (t > scroll_height * 3) {
									for (int k = 0; k < column_count; k++) {
										LinearLayout curr_linear = waterfall_items
												.get(k);
										// Math.min keeps the candidate index within the column's
										// cards. The Integer from pin_mark is unboxed, so that
										// index must be present in the map.
										if (pin_mark[k].get(Math.min(
												bottomIndex[k] + 1,
												lineIndex[k])) <= t
												+ scroll_height * 3) {
											View _view = curr_linear
													.getChildAt(Math.min(
															bottomIndex[k] + 1,
															lineIndex[k]));
											if (_view != null) {
												FlowView pic = (FlowView) _view
														.findViewById(R.id.news_pic);
												// Reloads only a picture whose bitmap was released
												// and whose URL is known.
												if (pic.bitmap == null
														&& !TextUtils
																.isEmpty(pic
																		.get_url())) {
													fb.reload(pic.get_url(),
															pic);
												}
												bottomIndex[k] = Math.min(
														bottomIndex[k] + 1,
														lineIndex[k]);
											}

										}

										if (pin_mark[k].get(topIndex[k]) < t
												- (scroll_height * 2)) {
											// The post-increment takes the old top index for
											// recycling and moves topIndex one card down.
											int pos = topIndex[k]++;
											FlowView pic = (FlowView) (curr_linear
													.getChildAt(pos))
													.findViewById(R.id.news_pic);
											pic.recycle();

											Log.d(TAG, "recycle,k:" + k
													+ " headindex:"
													+ topIndex[k]);

										}
									}
								}
							} else {
								// 上拉
								if (lineIndex[GetMinValue(lineIndex)] >= 0) {
									for (int k = 0; k < column_count; k++) {
										LinearLayout curr_linear = waterfall_items
												.get(k);
										// Recycles the bottom picture of a column once its offset
										// lies more than three screens below t, then moves
										// bottomIndex up by one.
										if (t > scroll_height * 3
												&& pin_mark[k].get(bottomIndex[k]) > t
												+ scroll_height * 3) {
											FlowView pic = (FlowView) (curr_linear
													.getChildAt(bottomIndex[k]))
													.findViewById(R.id.news_pic);
											pic.recycle();
											Log.d(TAG, "recycle,k:" + k
													+ " headindex:"
													+ topIndex[k]);
											bottomIndex[k]--;
										}
										// Reloads the picture just above topIndex once it comes
										// within two screens above t; Math.max keeps the index at
										// 0 or more.
										if (pin_mark[k].get(Math.max(
												topIndex[k] - 1, 0)) >= t
												- (scroll_height * 2)) {
											FlowView pic = (FlowView) (curr_linear
													.getChildAt(Math.max(
															topIndex[k] - 1, 0)))
													.findViewById(R.id.news_pic);
											if (pic.bitmap == null
													&& !TextUtils.isEmpty(pic
															.get_url())) {
												fb.reload(pic.get_url(), pic);
											}
											topIndex[k] = Math.max(
													topIndex[k] - 1, 0);

										}
									}
								}
							}
						}

					}
				});

		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		waterfall_items = new ArrayList<LinearLayout>();

		// 初始化三个列表项
		for (int i = 0; i < column_count; i++) {

			// Each column is a vertical LinearLayout item_width wide with 2-pixel padding, added
			// to the container from left to right.
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 0, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		AddItemToContainer(current_page, page_count);
	}

	/**
	 * 往布局中添加子view
	 * 
	 * @param pageindex
	 *            页码
	 * @param pagecount
	 *            每页数量
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		// Another page is requested only when no task is running and the previous page's images
		// have all loaded or failed, or one is still outstanding. At start both counts are 0, so 1 >= 0 passes.
		if (task.getStatus() != AsyncTask.Status.RUNNING
				&& currentLoadCount + 1 >= totalDataCount) {
			String url = "";
			// An AsyncTask instance can run only once, so each request needs a new one.
			task = new ContentTask(this);
			task.execute(new String[] { url, String.valueOf(pageindex) });
			// Set when the request is made; onPostExecute steps it back if the request fails.
			current_page = pageindex;
		}
	}

	/**
	 * 最矮列
	 */
	private int GetMinValue(int[] data) {
		// Returns the index of the first smallest value, so ties go to the lower index. For
		// example, {300, 250, 250} gives 1, and an empty array gives 0.
		int m = 0;
		int length = data.length;
		for (int i = 0; i < length; i++) {
			if (data[i] < data[m])
				m = i;
		}
		return m;
	}

	/**
	 * Same placement as onLoadComplete2, except that a long press first shows the login dialog
	 * when there is no account, and is not consumed, so the click listener still runs.
	 */
	public synchronized void onLoadComplete(final Bitmap bitmap,
			final LiveActionTruckSource _info) {
		// Once every image of the page has finished, the refresh indicator is stopped.
		currentLoadCount++;
		if (currentLoadCount >= totalDataCount) {
			rv.finishRefresh();
		}
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.infos_list, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);

		TextView titleView = (TextView) convertView
				.findViewById(R.id.news_title);
		FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);

		// Scales the picture height to the column width using integer division. For example, a
		// 400x300 bitmap with item_width 362 gives 300 * 362 / 400 = 271. A bitmap of width 0
		// would throw an ArithmeticException.
		int layoutHeight = bitmap.getHeight() * item_width / bitmap.getWidth();

		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				item_width, layoutHeight);

		picv.set_url(_info.getsTruckUrl());
		picv.setLayoutParams(picParams);
		picv.setImageBitmap(bitmap);
		picv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LiveActionTruckSourceActivity.this,
						LiveActionTruckSourceDetailActivity.class);
				intent.putExtra("publishMemberId", _info.getPublishUid());
				startActivity(intent);

			}

		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("publishMemberId", _info.getPublishUid());
				intent.setClass(LiveActionTruckSourceActivity.this,
						LiveActionTruckSourceDetailActivity.class);
				startActivity(intent);
			}

		});
		// 长按显示菜单
		picv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (user == null || user.getAccount() == null) {
					UIHelper.showLoginDialog(LiveActionTruckSourceActivity.this);
				}
				final CharSequence[] itemsFile = { "发送询盘", "发送短信", "拨打电话",
						"查看详情" };
				btnChooseItem(itemsFile, _info.getPublishUid(),
						_info.getContactMobile(), _info.getChatId(),
						_info.getChatName());
				return false;
			}

		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (user == null || user.getAccount() == null) {
					UIHelper.showLoginDialog(LiveActionTruckSourceActivity.this);
				}
				final CharSequence[] itemsFile = { "发送询盘", "发送短信", "拨打电话",
						"查看详情" };
				btnChooseItem(itemsFile, _info.getPublishUid(),
						_info.getContactMobile(), _info.getChatId(),
						_info.getChatName());
				return false;
			}

		});

		titleView.setText(_info.getDeparture() + "-" + _info.getArrival());

		int wspec = View.MeasureSpec.makeMeasureSpec(item_width,
				View.MeasureSpec.EXACTLY);
		// A height spec of 0 is UNSPECIFIED, so the card is measured at its full natural height
		// for the given exact width.
		convertView.measure(wspec, 0);
		Log.d(TAG, "titleView.getMeasuredHeight():"
				+ titleView.getMeasuredWidth());

		int h = convertView.getMeasuredHeight();
		int w = convertView.getMeasuredWidth();
		Log.d(TAG, "w:" + w + ",h:" + h);
		int columnIndex = GetMinValue(column_height);
		picv.setColumnIndex(columnIndex);

		lineIndex[columnIndex] += 1;
		column_height[columnIndex] += h;

		HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];

		// When inserting at the top, every existing offset grows by h, and the offsets are shifted
		// one index down from the last entry upward. Example: {0:100, 1:250} with h = 80 becomes
		// {0:80, 1:180, 2:330}.
		if (refreshType != UPREFRESH) {
			for (int i = lineIndex[columnIndex] - 1; i >= 0; i--) {
				hashMap.put(i + 1, hashMap.get(i) + h);
			}
			hashMap.put(0, h);
			waterfall_items.get(columnIndex).addView(convertView, 0);
		} else {
			hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
			waterfall_items.get(columnIndex).addView(convertView);
		}
		// The newest card becomes the lower edge of the loaded window in its column.
		bottomIndex[columnIndex] = lineIndex[columnIndex];

	}

	/**
	 * Shows a four-item menu and handles the choice by its position: 0 opens a chat, 1 an SMS with
	 * a prefilled text, 2 the dialer, and 3 the detail screen. Empty chat or phone values show a
	 * toast instead.
	 */
	public void btnChooseItem(final CharSequence[] items,
			final String publishId, final String contactMobile,
			final String chatId, final String chatName) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("操作").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// 进入聊天
							if (!chatId.equals("") && !chatName.equals("")) {
								UIHelper.showChat(
										LiveActionTruckSourceActivity.this,
										String.valueOf(chatId), chatName, "",
										"", "0");
							} else {
								UIHelper.ToastMessage(
										LiveActionTruckSourceActivity.this,
										"操作异常！");
							}
						} else if (item == 1) {// 发送短消息
							if (contactMobile == null
									|| contactMobile.equals("")) {
								UIHelper.ToastMessage(
										LiveActionTruckSourceActivity.this,
										"对方没有提供电话号码！");
							} else {
								// The smsto: URI with the sms_body extra opens a message to that
								// number with the text already filled in.
								Uri uri = Uri.parse("smsto:" + contactMobile);
								Intent intent = new Intent(Intent.ACTION_SENDTO,
										uri);
								intent.putExtra("sms_body", "你好，可以报一下你的整车价格吗？");
								startActivity(intent);
							}
						} else if (item == 2) {// 打电话
							if (contactMobile == null
									|| contactMobile.equals("")) {
								UIHelper.ToastMessage(
										LiveActionTruckSourceActivity.this,
										"对方没有提供电话号码！");
							} else {
								Intent intent = new Intent(
										Intent.ACTION_DIAL,
										Uri.parse("tel:" + contactMobile));
								// The dial screen is started in a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} else if (item == 3) {// 查看详情
							Intent intent = new Intent();
							intent.putExtra("publishMemberId", publishId);
							intent.setClass(LiveActionTruckSourceActivity.this,
									LiveActionTruckSourceDetailActivity.class);
							startActivity(intent);
						}
					}
				}).create();

		imageDialog.show();
	}

	/**
	 * 调转Activity，处理返回时，搜索对话框事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The city is used, or the province when the city is empty;
		// both extras must be present, since toString is called on them.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			if (requestCode == 1) {
				if (bundle != null) {
					String strProvice = bundle.get("province").toString()
							.trim();
					String strCity = bundle.get("city").toString().trim();

					if ("".equals(strCity)) {
						this.mSearchStartEditer.setText(strProvice);
					} else {
						this.mSearchStartEditer.setText(strCity);
					}
				}
			}

			if (requestCode == 2) {
				if (bundle != null) {
					String strProvice = bundle.get("province").toString()
							.trim();
					String strCity = bundle.get("city").toString().trim();

					if ("".equals(strCity)) {
						this.mSearchEndEditer.setText(strProvice);
					} else {
						this.mSearchEndEditer.setText(strCity);
					}
				}
			}
		}
	}

	/**
	 * Called by LoadImage for each bitmap that loads. It builds the card, places it in the
	 * shortest column and updates pin_mark, lineIndex, column_height and bottomIndex in the same
	 * way as onLoadComplete.
	 */
	public void onLoadComplete2(final Bitmap bitmap,
			final LiveActionTruckSource _info) {
		// Counts this image toward the page total. When the count reaches totalDataCount, the
		// refresh ends and AddItemToContainer's gate opens again.
		currentLoadCount++;
		if (currentLoadCount >= totalDataCount) {
			rv.finishRefresh();
		}
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.infos_list, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);

		TextView titleView = (TextView) convertView
				.findViewById(R.id.news_title);
		FlowView picv = (FlowView) convertView.findViewById(R.id.news_pic);

		// Same scaling as in onLoadComplete: the height is proportional to the width, in whole
		// pixels.
		int layoutHeight = bitmap.getHeight() * item_width / bitmap.getWidth();

		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				item_width, layoutHeight);

		picv.set_url(_info.getsTruckUrl());
		picv.setLayoutParams(picParams);
		picv.setImageBitmap(bitmap);
		picv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LiveActionTruckSourceActivity.this,
						LiveActionTruckSourceDetailActivity.class);
				intent.putExtra("publishMemberId", _info.getPublishUid());
				startActivity(intent);

			}

		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("publishMemberId", _info.getPublishUid());
				intent.setClass(LiveActionTruckSourceActivity.this,
						LiveActionTruckSourceDetailActivity.class);
				startActivity(intent);
			}

		});
		// 长按显示菜单
		picv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				final CharSequence[] itemsFile = { "发送询盘", "发送短信", "拨打电话",
						"查看详情" };
				btnChooseItem(itemsFile, _info.getPublishUid(),
						_info.getContactMobile(), _info.getChatId(),
						_info.getChatName());
				// Returning true consumes the long press, so the view's click listener does not
				// run on release.
				return true;
			}

		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final CharSequence[] itemsFile = { "发送询盘", "发送短信", "拨打电话",
						"查看详情" };
				btnChooseItem(itemsFile, _info.getPublishUid(),
						_info.getContactMobile(), _info.getChatId(),
						_info.getChatName());
				return true;
			}

		});

		titleView.setText(_info.getDeparture() + "-" + _info.getArrival());

		int wspec = View.MeasureSpec.makeMeasureSpec(item_width,
				View.MeasureSpec.EXACTLY);
		convertView.measure(wspec, 0);
		Log.d(TAG, "titleView.getMeasuredHeight():"
				+ titleView.getMeasuredWidth());

		int h = convertView.getMeasuredHeight();
		int w = convertView.getMeasuredWidth();
		Log.d(TAG, "w:" + w + ",h:" + h);
		// The card goes to the shortest column; its measured height h is then added to that
		// column's total.
		int columnIndex = GetMinValue(column_height);
		picv.setColumnIndex(columnIndex);

		lineIndex[columnIndex] += 1;
		column_height[columnIndex] += h;

		HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];

		// Inserting at the top shifts the offsets as traced in onLoadComplete; appending stores
		// the new column height as the offset of the last card.
		if (refreshType != UPREFRESH) {
			for (int i = lineIndex[columnIndex] - 1; i >= 0; i--) {
				hashMap.put(i + 1, hashMap.get(i) + h);
			}
			hashMap.put(0, h);
			waterfall_items.get(columnIndex).addView(convertView, 0);
		} else {
			hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
			waterfall_items.get(columnIndex).addView(convertView);
		}

		bottomIndex[columnIndex] = lineIndex[columnIndex];

	}

	/**
	 * Fetches one page of truck sources in the background and then queues a picture load for each
	 * item. onPreExecute shows the loading dialog and onPostExecute hides it.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, List<LiveActionTruckSource>> {
		private Context mContext;
		private AppException error;

		public ContentTask(Context context) {
			mContext = context;
		}

		@Override
		protected List<LiveActionTruckSource> doInBackground(String... params) {
			String s = params[0];
			String index = params[1];
			// Written on the background thread and read in onPostExecute after the task completes.
			beginIndex = Integer.parseInt(index);
			LiveActionTruckSourceList liveActionTruckSourceList = null;

			try {
				// Requests page index with a fixed size of 20, matching page_count. An
				// AppException is kept for onPostExecute and yields null.
				liveActionTruckSourceList = ((AppContext) getApplication())
						.getLiveActionTruckSourceList("carsource",
								curSearchStartContent.trim(),
								curSearchEndContent.trim(),
								Integer.parseInt(index), 20);

			} catch (AppException e) {
				e.printStackTrace();
				error = e;
			}

			if (liveActionTruckSourceList == null) {
				return null;
			}
			return liveActionTruckSourceList.getLiveActionTruckSourcelist();
		}

		@Override
		protected void onPostExecute(List<LiveActionTruckSource> result) {
			// Starts a new count for this page's images.
			finalLiveActionTruckSource = result;
			currentLoadCount = 0;
			// A failed page is shown and stays unloaded, so the next pull or scroll asks for it again.
			if (error != null) {
				error.makeToast(mContext);
				// For example, if page 3 fails, current_page becomes 2, so the next request asks
				// for page 3 again.
				current_page = beginIndex - 1;
			}
			if (result == null || result.size() <= 0) {
				// With a total of 0, the gate check currentLoadCount + 1 >= totalDataCount passes
				// at once, so a later pull or scroll can request again.
				totalDataCount = 0;
				rv.finishRefresh();
			} else {
				totalDataCount = result.size();
			}

			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					LiveActionTruckSource info = result.get(i);
					// Each item gets its own LoadImage so the callback knows which item it belongs
					// to. Cards are added as their images finish, which may not match the list
					// order.
					LoadImage loadImage = new LoadImage(info);
					mImageLoader.loadImage(info.getsTruckUrl(),
							loadImage.mImageLoadingListener);
				}
			}

			if (loading != null) {
				// The dialog closes once the loads are queued, before the images arrive.
				loading.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			if (loading != null) {
				loading.setLoadText("加载中···");
				loading.show();
			}
		}

	}

	/**
	 * 图片加载回调
	 * 
	 */
	public class LoadImage {
		ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed image still counts toward the page total, so it cannot hold the request
				// gate closed; it adds no card.
				currentLoadCount++;
				if (currentLoadCount >= totalDataCount) {
					rv.finishRefresh();
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				onLoadComplete2(loadedImage, _info);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		};

		/**
		 * Set in the constructor and read by onLoadingComplete.
		 */
		private LiveActionTruckSource _info;

		public LoadImage(LiveActionTruckSource info) {
			this._info = info;
		}

	}

}
