/*
 * Shows the logged-in member's chat list. Pages of 20 messages are fetched on worker threads and
 * handed to a main-thread Handler, which merges them into the list the adapter shows. Each load
 * carries an action code in arg1: 1 for the first load, timer and refresh button, 2 for
 * pull-to-refresh, and 3 for scrolling to the footer. A Timer fires every 10 seconds but reloads
 * only when the stored "chat.lastrun" time is older than elapsed seconds. elapsed climbs in steps
 * of 10 up to 60 while the first page stays the same, and drops back to 10 when it changes.
 * initData must run before the first load, because that load passes mChatHandler.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewChatAdapter;
import com.raldevio.epz.bean.ChatMessage;
import com.raldevio.epz.bean.ChatMessageList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天列表界面
 */
public class Chat extends BaseActivity {
	private AppContext appContext;
	private User user;
	private Button btnHome;
	private ProgressBar mProgressbar;
	private PullToRefreshListView mlvChat;

	private View lvChat_footer;
	private TextView lvChat_foot_more;
	private ProgressBar lvChat_foot_progress;
	/**
	 * Count of messages loaded so far; the next page index for scroll loading is derived from it.
	 */
	private int lvSumData;
	private List<ChatMessage> lvChatData = new ArrayList<ChatMessage>();
	private ListViewChatAdapter lvChatAdapter;
	private Handler mChatHandler;
	/**
	 * Footer state: 1 more may exist, 2 loading, 3 all loaded, 4 empty. Only state 1 lets
	 * scrolling start another page load.
	 */
	private int curLvDataState;

	private Timer chatTimer;
	// 自动刷新间隔（秒）
	private int elapsed = 10;
	private ImageView mRefresh;
	private Button btnAddFriend;
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		appContext = (AppContext) getApplication();

		// 获取登陆信息
		user = appContext.getLoginInfo();
		// When not logged in, only the login dialog is shown, so the views, handler and timer are
		// never created; later code checks chatTimer for null for this reason.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(Chat.this);
		} else {
			// 初始化视图并绑定事件
			initView();
			// 初始化数据处理
			initData();
			// 加载聊天信息
			loadLvChatData(0, mChatHandler, 1);

			// 开启定时器
			TimerRun();
		}
	}

	/**
	 * 初始化视图并绑定事件
	 */
	private void initView() {
		btnHome = (Button) findViewById(R.id.chat_btn_header_back);
		mRefresh = (ImageView) findViewById(R.id.chat_header_refresh);
		mRefresh.setOnClickListener(refreshClickListener);

		btnAddFriend = (Button) findViewById(R.id.chat_header_addFriend);
		btnAddFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Chat.this, AddFriend.class);
				startActivity(intent);
			}
		});

		lvChatAdapter = new ListViewChatAdapter(this, lvChatData,
				R.layout.chat_listitem);
		// 创建加载底部view
		lvChat_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvChat_foot_more = (TextView) lvChat_footer
				.findViewById(R.id.listview_foot_more);
		lvChat_foot_progress = (ProgressBar) lvChat_footer
				.findViewById(R.id.listview_foot_progress);

		mlvChat = (PullToRefreshListView) findViewById(R.id.chat_listview);
		// The footer is added before setAdapter, which older ListView versions require.
		mlvChat.addFooterView(lvChat_footer);
		mlvChat.setAdapter(lvChatAdapter);
		mlvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvChat_footer)
					return;

				ChatMessage chat = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					chat = (ChatMessage) view.getTag();
				} else {
					TextView authorView = (TextView) view
							.findViewById(R.id.chat_listitem_author);
					chat = (ChatMessage) authorView.getTag();
				}

				if (chat != null) {
					// Clears the unread badge locally and redraws before opening the sender's
					// conversation.
					chat.setUnreadCount("0");

					lvChatAdapter.notifyDataSetChanged();
					UIHelper.showChatDetail(Chat.this, chat.getSenderId(),
							chat.getSenderName());
				}

			}
		});
		mlvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh widget can track its header state.
				mlvChat.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvChatData.size() == 0)
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// getPositionForView can throw if the footer is not part of the list; the
				// exception is swallowed and counted as not at the end.
				try {
					if (view.getPositionForView(lvChat_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// 状态1：还有更多数据
				if (scrollEnd && curLvDataState == 1) {
					// 标记为加载中
					mlvChat.setTag(2);
					// Setting state 2 blocks further scroll loads until the handler sets a new
					// state.
					curLvDataState = 2;
					lvChat_foot_more.setText(R.string.load_ing);
					lvChat_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex（每页20条）
					int pageIndex = lvSumData / 20;
					// Example: with 40 messages loaded, pageIndex is 40 / 20 = 2, so the third
					// page is requested.
					loadLvChatData(pageIndex, mChatHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mlvChat.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		mlvChat.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvChatData(0, mChatHandler, 2);
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the auto-refresh so no timer reloads are started after leaving.
				chatTimer.cancel();
				// 会员类型：40司机，10/20货主，30物流公司
				if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase("40")) {
					UIHelper.showDriverHome(Chat.this);
				} else if (user.getMemType() != null
						&& (user.getMemType().equalsIgnoreCase("10")
						|| user.getMemType().equalsIgnoreCase("20"))) {
					UIHelper.showOwnerHome(Chat.this);
				} else if (user.getMemType() != null
						&& user.getMemType().equalsIgnoreCase("30")) {
					UIHelper.showLogisticsHome(Chat.this);
				} else {
					finish();
				}
			}

		});
	}

	/**
	 * 初始化聊天数据处理
	 */
	private void initData() {
		// 聊天处理
		mChatHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what holds the item count the loader read from getPageSize, or -1 when obj
				// carries an AppException.
				if (msg.what >= 0) {
					ChatMessageList list = (ChatMessageList) msg.obj;
					if (list != null) {
						list.getNotice();
					}

					switch (msg.arg1) {

					// 初始化、下拉刷新
					case 1:
					case 2:
						// A full reload resets the running count to this page's size.
						lvSumData = msg.what;
						boolean changeFlag = false;
						// The first page counts as changed when the old and new lists differ in
						// size, or when their first items differ in sender id or content.
						if ((lvChatData == null && list.getChatMessagelist() != null)
								|| (lvChatData.size() == 0 && list
										.getChatMessagelist().size() == 0)
								|| (lvChatData != null && list
										.getChatMessagelist() == null)
								|| (lvChatData != null
										&& list.getChatMessagelist() != null && lvChatData
										.size() != list.getChatMessagelist()
										.size())
								|| (!lvChatData.get(0)
										.getSenderId()
										.equalsIgnoreCase(
												list.getChatMessagelist()
														.get(0).getSenderId()))
								|| (!lvChatData
										.get(0)
										.getContent()
										.equalsIgnoreCase(
												list.getChatMessagelist()
														.get(0).getContent()))) {
							changeFlag = true;
						}

						// 如果消息有变更，设置定时为最小值，如果消息未变更，并且增量小于60，就增加10秒
						if (changeFlag) {
							elapsed = 10;
						} else {
							// Example: unchanged polls raise elapsed 10, 20, 30 … 60, so the
							// 10-second timer reloads ever less often until a change resets it.
							if (elapsed < 60)
								elapsed += 10;

						}
						// 注意：当页面数据是由刷新或初始化调用的，不管是否有数据，都要清空现有数据
						lvChatData.clear();
						lvChatData.addAll(list.getChatMessagelist());
						break;

					// 滚动加载更多
					case 3:
						lvSumData += msg.what;
						if (lvChatData.size() > 0) {
							boolean b = false;
							// Adds a message only if no listed message has the same sender id (two
							// null ids match), so each sender appears once.
							for (ChatMessage chat1 : list.getChatMessagelist()) {
								b = false;
								for (ChatMessage chat2 : lvChatData) {
									if (chat1.getSenderId() == null ? chat2
											.getSenderId() == null : chat1
											.getSenderId().equals(
													chat2.getSenderId())) {
										b = true;
										break;
									} else if (chat1.getContent()
											.equalsIgnoreCase(chat2.getContent()))
										;
								}
								if (!b) {
									lvChatData.add(chat1);
								}
							}
						} else {
							lvChatData.addAll(list.getChatMessagelist());
						}
						break;
					}

					// Fewer than 20 items means the last page; exactly 20 means more may follow.
					// Any larger count leaves the state as it was.
					if (msg.what < 20) {
						// 数据已全部加载
						curLvDataState = 3;
						lvChatAdapter.notifyDataSetChanged();
						lvChat_foot_more.setText(R.string.load_full);
					} else if (msg.what == 20) {
						// 还有更多数据
						curLvDataState = 1;
						lvChatAdapter.notifyDataSetChanged();
						lvChat_foot_more.setText(R.string.load_more);
					}
					lvChatAdapter.notifyDataSetChanged();

				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = 1;
					lvChat_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Chat.this);
				}
				// An empty list overrides any earlier state with 4, also after an error.
				if (lvChatData.size() == 0) {
					// 无数据
					curLvDataState = 4;
					lvChat_foot_more.setText(R.string.load_empty);
				}
				lvChat_foot_progress.setVisibility(ProgressBar.GONE);
				// After pull-to-refresh the list jumps back to its top.
				if (msg.arg1 == 2) {
					mlvChat.setSelection(0);
				}
				// Called for every message, so the refresh header is reset after success and
				// failure alike.
				mlvChat.onRefreshComplete();

			}
		};
	}

	/**
	 * 线程加载聊天数据
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvChatData(final int pageIndex, final Handler handler,
			final int action) {
		// The fetch runs off the main thread. A null result becomes count 0 with an empty list, so
		// the handler always receives a non-null list on success.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ChatMessageList chatMessageList = ((AppContext) getApplication())
							.getChatMessageList(pageIndex, 20);
					msg.what = chatMessageList == null ? 0 : chatMessageList
							.getPageSize();
					msg.obj = chatMessageList != null ? chatMessageList
							: new ChatMessageList();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 自动刷新任务
	 */
	private void TimerRun() {
		// The task runs on the timer's own thread. loadLvChatData starts yet another thread, and
		// its result reaches the UI through mChatHandler.
		chatTimer = new Timer();
		chatTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (checkNeedDo()) {
					// The run time is stored before loading, so the next checks measure from this
					// reload.
					appContext.setProperty("chat.lastrun",
							StringUtils.dateToString(new Date()));
					loadLvChatData(0, mChatHandler, 1);
				}
			}

		}, 0L, 10000L);

	}

	/**
	 * 定时任务立即开始，每10秒执行一次，比较当前时间与最后一次执行时间是否已超过elapsed秒，
	 * 如果是，返回true，如果不是，返回false。
	 * 
	 * @return
	 */
	private boolean checkNeedDo() {
		// With no stored run time, the default is 1 January 2000 (Calendar months start at 0), so
		// the first check is due.
		Calendar calTemp = Calendar.getInstance();
		calTemp.set(2000, 0, 1);
		Date lastRunTime = calTemp.getTime();
		if (appContext.getProperty("chat.lastrun") != null) {
			lastRunTime = StringUtils.toDate(appContext
					.getProperty("chat.lastrun"));
		}
		return compareRunTime(lastRunTime, elapsed);
	}

	/**
	 * 如果超过timeElapsed秒，返回true，如果未超过，返回false
	 * 
	 * @param lastRun
	 *            ：开始比较的时间
	 * @param timeElapsed
	 *            ：超过的时间
	 * @return
	 */
	private boolean compareRunTime(Date lastRun, int timeElapsed) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastRun);
		cal.add(Calendar.SECOND, timeElapsed);
		// True only when lastRun plus timeElapsed is strictly before now. Example: last run
		// 12:00:00 with elapsed 30 gives true only after 12:00:30.
		return cal.getTime().compareTo(new Date()) == -1;
	}

	/**
	 * 刷新按钮
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Builds a fresh handler before the reload. Loads still in flight post to the handler
			// they were given, and both handlers update the same fields.
			initData();
			loadLvChatData(0, mChatHandler, 1);
		}
	};

	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键：按会员类型回到对应首页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The null check covers the not-logged-in path, where no timer exists.
			if (chatTimer != null)
				chatTimer.cancel();
			if (user.getMemType() != null
					&& user.getMemType().equalsIgnoreCase("40")) {
				UIHelper.showDriverHome(Chat.this);
			} else if (user.getMemType() != null
					&& (user.getMemType().equalsIgnoreCase("10") || user
							.getMemType().equalsIgnoreCase("20"))) {
				UIHelper.showOwnerHome(Chat.this);
			} else if (user.getMemType() != null
					&& user.getMemType().equalsIgnoreCase("30")) {
				UIHelper.showLogisticsHome(Chat.this);
			} else {
				finish();
			}
			// Consumes the back key so the default handling does not also finish the activity;
			// only the last branch finishes it.
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The Timer thread would keep firing after destroy unless it is cancelled here.
		if (chatTimer != null)
			chatTimer.cancel();
		super.onDestroy();
	}

}
