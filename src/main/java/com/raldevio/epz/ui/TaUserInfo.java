/*
 * Shows another user's profile: a header with their face, truck details, registration time and a
 * chat button, above a pull-to-refresh list of their forum threads. Each thread page is fetched on
 * a worker thread and posted to a Handler from getLvHandler. That Handler merges the page through
 * handleLvData and records load state in the list's tag. The profile is fetched the same way and
 * posted to a second Handler that fills the header. The list views must exist and the list Handler
 * must be built before the first load starts, which onCreate's call order ensures.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewForumTAUserAdapter;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.ForumThreadList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaUserInfo extends BaseActivity {
	private Button btnback;
	private TextView mHead;
	
	private PullToRefreshListView lvTAForumThreadUser;
	private ListViewForumTAUserAdapter lvTAForumThreadUserAdapter;
	
	/**
	 * The adapter is built on this same list, so handleLvData edits it in place and
	 * notifyDataSetChanged redraws it; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<ForumThread> lvTAForumThreadUserData = new ArrayList<ForumThread>();
	private View lvTAForumThreadUser_footer;
	private TextView lvTAForumThreadUser_foot_more;
	private ProgressBar lvTAForumThreadUser_foot_progress;
	
	private View lvTAForumThreadUser_head;
	private TextView mForumCounts;
	private TextView mNickName;
	private TextView mCarInfo;
	private TextView mRegTime;
	private ImageView mTAFace;
	private Button btnLink;// 沟通
	
	private Handler lvTAForumThreadUserHandler;
	/**
	 * Running count of threads received, used to work out the next page index: a load or refresh
	 * sets it to the fetched count, and each scroll load adds to it.
	 */
	private int lvTAForumThreadUserSumData;
	private Handler mHandler;
	/**
	 * Chat target for btnLink, set only when the profile load succeeds; it stays null until then.
	 */
	String anotherId;
	String anotherName;
	
	/**
	 * Face image address from LoadAuthorImage, read by the profile Handler when the user arrives.
	 */
	String authorImage;
	String authorAccount;
	String mtxtNickName;

	private User taUser;
	private Handler taUserHandler;

	private AppContext appContext;// 全局Context
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_user_info);
		appContext = (AppContext)getApplication();
		authorAccount = getIntent().getStringExtra("oriauthor");
		mtxtNickName = getIntent().getStringExtra("nickName");
		
		authorImage = LoadAuthorImage(authorAccount);
		// initTAForumThreadUserListView creates mForumCounts and the footer views that initData's
		// Handler writes to, so it must run first.
		initView();
		initTAForumThreadUserListView();
		initData();
	}
	 /**
	  * Fetches synchronously through AppContext and returns the text in the result's error-message
	  * field; it returns an empty string when the result is null, that field is empty, or anything
	  * is thrown.
	  */
	 private String LoadAuthorImage(String author) {
			String result = "";
		 try {
			 try {
				 Result res = appContext.getAuthorImage(author, false);
				 if (res != null && res.getErrorMessage() != null && !StringUtils.isNullOrEmpty(res.getErrorMessage())) {
					 result = res.getErrorMessage();
				 }
			 } catch (Exception e) {
			 }
		 } catch (Throwable  ex) {
		 }
		 return result;
	}
	 
	private void initView() {
		btnback = (Button) findViewById(R.id.publish_truck_header_back);
		btnback.setOnClickListener(UIHelper.finish(this));
		mHead = (TextView) findViewById(R.id.publish_truck_header_title);
		mHead.setText("TA的资料");
	}
	/**
	 * listview初始化
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,BaseAdapter adapter,TextView more,ProgressBar progress,
			final int pageSize){
		// Runs on the main thread once per load. msg.what is the fetched count or -1 on failure,
		// arg1 is the action (1 first load, 2 pull refresh, 3 scroll load) and arg2 is the data
		// kind. The tag records state: 1 more pages, 2 loading, 3 all loaded, 4 empty. For
		// example, with pageSize 20 a page of 12 sets tag 3 and shows load_full.
		return new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				if(msg.what >=0){
					@SuppressWarnings("unused")
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(TaUserInfo.this);
				}
				// Checked after both branches, so an empty adapter always ends in tag 4, and
				// scroll loading stays off because it needs tag 1.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Only actions 1, 2 and 4 close the refresh header and jump to the top; a scroll
				// load (3) keeps the reader's position.
				if(msg.arg1==2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1==4 
						|| msg.arg1==1){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	/**
	 * listview数据处理
	 * @param what 数量
	 * @param obj 数据
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
		Notice notice = null;
		// Actions 1, 2 and 4 replace the whole list and action 3 appends; objtype 9 is the only
		// data kind handled, and any other value leaves the list unchanged.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 9:
				ForumThreadList ulist = (ForumThreadList)obj;
				notice = ulist.getNotice();
				lvTAForumThreadUserSumData = what;
				// Counts fetched threads whose tid is not yet shown, for the toast. For example,
				// shown {a,b,c} and fetched {b,c,d,e} gives newdata 2; an empty list counts the
				// whole page.
				if(actiontype == 2){
					if(lvTAForumThreadUserData.size() > 0){
						for(ForumThread item1 : ulist.getForumThreadList()){
							boolean b = false;
							for(ForumThread item2 : lvTAForumThreadUserData){
								if(item1.getTid().equals(item2.getTid())){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				// The old contents are dropped only after counting, because the count compares
				// against them.
				lvTAForumThreadUserData.clear();//先清除原有数据
				lvTAForumThreadUserData.addAll(ulist.getForumThreadList());
				break;
			}	
			if(actiontype == 2){
				if(newdata > 0){
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			// 滚动加载更多
			switch (objtype) {
			case 9:
				ForumThreadList ulist = (ForumThreadList)obj;
				notice = ulist.getNotice();
				// Accumulates so the page index advances: 20 and then another 20 makes 40, and the
				// next scroll asks for page 2.
				lvTAForumThreadUserSumData+= what;
				// Adds only threads whose tid is absent, so rows repeated across page boundaries
				// appear once.
				if(lvTAForumThreadUserData.size() > 0){
					for(ForumThread item1 : ulist.getForumThreadList()){
						boolean b = false;
						for(ForumThread item2 : lvTAForumThreadUserData){
							if(item1.getTid().equals(item2.getTid())){
								b = true;
								break;
							}
						}
						if(!b) lvTAForumThreadUserData.add(item1);//新增数据
					}
				}else{
					lvTAForumThreadUserData.addAll(ulist.getForumThreadList());
				}
				break;
			}
			break;
		}
		// The header count is the number of rows held, not a server total.
		mForumCounts.setText("TA的主贴(" +lvTAForumThreadUserData.size() + ")");
		return notice;
	}
	
	/**
	 * 线程加载异步加载函数
	 */
	private void loadTALvForumThreadUserData(final int catalog,final int pageIndex,final Handler handler,final int fid,final int action){
		// Posts exactly one message to handler, whether the fetch succeeds or fails. A null result
		// is sent as an empty ForumThreadList with what 0, so on success the Handler never casts
		// null.
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if(action == 2 || action == 3){
					isRefresh = true;
				}
				try {
					appContext.getLoginInfo();
					ForumThreadList list = appContext.getForumThreadList(catalog, pageIndex, isRefresh, fid,authorAccount);
					msg.what = list==null?0:list.getPageSize();
					if(list==null)list=new ForumThreadList();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前action
				msg.arg2 = 9;//告知handler当前Listview使用哪个数据包
				handler.sendMessage(msg);
			}		
		}.start();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	private void initTAForumThreadUserListView() {
		lvTAForumThreadUserAdapter = new ListViewForumTAUserAdapter(this,lvTAForumThreadUserData,R.layout.forum_ta_info_listitem);

		// Footer shows load state ("more", loading, full, error) and is also used as the marker
		// for reaching the bottom.
		lvTAForumThreadUser_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvTAForumThreadUser_foot_more = (TextView)lvTAForumThreadUser_footer.findViewById(R.id.listview_foot_more);
		lvTAForumThreadUser_foot_progress = (ProgressBar)lvTAForumThreadUser_footer.findViewById(R.id.listview_foot_progress);
	
		lvTAForumThreadUser_head = getLayoutInflater().inflate(R.layout.forum_ta_info_listitem_tag, null);
		 
		mNickName = (TextView) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_username);
		mNickName.setText("论坛昵称:" + mtxtNickName);
		mForumCounts = (TextView) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_forum_counts);
		mTAFace = (ImageView) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_userface);
		mCarInfo = (TextView) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_carInfo);
		mRegTime = (TextView) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_regtime);
		btnLink = (Button) lvTAForumThreadUser_head.findViewById(R.id.ta_user_info_btn_chat);
		btnLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaUserInfo.this, ChatDetail.class);
				intent.putExtra("anotherId", anotherId);
				intent.putExtra("anotherName", anotherName);
				intent.putExtra("isBackHome", false);
				startActivity(intent);
			}
		});
		
		lvTAForumThreadUser=(PullToRefreshListView)this.findViewById(R.id.ta_forum_user_listview_thread);
		lvTAForumThreadUser.addFooterView(lvTAForumThreadUser_footer);//添加底部视图  必须在setAdapter前
		lvTAForumThreadUser.setAdapter(lvTAForumThreadUserAdapter);
		// The profile header is inflated as a list header, so it scrolls with the threads.
		lvTAForumThreadUser.addHeaderView(lvTAForumThreadUser_head);
		lvTAForumThreadUser.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvTAForumThreadUser_footer) return;
				
				ForumThread thread = null;
				// A row's ForumThread is read from the view's tag, or from its title view's tag in
				// other layouts; rows with no tag are ignored.
				if(view instanceof TextView){
					thread = (ForumThread)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.forum_thread_listitem_title);
					thread = (ForumThread)tv.getTag();	
				}
				
				if(thread == null) return;
				
				//修改为已读
				TextView tv = (TextView)view.findViewById(R.id.forum_thread_listitem_title);
				tv.getPaint().setFakeBoldText(false);
				tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				//跳转
				UIHelper.showForumThreadRedirect(view.getContext(), thread);
			}
		});
		lvTAForumThreadUser.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				lvTAForumThreadUser.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvTAForumThreadUserData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The list is at the bottom when the footer is the last visible item;
					// getPositionForView can throw when the footer is off screen, which counts as
					// not at the end.
					if(view.getPositionForView(lvTAForumThreadUser_footer) == view.getLastVisiblePosition())
					scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Loads only in state 1 and switches to 2 at once, so repeated scroll events
				// during a fetch start no second request.
				int lvDataState = StringUtils.toInt(lvTAForumThreadUser.getTag());
				if(scrollEnd && lvDataState==1){
					lvTAForumThreadUser.setTag(2);
					lvTAForumThreadUser_foot_more.setText(R.string.load_ing);
					lvTAForumThreadUser_foot_progress.setVisibility(View.VISIBLE);
					// With 20 threads received, pageIndex is 1; the divisor must match the page
					// size 20 given in initData.
					int pageIndex = lvTAForumThreadUserSumData/20;
					loadTALvForumThreadUserData(2,pageIndex,lvTAForumThreadUserHandler,0,3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount){
				lvTAForumThreadUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		lvTAForumThreadUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh asks for page 0 with action 2, which replaces the list and shows
				// the new-data toast.
				loadTALvForumThreadUserData(2, 0, lvTAForumThreadUserHandler,0, 2);
			}
		});
	}
	private void initData(){
		// The page size of 20 decides between "full" and "more"; a page of exactly 20 leaves
		// scroll loading on.
		lvTAForumThreadUserHandler = this.getLvHandler(lvTAForumThreadUser, 
				lvTAForumThreadUserAdapter, lvTAForumThreadUser_foot_more,
				lvTAForumThreadUser_foot_progress, 20);
		loadTALvForumThreadUserData(2, 0, 
				lvTAForumThreadUserHandler,0, 1);
		
		initTaUserInfo();
	}
	
	private void initTaUserInfo() {
		taUserHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is 1 on success and -1 on failure. A success with a null user changes
				// nothing.
				if (msg.what >= 0) {
					if (msg.obj != null) {		
						final User u = (User) msg.obj;
						UIHelper.showUserFace(mTAFace, authorImage);
						String  TruckType = "";
						// Both empty strings and the literal "null" are treated as missing, so the
						// text never shows "null".
						if((!StringUtils.isNullOrEmpty(u.getTruckType()) && !"null".equals(u.getTruckType())))
							TruckType = u.getTruckType();
						String TruckLength = "";
						if((!StringUtils.isNullOrEmpty(u.getTruckLength()) && !"null".equals(u.getTruckLength())))
							TruckLength = u.getTruckLength() + "米" + "  ";
						String TruckWeight = "";
						if((!StringUtils.isNullOrEmpty(u.getTruckWeight()) && !"null".equals(u.getTruckWeight())))
							TruckWeight = u.getTruckWeight() + "吨";
						
						String RegTime =u.getRegTime();
						// Keeps only the first 10 characters of the registration time; shorter or
						// null values are shown as they are.
						if(RegTime != null && RegTime .length() > 10)
							RegTime = u.getRegTime().substring(0, 10);
				
						mCarInfo.setText(TruckType + " " + TruckLength + TruckWeight);
						mRegTime.setText(RegTime);
						anotherName = u.getChatName();
						anotherId = u.getChatid();
						// The chat button is hidden when there is no chat name, because ChatDetail
						// would get nothing to open.
						if(anotherName == null || anotherName.equals(""))
							btnLink.setVisibility(View.GONE);
						else
							btnLink.setVisibility(View.VISIBLE);
					}
				} else {
					if (msg.obj != null) {
						//有异常--显示加载出错 & 弹出错误消息
						((AppException) msg.obj).makeToast(TaUserInfo.this);
					}
				}
			}
		};
				
		this.loadTaUserThread(true);
	}
	
	private void loadTaUserThread(final boolean isRefresh) {
		// Runs only when logged in; otherwise no request is made and the header keeps its laid-out
		// defaults.
		if (appContext.isLogin()) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Written from the worker thread; the Handler reads the user from the
						// message rather than from this field.
						taUser = ((AppContext) getApplication()).getTaUser(authorAccount);
						msg.what = 1;
						msg.obj = taUser;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					taUserHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
