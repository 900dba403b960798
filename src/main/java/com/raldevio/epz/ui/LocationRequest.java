/*
 * Shows the logged-in user's location requests as a paged pull-to-refresh list and lets them call,
 * chat with, delete or reject all requesters. Each load runs `getLocationRequestList` on a new
 * worker thread and posts the result to `mLocationRequestHandler`. That handler runs on the main
 * thread, merges the page into `lvLocationRequestData` (the list the adapter shows) and moves
 * `curLvDataState` and the footer text along. `onCreate` builds the views, then the handler, then
 * loads page 0, because the load needs the handler. If the user is not logged in, none of this is
 * built and the handler field stays null.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewLocationRequestAdapter;
import com.raldevio.epz.bean.LocationRequestMessage;
import com.raldevio.epz.bean.LocationRequestMessageList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LocationRequest extends BaseActivity {

	private AppContext appContext;
	private User user;

	private Handler mLocationRequestHandler;

	private ListViewLocationRequestAdapter lvLocationRequestAdapter;

	/**
	 * The same list object is handed to the adapter, so it is changed in place, never replaced,
	 * and each change is followed by `notifyDataSetChanged`.
	 */
	private List<LocationRequestMessage> lvLocationRequestData = new ArrayList<LocationRequestMessage>();

	private Handler deleteHandler;
	private Handler allRefuseHandler;

	private View lvLocationRequest_footer;
	private TextView lvLocationRequest_foot_more;
	private ProgressBar lvLocationRequest_foot_progress;

	/**
	 * Running count of items received, from which the next page index is worked out at 20 per
	 * page.
	 */
	private int lvSumData;
	private PullToRefreshListView mlvLocationRequest;

	private Button btnHome;
	private Button btnAllRefuse;

	/**
	 * Footer state: 1 means more data can be loaded, 2 loading, 3 all loaded, 4 empty; only state
	 * 1 lets a scroll to the bottom start a new load.
	 */
	private int curLvDataState;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_request);

		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();

		// 判断是否已经登陆，没有则跳到登陆页面
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(this, "location");
		} else {
			initView();
			initData();
			// Action 1 marks this as the initial load, which replaces the list contents.
			loadLvLocationRequestData(0, mLocationRequestHandler, 1);
		}
	}

	private void initView() {
		btnHome = (Button) findViewById(R.id.location_request_header_btn_back);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 会员类型 "40" 为司机
				if (user.getMemType().equalsIgnoreCase("40")) {
					// 跳到主页
					UIHelper.showDriverHome(LocationRequest.this);
				} else {
					finish();
				}
			}
		});

		btnAllRefuse = (Button) findViewById(R.id.location_request_header_btn_allRefuse);
		btnAllRefuse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allRefuseSubmit();
			}
		});

		lvLocationRequestAdapter = new ListViewLocationRequestAdapter(this,
				lvLocationRequestData, R.layout.location_request_listitem);
		lvLocationRequest_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvLocationRequest_foot_more = (TextView) lvLocationRequest_footer
				.findViewById(R.id.listview_foot_more);
		lvLocationRequest_foot_progress = (ProgressBar) lvLocationRequest_footer
				.findViewById(R.id.listview_foot_progress);
		mlvLocationRequest = (PullToRefreshListView) findViewById(R.id.location_request_listview);

		mlvLocationRequest.addFooterView(lvLocationRequest_footer);// 添加底部视图
		mlvLocationRequest.setAdapter(lvLocationRequestAdapter);

		mlvLocationRequest
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> a, View v,
							int position, long id) {

						// Position 0 is the list's header row and the footer is the load-more bar,
						// so neither opens the menu.
						if (position == 0 || v == lvLocationRequest_footer) {
							return false;// 点击头部、底部栏无效--
						}
						// 点击列表项触发的事情
						TextView tv = (TextView) v
								.findViewById(R.id.location_request_listitem_company);
						// The message is read from the tag on the row's company TextView, and rows
						// without a tag are ignored.
						LocationRequestMessage locationRequest = (LocationRequestMessage) tv
								.getTag();
						if (locationRequest == null) {
							return false;
						}
						boolean flag = false;

						showFast(LocationRequest.this, v.getContext(),
								locationRequest);
						flag = true;
						return flag;
					}
				});

		mlvLocationRequest
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

		mlvLocationRequest.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Scroll events are forwarded so the pull-to-refresh list can track its own header
				// state.
				mlvLocationRequest.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvLocationRequestData.size() == 0) {
					return;
				}

				boolean scrollEnd = false;// 是否滚动到底部
				try {
					// The end is reached when the footer is the last visible row; if the position
					// lookup throws, this is treated as not at the end.
					if (view.getPositionForView(lvLocationRequest_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 状态 1：还有更多数据
				if (scrollEnd && curLvDataState == 1) {
					// 2：加载中
					curLvDataState = 2;
					lvLocationRequest_foot_more
							.setText(R.string.load_ing);
					lvLocationRequest_foot_progress
							.setVisibility(View.VISIBLE);
					// 当前pageIndex，每页 20 条
					int pageIndex = lvSumData / 20;
					// 3：滚动加载
					loadLvLocationRequestData(pageIndex,
							mLocationRequestHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mlvLocationRequest.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});

		mlvLocationRequest
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// 2：下拉刷新
						loadLvLocationRequestData(0, mLocationRequestHandler,
								2);
					}
				});

	}

	private void initData() {
		// `Handler()` binds to the looper of the thread that makes it; `initData` runs from
		// `onCreate` on the main thread, so list and view changes here happen on the UI thread.
		// `msg.what` carries the page size, or -1 on error, and `msg.arg1` carries the action.
		mLocationRequestHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				if (msg.what >= 0) {

					LocationRequestMessageList list = (LocationRequestMessageList) msg.obj;
					if (list != null) {
						list.getNotice();
					}

					// Listview数据处理：1 初始化，2 刷新，3 滚动加载
					switch (msg.arg1) {
					case 1:
					case 2:
						// Init and refresh reset the count to this page's size, so the next scroll
						// load asks for page 1 when 20 came back.
						lvSumData = msg.what;
						lvLocationRequestData.clear();// 先清除原有数据
						lvLocationRequestData.addAll(list
								.getLocationRequestMessageList());
						break;
					case 3:
						// A scroll load adds its page to the list but skips any item whose
						// `getId()` matches one already shown, so overlapping pages do not
						// duplicate rows.
						lvSumData += msg.what;
						if (lvLocationRequestData.size() > 0) {
							for (LocationRequestMessage locationRequest1 : list
									.getLocationRequestMessageList()) {
								boolean b = false;
								for (LocationRequestMessage locationRequest2 : lvLocationRequestData) {
									if (locationRequest1.getId() == locationRequest2
											.getId()) {
										b = true;
										break;
									}
								}
								if (!b)
									lvLocationRequestData
											.add(locationRequest1);
							}
						} else {
							lvLocationRequestData.addAll(list
									.getLocationRequestMessageList());
						}
						break;
					}
					// 判断是否滚动到底部（每页 20 条）
					if (msg.what < 20) {
						curLvDataState = 3;
						lvLocationRequestAdapter.notifyDataSetChanged();
						lvLocationRequest_foot_more
								.setText(R.string.load_full);
					} else if (msg.what == 20) {
						curLvDataState = 1;
						lvLocationRequestAdapter.notifyDataSetChanged();
						lvLocationRequest_foot_more
								.setText(R.string.load_more);
					}
					lvLocationRequestAdapter.notifyDataSetChanged();

				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = 1;
					lvLocationRequest_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(LocationRequest.this);
				}
				// An empty list overrides any state set above and shows the empty text.
				if (lvLocationRequestData.size() == 0) {
					curLvDataState = 4;
					lvLocationRequest_foot_more.setText(R.string.load_empty);
				}
				lvLocationRequest_foot_progress.setVisibility(View.GONE);
				if (msg.arg1 == 2) {
					mlvLocationRequest.setSelection(0);// 回到顶部
				}

				// Called for every result, including errors, so the pull-to-refresh header always
				// stops spinning.
				mlvLocationRequest.onRefreshComplete();

			}
		};
	}

	private void loadLvLocationRequestData(final int pageIndex,
			final Handler handler, final int action) {
		// The network call runs off the main thread. A null result becomes size 0 with an empty
		// list, so the handler's size checks and `getLocationRequestMessageList` calls still have
		// a list to read.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					LocationRequestMessageList locationRequestList = ((AppContext) getApplication())
							.getLocationRequestList(pageIndex);
					msg.what = locationRequestList == null ? 0
							: locationRequestList.getPageSize();
					msg.obj = locationRequestList != null ? locationRequestList
							: new LocationRequestMessageList();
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
	 * 长按显示菜单
	 * @param activity
	 * @param context
	 * @param message
	 */
	public void showFast(final Activity activity, final Context context,
			final LocationRequestMessage message) {
		CharSequence[] items = null;
		// Delete is always the last entry and call is always the first. The chat entry sits in the
		// middle only when the message has a non-empty chat id.
		items = new CharSequence[] { "打电话", "删除" };
		if(message.getChatId()!=null&&!"".equals(message.getChatId())){
			// Example: with a chat id, index 0 calls, index 1 chats and index 2 deletes; without
			// one, index 1 deletes.
			items = new CharSequence[] { "打电话", "询盘", "删除" };
		}
		final CharSequence[] its = items;
		AlertDialog imageDialog = new AlertDialog.Builder(context)
				.setTitle(message.getCompanyName())
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 点击列表项触发的事情
						int iLength=its.length;
						if (item == DialogInterface.BUTTON_POSITIVE) {

						} else if(item == 0){
							try {
								// `ACTION_CALL` dials straight away; any exception while starting
								// it shows a message that the device does not support this.
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+message.getRequestPhone()));
								context.startActivity(intent);   
							}catch (Exception ex) {
								UIHelper.ToastMessage(activity, "您的机型暂不支持此功能！");
							}
						} else if(item == iLength-1){//删除
							submitDelete(message);
						} else{
							//询盘
							if((message.getChatId()!=null) && !(message.getChatId().equalsIgnoreCase("null")) && !(message.getChatId().equals(""))){
								Intent intent = new Intent(activity, ChatDetail.class);
								intent.putExtra("anotherId", message.getChatId());
								intent.putExtra("anotherName", message.getChatName());
								context.startActivity(intent);
							}else {
								UIHelper.ToastMessage(activity, "对方不是注册用户，不能询盘");
							}
						}
					}
				}).create();
		imageDialog.show();
	}

	private void submitDelete(final LocationRequestMessage locationRequest) {
		// A new handler is made for each delete and stored in the field; the worker thread posts
		// to the handler made for its own delete.
		final Handler handler = deleteHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The exact message object that was long-pressed is removed, and the list is
					// not reloaded from the server.
					lvLocationRequestData.remove(locationRequest);
					lvLocationRequestAdapter.notifyDataSetChanged();
					UIHelper.ToastMessage(LocationRequest.this, "删除成功！");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LocationRequest.this, "删除失败"
							+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LocationRequest.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// 回复类型 3：删除
					Result res = appContext
							.replyLocationRequest(user.getUid(),
									locationRequest.getId(),
									3);
					if (res.OK()) {
						msg.what = 1;// 成功
						msg.obj = res;
					} else {
						msg.what = 0;// 失败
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

	private void allRefuseSubmit() {
		// The handler is rebuilt on each press; the worker thread reads this field when it sends,
		// not a captured copy.
		allRefuseHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					
					// On success every loaded item is marked refused locally instead of reloading
					// the list, so items on pages not yet loaded keep whatever status the server
					// sends later.
					for( int i=0; i < lvLocationRequestData.size(); i++ ){
						LocationRequestMessage locationRequest = lvLocationRequestData.get(i);
						// 状态 2：已拒绝
						locationRequest.setRequestStatus(2);
					}
					
					lvLocationRequestAdapter.notifyDataSetChanged();
					
					UIHelper.ToastMessage(LocationRequest.this, "已经全部拒绝！");
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LocationRequest.this, "提交失败"
							+ msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LocationRequest.this);
				}
			}
		};


		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// 回复类型 4：全部拒绝
					Result res = appContext.replyLocationRequest(
									user.getUid(),
									0,
									4);
					if (res.OK()) {
						msg.what = 1;// 拒绝
						msg.obj = res;
					} else {
						msg.what = 0;// 失败
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				allRefuseHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back follows the same rule as the header back button: drivers go to the driver home,
			// everyone else closes this screen.
			if (user.getMemType().equalsIgnoreCase("40")) {
				// 跳到主页
				UIHelper.showDriverHome(this);
			} else {
				finish();
			}
		}
		// True is returned for back; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? flag : super.onKeyDown(keyCode, event);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The handler is null when `onCreate` found no login, so the reload would have nowhere to
		// post.
		if (mLocationRequestHandler == null) {
			return;
		}
		// A new intent reloads from page 0 as an initial load, replacing the current list.
		loadLvLocationRequestData(0, mLocationRequestHandler,
				1);
	}

}
