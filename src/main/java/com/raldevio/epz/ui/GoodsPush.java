/*
 * Shows a paged list of pushed goods, loading each page on a background thread and passing the
 * result to the UI thread through a Handler. onCreate builds the views and creates the list
 * handler with a page size of 20. If the user is logged in it loads page 0 at once; otherwise it
 * tries a remembered auto-login and loads only after that succeeds. Each load thread sends a
 * Message to getLvHandler, which calls handleLvData to replace or append rows in lvGoodsData and
 * records the load state in the list view's tag. A delete mode collects selected ids in cbList for
 * submitDelete, and the sort popup sets orderByStr and reloads from page 0.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GroupAdapter;
import com.raldevio.epz.adapter.ListViewGoodsPushAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.GoodsList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @category 货源推送
 */
public class GoodsPush extends BaseActivity {
	/**
	 * Built on the first title tap by showPopwindow and reused on later taps.
	 */
	private PopupWindow mPopupWindow;
	private ImageView mRefresh;
	
	
	private Button btnHome;
	private Button btnAll;
	private Button btnPublishLine;
	
	/**
	 * btnPushDelete has two jobs: its first press enters delete mode, and later presses toggle
	 * between select-all and select-none.
	 */
	private Button btnPushDelete,btnSubmit,btnCancel;
	private TextView selectedCounts;
	private LinearLayout layoutBottomBar; 
	private TextView txttitle;
	
	private AppContext appContext;	
	/**
	 * The adapter is given this list. Actions 1, 2 and 4 replace its contents, action 3 appends to
	 * it, and a successful delete removes rows from it; each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<Goods> lvGoodsData = new ArrayList<Goods>();
	private PullToRefreshListView mlvGoodsPush;
	private TextView lvGoodsPush_foot_more;
	private ProgressBar lvGoodsPush_foot_progress;
	private Handler lvGoodsHandler;
	private View lvGoodsPush_footer;
	private int lvSumData;
	private ListViewGoodsPushAdapter lvGoodsPushAdapter;
	private LoadingDialog loading;
	private User user;
	/**
	 * Ids of the selected goods, as strings. Every path that flips a Goods' select state also adds
	 * or removes its id here, so the "选中了N条" counter matches the ticked rows.
	 */
	private List<String> cbList = new ArrayList<String>();
	Handler mHandler; 
	private Handler mGoodsPushHandler;
	ListViewGoodsPushAdapter.ListItemView listItemView = null;
	private boolean deleteState = false;//删除状态，true是删除状态，false是非删除状态
	private boolean selectAll=false;
	private int curLvDataState;//数据状态 1未完成（有下一页），2正在加载，3已加载所有，4加载失败
	/**
	 * Rows loaded so far, as counted by the server. It is set to the page count on a reload and
	 * increased on each append, and the scroll listener divides it by 20 to get the next page
	 * index.
	 */
	private int lvGoodsSumData;
	/**
	 * Sort key passed to every load. It is null until a popup option is chosen, and then holds one
	 * of the groupsValue entries.
	 */
	private String orderByStr;
	
	 private View.OnClickListener refreshClickListener = new View.OnClickListener()
	 {
		@Override
		public void onClick(View v) {
		 }
	}; 
	/**按钮点击监听*/
	 private View.OnClickListener btnClickListener = new View.OnClickListener()
	 {
		@Override
		public void onClick(View v) {
			// initView gives this listener only to the title view, so clicks normally take the
			// else branch, which flips the arrow and opens the sort popup.
			if(v.getId() == R.id.goods_push_btn_home)
			{
				finish();
			}
			else
			{
				// The title starts as "即时货源" with no arrow, and after a sort choice it holds the
				// option label. Either way this comparison fails on the next tap, so "▼" is set.
				if(txttitle.getText().equals("即时货源  ▼"))
					txttitle.setText("即时货源  ▲");
				else
					txttitle.setText("即时货源  ▼");
				showPopwindow(txttitle);
			}
		}
	 };
	
	

	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 setContentView(R.layout.goods_push);
			 appContext = (AppContext)getApplication();
			 user=appContext.getLoginInfo();
			 initView();
			 // Must run after initView, because the handler captures the list, adapter and footer
			 // views that initView creates. The page size of 20 must match the divisor in the
			 // scroll listener.
			 lvGoodsHandler = this.getLvHandler(this.mlvGoodsPush, this.lvGoodsPushAdapter, this.lvGoodsPush_foot_more, this.lvGoodsPush_foot_progress, 20);
			 if(((AppContext)getApplication()).isLogin())//判断是否登录
			 {
				 // Action 1 is the initial load of page 0.
				 this.loadLvGoodsData(1, 0, this.lvGoodsHandler, 1);
			 }else
			 {
				 //1、读取默认用户登录信息（自动登录）
				 User user = ((AppContext)getApplication()).getLoginInfo();
				//2、用户不存在，跳入登录界面
				//3、执行自动登录
				 if(user!=null&&user.isRememberMe()&&user.getAccount()!=null)
					 login(user.getAccount(),user.getPwd(),user.isRememberMe(),user.getMemType());
				 else
				 {
					 UIHelper.showLoginDialog(this);
				 }

			 }
			
		}
		
		/**
		 * Runs loginVerify on a worker thread and posts the outcome to a handler created here on
		 * the UI thread. what 1 with a user clears cookies and loads the first page; 0 (rejected)
		 * or -1 (exception) opens the login dialog.
		 */
		private void login(final String account,final String pwd,final boolean isRememberMe, final String memType)
		{
			final Handler handler = new Handler(){
				public void handleMessage(Message msg)
				{
					if(msg.what == 1)
					{
						User user = (User)msg.obj;
						if(user != null)
						{
							ApiClient.cleanCookie();
							loadLvGoodsData(1, 0, lvGoodsHandler, 1);
						}			
					}else
					{
						UIHelper.showLoginDialog(GoodsPush.this);
					}
				}
			};
			
			//异步登录
			Thread loader = new Thread(){
				public void run()
				{
					Message msg = new Message();
					try
					{
						AppContext ac = (AppContext)getApplication();
						User user = ac.loginVerify(account,pwd,memType);
						user.setAccount(account);
						user.setPwd(pwd);
						user.setRememberMe(isRememberMe);
						user.setMemType(memType);
						// The server's verdict on the credentials lives in the returned user's
						// validate result, not in whether loginVerify returned.
						Result res = user.getValidate();
						if(res.OK())
						{
							//保存登录信息
							ac.saveLoginInfo(user);
							msg.what = 1;
							msg.obj = user;
						}else
						{
							msg.what = 0;
							msg.obj = res.getErrorMessage();
						}
					}catch(AppException e)
					{
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			};
			loader.start();
		}
		
		/** 初始化控件*/
		private void initView()
		{
			btnHome = (Button)this.findViewById(R.id.goods_push_btn_home);
			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						if(user.getMemType().equalsIgnoreCase("40")){
							//跳转司机端首页
							UIHelper.showDriverHome(GoodsPush.this);
						}else if(user.getMemType().equalsIgnoreCase("10")||user.getMemType().equalsIgnoreCase("20")){
							//跳转货主端首页
							UIHelper.showOwnerHome(GoodsPush.this);
						}else if(user.getMemType().equalsIgnoreCase("30")){
							//跳转物流端首页
							UIHelper.showLogisticsHome(GoodsPush.this);
						}else{
							finish();
						}
				}
			});
			
			btnAll = (Button)this.findViewById(R.id.goods_push_btn_all);
			btnAll.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {
					UIHelper.showSearch(GoodsPush.this, "goodssource");
				}
			});
			
			btnPublishLine = (Button)this.findViewById(R.id.goods_push_btn_publishLine);
			btnPublishLine.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Type "40" opens the truck publish screen and "30" opens the logistics
					// publish screen. Other types open nothing, yet the activity still finishes
					// below.
					if(user.getMemType().equalsIgnoreCase("40")){
						Intent intent = new Intent(GoodsPush.this, PublishTruckSource.class);
						startActivity(intent);
					}else if(user.getMemType().equalsIgnoreCase("30")){
						//跳转LOG端  “发布物流信息”界面
						UIHelper.showPublishLogiticsSource(GoodsPush.this);
					}
					finish();
				}
			});
			
			mRefresh = (ImageView)this.findViewById(R.id.goods_push_head_refresh);
			mRefresh.setOnClickListener(refreshClickListener);
			layoutBottomBar=(LinearLayout)this.findViewById(R.id.goods_push_bottom_bar);
			selectedCounts=(TextView)this.findViewById(R.id.goods_push_selected_count);
			
			btnPushDelete = (Button)this.findViewById(R.id.goods_push_btn_delete);
			btnPushDelete.setOnClickListener(deleteListener);
			btnSubmit = (Button)this.findViewById(R.id.goods_push_btn_submit);
			btnSubmit.setOnClickListener(submitListener);
			btnCancel = (Button)this.findViewById(R.id.goods_push_btn_cancel);
			btnCancel.setOnClickListener(cancelListener);
			appContext = (AppContext)getApplication();
			txttitle = (TextView)this.findViewById(R.id.goods_push_head_title);
			txttitle.setText("即时货源");
			txttitle.setOnClickListener(btnClickListener);
			
			
			
			lvGoodsPushAdapter = new ListViewGoodsPushAdapter(this, lvGoodsData, R.layout.goods_push_listitem);
			lvGoodsPush_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
			lvGoodsPush_foot_more = (TextView)lvGoodsPush_footer.findViewById(R.id.listview_foot_more);
			lvGoodsPush_foot_progress = (ProgressBar)lvGoodsPush_footer.findViewById(R.id.listview_foot_progress);
			
			mlvGoodsPush = (PullToRefreshListView)findViewById(R.id.goods_push_listview);
			mlvGoodsPush.addFooterView(lvGoodsPush_footer);//添加底部视图必须在setAdapter前
			mlvGoodsPush.setAdapter(lvGoodsPushAdapter);
			mlvGoodsPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is treated as the list header, so position p maps to lvGoodsData
					// index p-1; for example, tapping position 3 opens item 2. Taps on the footer
					// are ignored.
					if(position==0||view==lvGoodsPush_footer) return;
					
					Goods goods = (Goods)lvGoodsData.get(position-1);
					if(goods!=null){
						// In delete mode a tap toggles the row and keeps cbList and the counter in
						// step. A null select state counts as unselected, so the first tap selects
						// the row.
						if(deleteState){
							if(goods.getSelectState() !=null &&goods.getSelectState()){
								goods.setSelectState(false);
								cbList.remove(String.valueOf(goods.getId()));
							}else{
								goods.setSelectState(true);
								cbList.add(String.valueOf(goods.getId()));
							}
							selectedCounts.setText("选中了"+String.valueOf(cbList.size())+"条" );
							ListViewGoodsPushAdapter.setDeletestate(true);
							lvGoodsPushAdapter.notifyDataSetChanged();
						}else{
							listItemView = (ListViewGoodsPushAdapter.ListItemView)view.getTag();
							// Rows whose push type is "10117-80" open the transport bill detail;
							// all other rows open the goods push detail.
							if(goods.getPushType().equalsIgnoreCase("10117-80"))//即时货源为运单
								UIHelper.showShortTransportBillDetail(GoodsPush.this, goods.getPushGoodsId());
							else
								UIHelper.showGoodsPushDetail(GoodsPush.this, goods.getPushGoodsId());
							}
					}
				}
			});
			mlvGoodsPush.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Forwarded so the pull-to-refresh header keeps tracking scroll state.
					mlvGoodsPush.onScrollStateChanged(view, scrollState);//回滚已加载
					
					//数据为空--不用继续下面的操作
			        if(lvGoodsData.isEmpty()) return; 
			        
			        //判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						// The bottom is reached when the footer is the last visible row. If
						// getPositionForView throws, for example when the footer is not attached,
						// this is treated as not at the end.
						if(view.getPositionForView(lvGoodsPush_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					
					// The list tag holds the load state. Only state 1 (more pages) starts a load,
					// and setting 2 before the thread starts stops repeated scroll events from
					// firing duplicate requests.
					int lvDataState = StringUtils.toInt(mlvGoodsPush.getTag());
			        if(scrollEnd && lvDataState==1)
			        {
			        	mlvGoodsPush.setTag(2);
			        	lvGoodsPush_foot_more.setText(R.string.load_ing);
			        	lvGoodsPush_foot_progress.setVisibility(View.VISIBLE);
			        	// Example: 40 rows loaded gives page index 2, fetched with action 3
			        	// (append).
			        	int pageIndex = lvGoodsSumData/20;
			        	loadLvGoodsData(1, pageIndex, lvGoodsHandler, 3);
			        }
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mlvGoodsPush.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
			mlvGoodsPush.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Action 2 is pull-to-refresh, which reloads page 0 and reports new rows.
					loadLvGoodsData(1, 0, lvGoodsHandler, 2);
				}
			});
		}
		/**
		 * Builds the UI-thread handler shared by every list load. what ≥ 0 is the row count of the
		 * page: below pageSize sets state 3 (all loaded), equal sets state 1 (more), and above
		 * matches neither, so the tag is unchanged. what -1 sets state 1 so scrolling can retry.
		 * Example: a page of 12 with pageSize 20 gives state 3 and "load_full".
		 */
		private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
			return new Handler() {
				public void handleMessage(Message msg) {
					if(msg.what >= 0){
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
						if(msg.what < pageSize){
							lv.setTag(3);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_full);
						}else if(msg.what == pageSize){
							lv.setTag(1);
							adapter.notifyDataSetChanged();
							more.setText(R.string.load_more);
						}
					}else if(msg.what == -1){
						//有异常--显示加载出错 & 弹出错误消息
						lv.setTag(1);
						more.setText(R.string.load_error);
						((AppException)msg.obj).makeToast(GoodsPush.this);
					}
					// Runs after either branch, so an error that leaves no rows still shows the
					// empty tip, state 4 and the publish button.
					if(adapter.getCount()==0){
			        	lv.setTag(4);
			        	more.setText(R.string.goods_push_load_emptyTip);
			        	btnPublishLine.setVisibility(View.VISIBLE);
					}
		        	progress.setVisibility(ProgressBar.GONE);
		        	// arg1 is the action. A pull refresh (2) finishes with a timestamped label,
		        	// action 4 finishes without one, and both scroll to the top.
		        	if(msg.arg1==2){
		        		lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
		        		lv.setSelection(0);
		        	}else if(msg.arg1==4){
		        		lv.onRefreshComplete();
		        		lv.setSelection(0);
		        	}
				}
			};
		}
		
		/**
		 * Merges a loaded GoodsList into lvGoodsData and returns the list's Notice. Actions 1, 2
		 * and 4 replace the rows; action 3 appends only goods whose id is not already present.
		 * Only objtype 1 is handled; any other objtype leaves the data unchanged.
		 */
		private Notice handleLvData(int what,Object obj,int objtype,int actiontype)
		{
			Notice notice = null;
			switch (actiontype) {
			case 1:
			case 2:
			case 4:
				int newdata = 0;//记录下拉刷新获取的新数据数量
				switch (objtype) {
				case 1:
					GoodsList nlist = (GoodsList) obj;
					notice = nlist.getNotice();
					lvGoodsSumData = what;
					// On pull refresh, goods not already shown are counted before the list is
					// replaced. Example: shown ids {1,2,3} and fetched ids {3,4,5} give newdata 2.
					// With nothing shown, newdata is the page count.
					if (actiontype == 2) {
						if (lvGoodsData.size() > 0) {
							for (Goods goods1 : nlist.getGoodslist()) {
								boolean b = false;
								for (Goods goods2 : lvGoodsData) {
									if (goods1.getId() == goods2.getId()) {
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
					lvGoodsData.clear();// 先清除原有数据
					lvGoodsData.addAll(nlist.getGoodslist());
					break;
				}
				// 下拉刷新提示新加载的数据条数
				if (actiontype == 2) {
					// A positive count shows a toast with the number, using the app's sound
					// setting; otherwise a silent "none" toast is shown.
					if (newdata > 0) {
						NewDataToast
								.makeText(
										this,
										getString(
												R.string.new_data_toast_message,
												newdata), appContext.isAppSound())
								.show();
					} else {
						NewDataToast.makeText(this,
								getString(R.string.new_data_toast_none), false)
								.show();
					}
				}
				break;
			case 3:	
				switch (objtype) {
				case 1:
					GoodsList list = (GoodsList) obj;
					notice = list.getNotice();
					// Grows by the full page count even when duplicates are dropped below, so
					// paging follows the server rather than the visible rows. Example: 20 + 20
					// gives page 2 next, even if only 35 rows are shown.
					lvGoodsSumData += what;
					if (lvGoodsData.size() > 0) {
						for (Goods goods1 : list.getGoodslist()) {
							boolean b = false;
							for (Goods goods2 : lvGoodsData) {
								if (goods1.getId() == goods2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								lvGoodsData.add(goods1);
							
					 	}
					}else
						lvGoodsData.addAll(list.getGoodslist());
					break;					
				}
				break;
			}
			
			return notice;
		}
		
		/** 线程加载货源列表信息*/
		private void loadLvGoodsData(final int catalog,final int pageIndex,final Handler handler,final int action)
		{
			btnPublishLine.setVisibility(View.GONE);
			new Thread(){
				public void run() {
					Message msg = new Message();
					boolean isRefresh = true;
					if(action==2 || action==3){
						isRefresh = true;
					}
					try {
						GoodsList list = appContext.getGoodsPushList(pageIndex, isRefresh,orderByStr);
						msg.what = (list==null)?0:list.getPageSize();
						msg.obj = list;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					msg.arg1 = action;//信息操作类型
					msg.arg2 = 1;//信息类型
					handler.sendMessage(msg);
				}
			}.start();
		}
		
		 /**
		  * First press enters delete mode. After that, each press either selects every row (cbList
		  * is cleared first, so no id is added twice) or clears all selections, with selectAll
		  * tracking which one happens next.
		  */
		 private View.OnClickListener deleteListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(deleteState){//删除状态，进入全选，和取消
					if(selectAll){

						for(int i=0;i<lvGoodsData.size();i++){
							Goods goods = lvGoodsData.get(i);
							goods.setSelectState(false);
						}
						cbList.clear();
						selectAll=false;
						selectedCounts.setText("");
					}else{
						cbList.clear();
						for(int i=0;i<lvGoodsData.size();i++){
							Goods goods = lvGoodsData.get(i);
							goods.setSelectState(true);
							cbList.add(String.valueOf(goods.getId()));
						}
						selectAll=true;
						selectedCounts.setText("选中了"+String.valueOf(cbList.size())+"条" );
					}
					lvGoodsPushAdapter.notifyDataSetChanged();
				}else{
					deleteState = true;
					// 0 is View.VISIBLE; the 8 used elsewhere is View.GONE.
					layoutBottomBar.setVisibility(0);
					btnPushDelete.setText("全选");
					ListViewGoodsPushAdapter.setDeletestate(true);
					lvGoodsPushAdapter.notifyDataSetChanged();
				}
				
			}
		};
		 
		 /**
		  * Asks for confirmation only when at least one row is selected. Confirming dismisses the
		  * dialog and calls submitDelete.
		  */
		 private View.OnClickListener submitListener = new View.OnClickListener() {

			public void onClick(View v) {
				
				if(cbList.size()>0){
					AlertDialog dialog = new AlertDialog.Builder(GoodsPush.this).create();  
					dialog.setTitle("确定要删除信息吗？");  
					dialog.setIcon(android.R.drawable.ic_dialog_info);  
					dialog.setButton("确定", new DialogInterface.OnClickListener() {  
		            	@Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                	dialog.dismiss();
		                	submitDelete();  
		                }  
		            });  
					dialog.setButton2("取消", new DialogInterface.OnClickListener() {  
		            	@Override  
		                 public void onClick(DialogInterface dialog, int which) {  
		                	dialog.dismiss();
		                }  
		            });  
					dialog.show();    
				}else{
					UIHelper.ToastMessage(GoodsPush.this, "没有要删除的数据！");
				}

			}
		};
		
		/** submit删除信息*/
		private void submitDelete() {
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {

					if(loading != null)
						loading.dismiss();
					layoutBottomBar.setVisibility(8);
					selectedCounts.setText("");
					btnPushDelete.setText("删除");
					deleteState=false;
					selectAll=false;
					if(msg.what == 1)
					{
						// 倒序遍历，删除元素时不影响未遍历的下标
						for(int i=lvGoodsData.size()-1;i>=0;i--){
							Goods goods = (Goods)lvGoodsData.get(i);
							goods.setSelectState(false);
							String pId=String.valueOf(goods.getId());
							// Rows are matched against cbList by id, so cbList may be cleared only
							// after this loop finishes.
							if(cbList.contains(pId)){
								lvGoodsData.remove(i);
								
							}
						}
						ListViewGoodsPushAdapter.setDeletestate(false);
						lvGoodsPushAdapter.notifyDataSetChanged();
						cbList.clear();
						UIHelper.ToastMessage(GoodsPush.this, "删除成功！");
					} else if(msg.what == 0)
					{
						UIHelper.ToastMessage(GoodsPush.this, "删除失败"+msg.obj );
					}else if(msg.what == -1)
					{
						((AppException)msg.obj).makeToast(GoodsPush.this);
					}
					// On failure the rows are kept, but all selections are cleared and the adapter
					// leaves delete mode.
					if(msg.what != 1)
					{
						for(Goods goods : lvGoodsData)
							goods.setSelectState(false);
						cbList.clear();
						ListViewGoodsPushAdapter.setDeletestate(false);
						lvGoodsPushAdapter.notifyDataSetChanged();
					}
				}
			};

			if(loading != null){
				loading.setLoadText("正在处理请稍后···");
				loading.show();				
			}

			
			
			final ArrayList<String> ids = new ArrayList<String>(cbList);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Result res = appContext.submitDeletePushGoods(ids);
						if (res.OK()) {
							msg.what = 1;
							msg.obj = res;
						} else {
							msg.what = 0;
							msg.obj = res.getErrorMessage();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
	
		}
		 
		 /**
		  * Leaves delete mode without any request: hides the bottom bar, restores the button label
		  * and clears every selection.
		  */
		 private View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					layoutBottomBar.setVisibility(8);
					selectedCounts.setText("");
					btnPushDelete.setText("删除");
					deleteState=false;
					for(int i=0;i<lvGoodsData.size();i++){
						Goods goods = lvGoodsData.get(i);
						goods.setSelectState(false);
					}
					
					cbList.clear();
					ListViewGoodsPushAdapter.setDeletestate(false);
					lvGoodsPushAdapter.notifyDataSetChanged();
				}
			};
			
			
			/**
			 * groups and groupsValue are parallel lists: the label at index i shows in the popup,
			 * and the key at index i becomes orderByStr.
			 */
			private ArrayList<String> groups; 
			private ArrayList<String> groupsValue; 
			private GroupAdapter groupAdapter;
			private ListView listView;
			private View contentView;
			 /**
			  * The first call builds the popup at half the screen width and 250 pixels high; later
			  * calls reuse it. It drops below the title, offset by a sixteenth of the screen
			  * width. Choosing an option sets the title and sort key, dismisses the popup and
			  * reloads page 0. Example: position 2 sets the title to "出发地" and orderByStr to
			  * "DEPARTURE".
			  */
			 private void showPopwindow(View parent){
				 
				if(mPopupWindow==null){
					 contentView = LayoutInflater.from(this).inflate( R.layout.group_list, null);


					 listView = (ListView) contentView.findViewById(R.id.lv_group); 
					 groups = new ArrayList<String>();
					 groups.add("时间排序");  
					 groups.add("相关度排序"); 
					 groups.add("出发地"); 
					 groups.add("目的地"); 
					 groupsValue = new ArrayList<String>();
					 groupsValue.add("PUBLISH_DATE");  
					 groupsValue.add("MATCHED_DEGREE");
					 groupsValue.add("DEPARTURE");
					 groupsValue.add("ARRIVAL"); 
					 groupAdapter = new GroupAdapter(this, groups); 
					 listView.setAdapter(groupAdapter); 
			 
			mPopupWindow = new PopupWindow(contentView,  
			getWindowManager().getDefaultDisplay().getWidth()/2, 250);  
			}
		     // A background drawable and focus are set on each show so the popup takes touches and
		     // closes when the user taps outside it.
		     mPopupWindow.setBackgroundDrawable(new BitmapDrawable());              
		    mPopupWindow.setFocusable(true); 
		 
		    int xPos = getWindowManager().getDefaultDisplay().getWidth()/ 16;  
		    mPopupWindow.showAsDropDown(parent, xPos, 0);  
		    
		    // The item listener is set again on every show, replacing the previous one.
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	            @Override 
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	            	txttitle.setText(groups.get(position));
	            	orderByStr=groupsValue.get(position);
	            	if (mPopupWindow != null) {
	            		mPopupWindow.dismiss();
	            		loadLvGoodsData(1, 0, lvGoodsHandler, 1);
		    		}
	      
	                          } 
	          }); 	  
		}
	
}
