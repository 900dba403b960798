/*
 * Shows one chat conversation with another member, picked by the anotherId intent extra, and lets
 * the user send messages, clear the conversation and call the contact. Once logged in, either
 * directly or after an automatic re-login on a background thread, it fills the list synchronously
 * from the local database and then fetches page 0 from the server. Results come back through
 * mChatDetailHandler, where arg1 picks replace, pull-refresh merge or poll merge. Messages added
 * locally, whether pushed through MessageReceiver or sent by the user, carry cid "0" and are saved
 * to both the cache and the local database; server merges drop them in favour of server rows.
 * Worker threads post Messages to Handlers created on the UI thread, and those Handlers update the
 * views.
 */
package com.raldevio.epz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.DbException;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewChatDetailAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ChatMessage;
import com.raldevio.epz.bean.ChatMessageList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetail extends BaseActivity {
	private AppContext appContext;
	
	private Button btnBack;
	private Button btnPub;
	private Button btnDelete;
	private Button btnCall;
    private TextView textViewTitle;
    private TextView tvContact_info;
    private LinearLayout lContactInfo;
    
    /**
     * Pull-to-refresh list; its scroll and refresh callbacks are wired up in initView.
     */
    private PullToRefreshListView mlvChatDetail;

    private ListViewChatDetailAdapter lvChatDetailAdapter;
    /**
     * Backing list shared by reference with lvChatDetailAdapter, so every change here must be
     * followed by notifyDataSetChanged on the UI thread.
     */
    private List<ChatMessage> lvChatDetailData = new ArrayList<ChatMessage>();
    private EditText editText;
    /**
     * Set by initContactInfo from the contact's profile; the call button reads it.
     */
    private String mobile;
    
    private InputMethodManager imm;
    /**
     * Created in initData. Every list load reports here: what is the row count (or -1 on error)
     * and arg1 is the action code.
     */
    private Handler mChatDetailHandler;
    
    /**
     * Chat partner id, parsed from the string extra in initView; it keys the server requests, the
     * cache and the local database rows.
     */
    private int anotherId;
    private String anotherName;
    
    private int curLvDataState;
    /**
     * Number of messages currently shown. It is used both as the scroll target and to derive the
     * next page index (20 rows per page).
     */
    private int lvSumData;
    private Timer chatDetailtimer;
    /**
     * Poll interval in seconds read by checkNeedDo; case 4 of mChatDetailHandler keeps it between
     * 10 and 60.
     */
    private int elapsed = 10;
    
    private String messageId;
    private String messageUrl;
    private String messageContent;
    
    /**
     * When true, Back opens a member-type home screen instead of just finishing.
     */
    private boolean isBackHome;
    private User user;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_detail);
            // Registered before the login check so onDestroy can always unregister it, whichever
            // branch runs.
            registerMessageReceiver();
            appContext = (AppContext)this.getApplication();
            user = appContext.getLoginInfo();
            
            // initView must run before the loads because they use the adapter, the list view and
            // anotherId; initData must run before them because it creates the handler they report
            // to.
            if (((AppContext)getApplication()).isLogin()){
            	initView();
            	initData();
            	initContactInfo(anotherId);
            	try {
        			// Runs on the UI thread and shows cached rows at once; the finally block makes
        			// sure the server fetch (action 1) starts even if the database read fails.
        			loadLvChatDetailDataLocalDb(0, mChatDetailHandler, 1, anotherId);
        		} catch (DbException e) {
        			e.printStackTrace();
        		} finally {
        			loadLvChatDetailData(0, mChatDetailHandler, 1, anotherId);
        		}
            }else{
            	// Without a live session, a remembered account is logged in again in the
            	// background; otherwise the login dialog is shown.
            	User user = ((AppContext)getApplication()).getLoginInfo();
                if (user != null && user.isRememberMe() && user.getAccount() != null) {
                    //自动登录
                	login(user.getAccount(),user.getPwd(),user.isRememberMe(),user.getMemType());
                } else {
                    UIHelper.showLoginDialog(this);
                }
            }

    }
    
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.raldevio.epz.NOTIFICATION_RECEIVED";
    
    /**
     * Priority only affects ordered broadcasts; for normal broadcasts it has no effect on delivery
     * order.
     */
    public void registerMessageReceiver() {
    	mMessageReceiver = new MessageReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(MESSAGE_RECEIVED_ACTION);
    	filter.setPriority(1000);
    	// 只收持有本应用签名权限的广播（MyReceiver 转发的推送）
    	registerReceiver(mMessageReceiver, filter, "com.raldevio.epz.permission.JPUSH_MESSAGE", null);
    }
  
    @Override
    protected void onDestroy() {
    	// The timer exists only if TimerRun has been called, hence the null check.
    	if (chatDetailtimer != null)
    		chatDetailtimer.cancel();
    	unregisterReceiver(mMessageReceiver);
    	super.onDestroy();
    }
    
    public class MessageReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
    			String extras = intent.getStringExtra("all");
    			if (extras != null) {
    				try {
    					JSONObject jsonObject = new JSONObject(extras);
    					String pushAnotherId = jsonObject.getString("anotherId");
    					String msgContent = jsonObject.getString("msgContent");
    					String sendTime = jsonObject.getString("sendTime");
    					// Pushes for other conversations are ignored here. For this one the system
    					// notification is cleared, since the message is shown directly.
    					if (anotherId == Integer.parseInt(pushAnotherId)){
    						int notificationId = jsonObject.getInt("notificationId");
    						JPushInterface.clearNotificationById(appContext, notificationId);
    						ChatMessage chatMessageNew = new ChatMessage();
        					// cid "0" marks the row as local-only, so the next server merge (case
        					// 3 or 4) replaces it with the server's copy.
        					chatMessageNew.setCid("0");
        					chatMessageNew.setIsRead("1");
        					chatMessageNew.setAppKey("1");
        					User user = appContext.getLoginInfo();
        					chatMessageNew.setReceiverId(user.getChatid());
        					chatMessageNew.setReceiverName("");
        					chatMessageNew.setSenderId(pushAnotherId);
        					chatMessageNew.setSenderName(anotherName);
        					chatMessageNew.setContent(msgContent);
        					chatMessageNew.setSendTime(sendTime);
        					lvChatDetailData.add(chatMessageNew);
        					// Example: with 12 rows shown, lvSumData becomes 13 and setSelection
        					// scrolls to the end, where the new row was appended.
        					lvSumData = lvSumData + 1;
        					lvChatDetailAdapter.notifyDataSetChanged();
        					mlvChatDetail.setSelection(lvSumData);
        					appContext.saveChatMessageDetailListCache(lvChatDetailData, String.valueOf(anotherId));
        					appContext.saveChatMessageDetailListLocalDb(lvChatDetailData, String.valueOf(anotherId));
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				} catch (DbException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }

    private void login(final String account,final String pwd,final boolean isRememberMe,final String memType){
    	// Created on the UI thread so handleMessage can build the views. what 1 with a user
    	// repeats the onCreate start-up; what 0 (rejected) and -1 (exception) both fall back to
    	// the login dialog.
    	final Handler handler = new Handler() {
    		public void handleMessage(Message msg) {
    			if (msg.what == 1) {
    				User user = (User) msg.obj;
    				if (user != null) {
    					// Clears the cookies held by ApiClient after a successful re-login.
    					ApiClient.cleanCookie();
    					initView();
    		        	initData();
    					try {
    	            		loadLvChatDetailDataLocalDb(0, mChatDetailHandler, 1, anotherId);
    					} catch (DbException e) {
    						e.printStackTrace();
    					} finally {
    	            		loadLvChatDetailData(0, mChatDetailHandler, 1, anotherId);
    					}
    				}
    				
    			} else {
    				UIHelper.showLoginDialog(ChatDetail.this);
    			}
    		}
    	};
    	new Thread(){
    		public void run() {
    			Message msg = new Message();
    		    try {
    		    	AppContext ac = (AppContext)getApplication();
    		    	// The credentials and remember-me flag are copied onto the returned user
    		    	// before saving, so the next automatic login can reuse them.
    		    	User user = ac.loginVerify(account, pwd, memType);
    		    	user.setAccount(account);
    		    	user.setPwd(pwd);
    		    	user.setRememberMe(isRememberMe);
    		    	user.setMemType(memType);
    		    	Result res = user.getValidate();
    				if(res.OK()){
    			    	ac.saveLoginInfo(user);
    					msg.what = 1;
    					msg.obj = user;
    				}else{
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
    
    private void initView() {
    	appContext = (AppContext) this.getApplication();
    	imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	Bundle bundle = getIntent().getExtras();
    	// Throws if the anotherId extra is missing or not numeric; callers must pass it as a
    	// decimal string.
    	anotherId = Integer.parseInt(bundle.getString("anotherId")); 
    	anotherName = bundle.getString("anotherName");
    	messageId = bundle.getString("messageId");
    	messageUrl = bundle.getString("messageUrl");
    	messageContent = bundle.getString("messageContent");
    	isBackHome = getIntent().getBooleanExtra("isBackHome", false);
    	
    	lContactInfo = (LinearLayout)findViewById(R.id.chat_detail_header_contact_info);
    	tvContact_info = (TextView)findViewById(R.id.chat_detail_header_tv_contact_info);
    	btnCall = (Button)findViewById(R.id.chat_detail_foot_call);
    	//初始化Call
        btnCall.setOnClickListener(CallClickListener);
        
    	textViewTitle = (TextView)findViewById(R.id.chat_detail_header_title);
    	textViewTitle.setText(anotherName);
    	
    	editText = (EditText)findViewById(R.id.chat_detail_foot_editer);
    	
    	btnPub = (Button)findViewById(R.id.chat_detail_foot_pub);
    	btnPub.setOnClickListener(publishClickListener);
    	
    	btnDelete = (Button)findViewById(R.id.chat_btn_detail_header_delete);
    	btnDelete.setOnClickListener(deleteClickListener);
    	
    	lvChatDetailAdapter = new ListViewChatDetailAdapter(this, 
    			                                 lvChatDetailData, 
    			                                 R.layout.chat_detail_listitem,
    			                                 anotherId);
        mlvChatDetail = (PullToRefreshListView)findViewById(R.id.chat_detail_listview);
        mlvChatDetail.setAdapter(lvChatDetailAdapter);
        // Forwards both scroll callbacks so the pull-to-refresh header can follow the scroll
        // position.
        mlvChatDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
              public void onScrollStateChanged(AbsListView view, int scrollState) {
            	  mlvChatDetail.onScrollStateChanged(view, scrollState);
                  //数据为空--不用继续下面代码了 
                  if(lvChatDetailData.size() == 0){ 
                      return; 
                  } 
            } 
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
            		                        int totalItemCount) { 
            	mlvChatDetail.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            } 
          }); 
        
        
        mlvChatDetail.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
					// Pull-down loads the next older page: for example, 45 rows shown gives 45 /
					// 20 = 2, so page 2 is requested with action 3.
					int pageIndex = lvSumData / 20;
					loadLvChatDetailData(pageIndex, mChatDetailHandler, 3,anotherId);
			}
		});
        
        btnBack = (Button)findViewById(R.id.chat_btn_detail_header_back);
        btnBack.setOnClickListener(
                new View.OnClickListener() {
                        public void onClick(View v) {
                        	// The member-type codes choose which home screen to open; any other
                        	// code, or isBackHome false, just finishes. onKeyDown repeats this
                        	// same branch for the hardware Back key.
                        	if (isBackHome){
                        		if (user.getMemType().equalsIgnoreCase("40")){
                        			UIHelper.showDriverHome(ChatDetail.this);
                        		}else if (user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20")){
                        			UIHelper.showOwnerHome(ChatDetail.this);
                        		}else if (user.getMemType().equalsIgnoreCase("30")){
                        			UIHelper.showLogisticsHome(ChatDetail.this);
                        		}else{
                        			finish();
                        		}
                        	}else{
                        		finish();
                        	}
                        }
                }
        );
    }
    
    private void initData() {
    	mChatDetailHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			// what holds the page's row count, so any value of 0 or more means success; -1
    			// carries an AppException to show as a toast.
    			if (msg.what >= 0) {
    				ChatMessageList list = (ChatMessageList)msg.obj;
    				list.getNotice();

    				switch (msg.arg1) {
					//初始化加载
					case 1:
					case 2:
    					lvSumData = msg.what;
    					lvChatDetailData.clear();//先清除原有数据
    					lvChatDetailData.addAll(list.getChatMessagelist());
    					lvChatDetailAdapter.notifyDataSetChanged();
    					mlvChatDetail.setSelection(msg.what);
						break;
					//下拉刷新
					case 3:
						if (lvChatDetailData.size() > 0){
							List<ChatMessage> lvChatDetailTempData = new ArrayList<ChatMessage>();
                    		boolean b = false;
                    		for (ChatMessage res : lvChatDetailData) {
                    			if (Integer.parseInt(res.getCid()) != 0){
                    				lvChatDetailTempData.add(res);
                    			}	
                    		}
                    		//清除原有数据
                    		lvChatDetailData.clear();
                    		//整理最新数据（不写入已有的重复数据）
                    		for (ChatMessage res1 : list.getChatMessagelist()) {
                    			b = false;
                    			for (ChatMessage res2 : lvChatDetailTempData) {
                        			if (Integer.parseInt(res1.getCid()) == Integer.parseInt(res2.getCid())){
                        				b = true;
                        				break;
                        			}
                        		}
                				if (b == false){
                					lvChatDetailData.add(res1);
                				}
                    		}
                    		//把原有cid不为0的数据再写入进去
                    		for (ChatMessage res : lvChatDetailTempData) {
                				lvChatDetailData.add(res);
                    		}
                    		lvSumData = lvChatDetailData == null ? 0 : lvChatDetailData.size();
                    	}else{
                    		// With nothing shown yet, the page is simply appended and its count
                    		// added.
                    		lvSumData += msg.what;
                    		lvChatDetailData.addAll(list.getChatMessagelist());
                    	}
                    	//更新列表
                    	lvChatDetailAdapter.notifyDataSetChanged();
                    	mlvChatDetail.setSelection(msg.what);
						break;
					//定时刷新
					case 4:
						ChatMessageList listc = (ChatMessageList)msg.obj;
						boolean b = false;
						boolean changeFlag = false;
						boolean reloadFlag = false;
						if (lvChatDetailData.size() > 0){
							List<ChatMessage> lvChatDetailTempData = new ArrayList<ChatMessage>();
							for (ChatMessage res : lvChatDetailData) {
                    			if (Integer.parseInt(res.getCid()) != 0){
                    				lvChatDetailTempData.add(res);
                    			}else{
                    				reloadFlag = true;
                    			}
                    		}
                    		//清除原有数据
                    		lvChatDetailData.clear();
                    		for (ChatMessage ct : lvChatDetailTempData){
                    			lvChatDetailData.add(ct);
                    		}
                    		//整理最新数据（没有cid=0的重复数据写入）
                    		for (ChatMessage res1 : listc.getChatMessagelist()) {
                    			b = false;
                    			for (ChatMessage res2 : lvChatDetailTempData) {
                        			if (Integer.parseInt(res1.getCid()) == Integer.parseInt(res2.getCid())){
                        				b = true;
                        				break;
                        			}
                        		}
                				if (b == false){
                					lvChatDetailData.add(res1);
                					changeFlag = true;
                				    reloadFlag = true;
                				}
                    		}
                    	}else{
                    		for (ChatMessage res1 : listc.getChatMessagelist()) {
            					lvChatDetailData.add(res1);
                    		}
                    	}
						lvSumData = lvChatDetailData == null ? 0 : lvChatDetailData.size();
						if (reloadFlag == true){
							lvChatDetailAdapter.notifyDataSetChanged();
                        	mlvChatDetail.setSelection(lvSumData);
						}
						// Backs off when nothing new arrives. With elapsed at 10, three empty
						// polls raise it to 20, 30 and 40; it stops at 60, and any new row resets
						// it to 10.
						if (changeFlag == true){
                            elapsed = 10;
						}else{
						    if (elapsed < 60){
						       elapsed = elapsed + 10;
						    }
						}
						break;
					default:
						break;
					}
    				
    				
    			}
    			else if(msg.what == -1){
    				((AppException)msg.obj).makeToast(ChatDetail.this);
    			}
    			// Called for every outcome, including errors, so the pull-to-refresh header never
    			// stays in its loading state.
    			mlvChatDetail.onRefreshComplete();
    		}
    	};
	}

    /**
     * Fetches a page of 20 rows on a worker thread and also saves that page to the local database.
     * arg1 carries the action back to the handler. If only the database write fails, the message
     * is still sent with the fetched data.
     */
    private void loadLvChatDetailData(final int pageIndex,final Handler handler, final int action,final int sender){
    	new Thread(){
    		public void run() {
    			Message msg = new Message();
    		    try {
    		    	ChatMessageList chatMessageList = ((AppContext)getApplication()).getChatMessageDetailList(pageIndex, 20, sender);
    		    	msg.what = chatMessageList.getPageSize();
					msg.obj = chatMessageList;
    		    	appContext.saveChatMessageDetailListLocalDb(chatMessageList.getChatMessagelist(), String.valueOf(anotherId));
    			} catch (AppException e) {
    				e.printStackTrace();
    				msg.what = -1;
					msg.obj = e;
    			} catch (DbException e) {
    				e.printStackTrace();
    			}
    			msg.arg1 = action;//告知handler当前的请求操作类型
    			handler.sendMessage(msg);
    		}
    	}.start();
    }
    
    /**
     * Runs synchronously on the calling thread and appends rows rather than replacing them; it is
     * only called at start-up, while the list is still empty.
     */
    private void loadLvChatDetailDataLocalDb(final int pageIndex,final Handler handler, final int action,final int sender) throws DbException{
    	Message msg = new Message();
	    try {
	    	ChatMessageList chatMessageList = ((AppContext)getApplication()).getChatMessageDetailListLocalDb(pageIndex, 20, sender);
        	lvChatDetailData.addAll(chatMessageList.getChatMessagelist());
        	//更新listview的数据总数
            lvSumData = lvChatDetailData == null ? 0 : lvChatDetailData.size();
            lvChatDetailAdapter.notifyDataSetChanged();
            mlvChatDetail.setSelection(lvSumData);
            mlvChatDetail.onRefreshComplete();
		} catch (AppException e) {
			e.printStackTrace();
		}
    }
    
    
    private View.OnClickListener publishClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// Disabled to block double sends; every path re-enables it, either the empty-text
			// return below or the handler inside publish once the server replies.
			btnPub.setClickable(false);
			
			String content = editText.getText().toString();
			
			if(StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_chat_pub_content_null));
				btnPub.setClickable(true);
				return;
			}
			
			// Timestamp formatted on the device clock in the pattern yyyy-MM-dd HH:mm:ss.
			String sendtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
			
			try {
				// Text fields are URL-encoded here; publish decodes content again for the local
				// echo and sends the encoded form to the server.
				publish(
					URLEncoder.encode(content.toString()),
					URLEncoder.encode(sendtime.toString()),
					messageUrl != null?URLEncoder.encode(messageUrl.toString()):"",
					messageContent != null?URLEncoder.encode(messageContent.toString()):"",
					messageId);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			String deletetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
			delete(
				String.valueOf(anotherId),
				deletetime);
		}
	};
	
	/**
	 * ACTION_CALL dials straight away without a confirmation screen, which requires the CALL_PHONE
	 * permission.
	 */
	private View.OnClickListener CallClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                if(mobile.length() != 0){
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));     
                        startActivity(intent);
                }
        }
	};
	
	/**
	 * Shows the message immediately as a local cid-0 row and saves it to the cache and the
	 * database, then submits it on a worker thread. The handler only re-enables the button and
	 * reports failures; the row stays in the list either way until a server merge replaces it.
	 */
	private void publish(final String content,final String sendTime,final String messageUrl,final String messageContent,final String messageId) throws DbException {
		editText.setText("");
		//disk+memory>view
		ChatMessage chatm = new ChatMessage();
		chatm.setCid("0");
		chatm.setContent(URLDecoder.decode(content));
		chatm.setIsRead("1");
		chatm.setAppKey("1");
		chatm.setReceiverId(String.valueOf(anotherId));
		chatm.setReceiverName(anotherName);
		User user = appContext.getLoginInfo();
		chatm.setSenderId(user.getChatid());
		chatm.setSenderName("");
		// The displayed send time comes from StringUtils.getDatetimeNow(), not from the sendTime
		// parameter.
		chatm.setSendTime(StringUtils.getDatetimeNow());
		lvChatDetailData.add(chatm);
		lvSumData += 1;
		lvChatDetailAdapter.notifyDataSetChanged();
		mlvChatDetail.setSelection(lvSumData);
		
		appContext.saveChatMessageDetailListCache(lvChatDetailData, String.valueOf(anotherId));
		try {
			appContext.saveChatMessageDetailListLocalDb(lvChatDetailData, String.valueOf(anotherId));
		} catch (DbException e) {
			// 本地库存不下也照常发送
			e.printStackTrace();
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				btnPub.setClickable(true);
				if (msg.what == 0) {
					UIHelper.ToastMessage(ChatDetail.this, getString(R.string.msg_chat_publish_fail) + msg.obj);
				}
				else if (msg.what == -1) {
					((AppException)msg.obj).makeToast(ChatDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.submitChat(String.valueOf(anotherId), content);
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
	
	/**
	 * Asks the server to clear this conversation. Only on success (what 1) are the list, the cache
	 * and the local database rows cleared; a rejection or an exception leaves local data
	 * untouched.
	 */
	private void delete(final String anotherId,final String deleteTime) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(ChatDetail.this, getString(R.string.msg_chat_delete_success));
					lvSumData = 0;
					lvChatDetailData.clear();//先清除原有数据
					lvChatDetailAdapter.notifyDataSetChanged();
					mlvChatDetail.setSelection(0);
					appContext.saveChatMessageDetailListCache(lvChatDetailData, String.valueOf(anotherId));
					try {
						appContext.deleteChatMessageDetailListLocalDb(String.valueOf(anotherId));
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ChatDetail.this, getString(R.string.msg_chat_delete_fail));
				}
				else if (msg.what == -1) {
					((AppException)msg.obj).makeToast(ChatDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = appContext.deleteChat(String.valueOf(anotherId), deleteTime);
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
	
	
	/**
	 * Polls the server with action 4. Each run first sleeps 10 seconds, so the first check happens
	 * about 10 seconds after the timer starts. checkNeedDo then skips any run before elapsed
	 * seconds have passed since the stored last-run time.
	 */
	private void TimerRun() {
		chatDetailtimer = new Timer();
		chatDetailtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (checkNeedDo()) {
					// The last-run time is stored before the fetch, so it marks when the request
					// started, not when it finished.
					appContext.setProperty("chatdetail.lastrun", StringUtils.dateToString(new Date()));  
				    loadLvChatDetailData(0, mChatDetailHandler, 4,anotherId);
				}
			}
		}, 0, 10000);
	}
	
	/**
	 * With no stored last-run property, the default lies far in the past, so the first check is
	 * always due.
	 */
	private boolean checkNeedDo() {
		Calendar calTemp=Calendar.getInstance();
        calTemp.set(2000, 0, 1);
        Date lastRunTime=calTemp.getTime();
		if(appContext.getProperty("chatdetail.lastrun")!=null){
			lastRunTime=StringUtils.toDate(appContext.getProperty("chatdetail.lastrun"));
		}
		
		return this.compareRunTime(lastRunTime, elapsed);
	}
	
	/**
	 * True when lastRun plus leap_second is earlier than now. Example: lastRun 12:00:00 with 10
	 * seconds gives 12:00:10, so at 12:00:15 the poll is due and at 12:00:05 it is not.
	 */
	private boolean compareRunTime(Date lastRun, int leap_second) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastRun);
		cal.add(Calendar.SECOND, leap_second);
		//判断某一时间是否已经失效
		if(cal.getTime().compareTo(new Date()) == -1) return true;
		else							  return false;
	}
	
	/**
	 * Loads the partner's profile on a worker thread. The handler appends a member-type label to
	 * the title, builds the contact line and decides whether the call button shows. A missing user
	 * (what 0) or an exception (what -1) hides the contact row.
	 */
	private void initContactInfo(final int anotherId) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User)msg.obj;
					if(user != null) {
						// 获取Membertype
						if (user.getMemType() != null){
							if (user.getMemType().equalsIgnoreCase("10")){
								// 设置抬头
								textViewTitle.setText(textViewTitle.getText() + "(个人货主)");
								// 设置联系信息
								StringBuilder sb = new StringBuilder();
								sb.append(user.getCompanyName() != null?user.getCompanyName() + "  ":"");
								// The mobile number is skipped both when it is null and when it is
								// the literal text "null".
								sb.append(user.getMobile() != null && !user.getMobile().equalsIgnoreCase("null")?user.getMobile():"");
								if (sb.length() > 0){
									tvContact_info.setText(sb.toString());
									tvContact_info.setVisibility(View.VISIBLE);
									lContactInfo.setVisibility(View.VISIBLE);
								}
							}else if(user.getMemType().equalsIgnoreCase("20")){
								// 设置抬头
								textViewTitle.setText(textViewTitle.getText() + "(企业货主)");
								// 设置联系信息
								StringBuilder sb = new StringBuilder();
								sb.append(user.getCompanyName() != null?user.getCompanyName() + "  ":"");
								sb.append(user.getMobile() != null && !user.getMobile().equalsIgnoreCase("null")?user.getMobile():"");
								if (sb.length() > 0){
									tvContact_info.setText(sb.toString());
									tvContact_info.setVisibility(View.VISIBLE);
									lContactInfo.setVisibility(View.VISIBLE);
								}
							}else if(user.getMemType().equalsIgnoreCase("30")){
								// 设置抬头
								textViewTitle.setText(textViewTitle.getText() + "(物流公司)");
								// 设置联系信息
								StringBuilder sb = new StringBuilder();
								sb.append(user.getCompanyName() != null?user.getCompanyName() + "  ":"");
								sb.append(user.getMobile() != null && !user.getMobile().equalsIgnoreCase("null")?user.getMobile():"");
								if (sb.length() > 0){
									tvContact_info.setText(sb.toString());
									tvContact_info.setVisibility(View.VISIBLE);
									lContactInfo.setVisibility(View.VISIBLE);
								}
							}else if(user.getMemType().equalsIgnoreCase("40")){
								// 设置抬头
								textViewTitle.setText(textViewTitle.getText() + "(司机)");
								// 设置联系信息
								StringBuilder sb = new StringBuilder();
								// Driver profiles show truck number, type, length and weight, each
								// followed by two spaces, then the mobile number.
								sb.append(user.getTruckNo() != null?user.getTruckNo() + "  ":"");
								sb.append(user.getTruckType() != null?user.getTruckType() + "  ":"");
								sb.append(user.getTruckLength() != null?user.getTruckLength() + "米  ":"");
								sb.append(user.getTruckWeight() != null?user.getTruckWeight() + "吨  ":"");
								sb.append(user.getMobile() != null && !user.getMobile().equalsIgnoreCase("null")?user.getMobile():"");
								if (sb.length() > 0){
									tvContact_info.setText(sb.toString());
									tvContact_info.setVisibility(View.VISIBLE);
									lContactInfo.setVisibility(View.VISIBLE);
								}
							}
						    
							// Call小按钮设置
							mobile = user.getMobile();
							// The call button shows only when the number is non-empty and matches
							// either the landline or the mobile pattern.
							if(!mobile.equalsIgnoreCase("") &&
						       (validatePhone(mobile) || 
								validateMobile(mobile))) {
								 btnCall.setVisibility(View.VISIBLE);
							} else {
								 btnCall.setVisibility(View.GONE);
							}
						}
						
						//查看货源详细
						final String publishMemberId = new StringBuilder()
						.append(user.getUid()).toString();
						// Tapping the contact row opens the detail screen, passing the partner's
						// uid as a string.
						lContactInfo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(ChatDetail.this,LiveActionTruckSourceDetailActivity.class);
								intent.putExtra("publishMemberId", publishMemberId);
								startActivity(intent);
							}
						});  
					}
				} else {
					// 未取到用户信息
					lContactInfo.setVisibility(View.GONE);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// 获取联系信息，如果用户已不存在或是取不到默认看为未取到用户信息
					User user = appContext.getChatUserInfo(anotherId);
					if (user != null) {
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = "";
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
	
	//利用正则表达式判断字符串是否匹配      
    public static Boolean regex(String regex,String str) {      
    	Pattern pattern = Pattern.compile(regex); 
    	Matcher matcher = pattern.matcher(str);      
    	// matches() must consume the whole string, so a valid number with extra characters around
    	// it fails.
    	return matcher.matches();  
    }   
    
    /*
	* 正则表达式：验证手机号（纯数字）
	*/  
    public static Boolean validateMobile(String mobile) {
    	// Needs at least 11 digits and nothing else: 3 + 4 + 4 is the shortest match, so an
    	// 11-digit string passes and a 10-digit one fails.
    	String regex = "([0-9]{3})+([0-9]{4})+([0-9]{4})+";
    	return regex(regex,mobile);
    } 
    
    /*
	* 正则表达式：验证电话号
     *大陆号码或无线上网卡号码:0XXX-XXXXXXX、0XXX-XXXXXXXX 、XXXXXXX、XXXXXXXX、0XXX-XXXXXXX-XXXX(XXXX为分机号)
	*/
	public static Boolean validatePhone(String phone) {
		// Optional prefix such as "(12)" or "123-", optional area code such as "(010)" or "010-",
		// then 7 or 8 digits not starting with 0, and an optional "-" extension of 1 to 4 digits.
		// Example: "010-12345678" matches.
		String regex = "^((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-)?[1-9]\\d{6,7}(\\-\\d{1,4})?$";
		return regex(regex,phone);
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
		// The Back key is always consumed after navigating; other keys go to the default handling.
		boolean ret = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	if (isBackHome){
        		if (user.getMemType().equalsIgnoreCase("40")){
        			UIHelper.showDriverHome(ChatDetail.this);
        		}else if (user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20")){
        			UIHelper.showOwnerHome(ChatDetail.this);
        		}else if (user.getMemType().equalsIgnoreCase("30")){
        			UIHelper.showLogisticsHome(ChatDetail.this);
        		}else{
        			finish();
        		}
        	}else{
        		finish();
        	}
	    }else{
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret; 
	}
}
