/*
 * Shows the logged-in user's published trucks in a pull-to-refresh list with paged loading, a
 * popup menu for publishing or searching, and a long-press menu to call, open a chat or delete.
 * Each load runs getOwnerTruckList on a worker thread in loadLvTruckData and posts a Message whose
 * what is the returned item count, arg1 the action (1 initial, 2 pull refresh, 3 load more, 4
 * refresh) and arg2 the list kind. The Handler from getLvHandler passes it to handleLvData and
 * then sets the list tag. The tag is state shared by that Handler and the scroll listener: 1 means
 * more pages remain, 2 loading, 3 all loaded, 4 empty.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewOwnerTruckAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.TmsTruckList;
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
 * 发布车源的窗体
 * @include SearchTruckDialog、PublishNewTruckActivity
 *
 */
public class OwnerTruckPush extends BaseActivity {

	/**
	 * Used both as the request size and as the threshold in getLvHandler: a response with exactly
	 * this many items marks the list as having more, and fewer marks it full.
	 */
	public static final  int TRUCK_PAGE_SIZE =20;//默认分页大小  
	
	/**
	 * Created in onCreate by getLvHandler; every list load, including the reload after a delete,
	 * posts to it, so list updates run on the UI thread.
	 */
	private Handler lvOwnerTruckHandler;	
	private ImageView mRefresh;
	private TextView mHeadTitle;
	private Button btnMore,btnHome;
	private LinearLayout btnAdd,btnSearch;
	private View lvOwnerTruckFooter;
	private TextView lvOwnerTruckFootMore;
	private PullToRefreshListView mlvOwnerTruck; 
	private ProgressBar lvOwnerTruckFootProgress;
	//创建列表数据
	private List<TmsTruck> lvTruckData=new ArrayList<TmsTruck>();
	
	private ListViewOwnerTruckAdapter listViewOwnerTruckAdapter;//适配器
	/**
	 * Count of items loaded so far, as reported by msg.what: replaced on actions 1, 2 and 4 and
	 * increased on action 3. The scroll listener divides it by TRUCK_PAGE_SIZE to get the next
	 * page index.
	 */
	private int lvSumData;//数据总数
	private AppContext appContext;
	private User user;
	/**
	 * Built on the first showPopwindow and reused; addListener and searchListener dismiss it
	 * before starting their activity.
	 */
	private PopupWindow mPopupWindow;
	private View contentView;
	 
	/**
	 * Replaced on every submitDelete call; the delete thread posts its result to whichever Handler
	 * is stored here when it finishes.
	 */
	Handler mHandler;
	
	/**
	 * Created on the first delete and reused for later ones; dismissed when the delete result
	 * arrives.
	 */
	private LoadingDialog loading;//进度条
	
	/**
	 * 页面初始化
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.owner_truck_push);    
        this.appContext = (AppContext)getApplication();
        this.user = appContext.getLoginInfo();
        // Must run before getLvHandler, which captures the list view, adapter and footer views
        // that initView builds.
        initView(); 

 		//载入list数据
        lvOwnerTruckHandler = this.getLvHandler(mlvOwnerTruck,listViewOwnerTruckAdapter,lvOwnerTruckFootMore,lvOwnerTruckFootProgress,TRUCK_PAGE_SIZE);
        // The first page is index 0 with action 1, which replaces the list without showing the
        // new-data toast.
        loadLvTruckData(1, 0, lvOwnerTruckHandler, 1);
        
    }
    /**
     * 显示气泡消息提示框
     * @param parent
     */
    private void showPopwindow(View parent) {
    	// The size is fixed at creation: a quarter of the screen width and a sixth of its height.
    	if (mPopupWindow == null) {
    		mPopupWindow = new PopupWindow(contentView,
    				getWindowManager().getDefaultDisplay().getWidth()/4,
    				getWindowManager().getDefaultDisplay().getHeight()/6);
    	}
    	// 设置允许在外点击消失
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
    	mPopupWindow.setFocusable(true); 
    	// Horizontal offset from the title view's left edge: on a 720-pixel-wide display xPos is
    	// 360, so the popup opens 350 pixels right of and 5 pixels below the title.
    	int xPos = getWindowManager().getDefaultDisplay().getWidth()/2;
    	// 显示的位置为:屏幕宽度的一半处向左偏移10
    	mPopupWindow.showAsDropDown(parent, xPos-10, 5);

    }
    /**
     *  初始化气泡视图
     */
    private void initPopMenu(){
    	// Must run before showPopwindow, which wraps this contentView; initView calls it during
    	// onCreate, so the menu exists before any click on btnMore.
    	contentView = LayoutInflater.from(this).inflate(R.layout.owner_truck_tip, null);
    	btnSearch = (LinearLayout)contentView.findViewById(R.id.owner_truck_btn_search);
    	btnAdd = (LinearLayout)contentView.findViewById(R.id.owner_truck_btn_add);
    	//设置按钮事件
    	btnAdd.setOnClickListener(addListener);
    	btnSearch.setOnClickListener(searchListener);
    }
    
    /**
     * 其他窗体返回时触发，刷新车源数据
     */
    @Override
    public void onNewIntent(Intent intent) { 
        super.onNewIntent(intent); 
        // Callers that return here with isRefresh true get action 2, which also reports how many
        // trucks were not in the list before; otherwise the list is reloaded silently, as on first
        // open.
        boolean isRefresh = intent.getBooleanExtra("isRefresh", false);
        if(isRefresh){
        	loadLvTruckData(1, 0, lvOwnerTruckHandler, 2);//最后1个表示刷新
        }
        else
        {
        	loadLvTruckData(1, 0, lvOwnerTruckHandler, 1);    	 
        }
    } 
    
    /**
     * 视图初始化
     */
    private void initView(){

    	this.mHeadTitle=(TextView) this.findViewById(R.id.owner_truck_head_title);
    	this.btnMore=(Button)this.findViewById(R.id.owner_truck_head_more);
    	this.btnMore.setText("");
    	this.btnMore.setBackgroundResource(R.drawable.top_more);
    	this.btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwindow(mHeadTitle);
			}
		});
    	//初始化气泡菜单
    	initPopMenu();
    	this.btnHome=(Button)this.findViewById(R.id.owner_truck_btn_home);
    	btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回首页
				if(user.getMemType().equalsIgnoreCase("40")){
					UIHelper.showDriverHome(OwnerTruckPush.this);
				}
				else if(user.getMemType().equalsIgnoreCase("10") || user.getMemType().equalsIgnoreCase("20")){
					UIHelper.showOwnerHome(OwnerTruckPush.this);
				}
				else{
					finish();
				}
			}
		});
    	
    	//刷新按钮
       mRefresh=(ImageView)this.findViewById(R.id.owner_truck_head_refresh);     
       mRefresh.setOnClickListener(refreshClickListener);
	
       // lvTruckData is passed here and later changed in place by handleLvData and submitDelete,
       // which then call notifyDataSetChanged instead of setting a new adapter.
       listViewOwnerTruckAdapter=new ListViewOwnerTruckAdapter(this,lvTruckData,R.layout.owner_truck_list_item);
       
       lvOwnerTruckFooter=getLayoutInflater().inflate(R.layout.listview_footer, null);
       lvOwnerTruckFootMore=(TextView)lvOwnerTruckFooter.findViewById(R.id.listview_foot_more);
       lvOwnerTruckFootProgress=(ProgressBar)lvOwnerTruckFooter.findViewById(R.id.listview_foot_progress);
      
       mlvOwnerTruck=(PullToRefreshListView)findViewById(R.id.owner_truck_listview);     
       // The footer shows the load state text and progress; the scroll listener treats the footer
       // becoming the last visible row as reaching the bottom.
       mlvOwnerTruck.addFooterView(lvOwnerTruckFooter);
       mlvOwnerTruck.setAdapter(listViewOwnerTruckAdapter);
       //添加长按事件
       mlvOwnerTruck.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer are rejected, and returning false leaves the long
				// press unconsumed.
				if(position==0||view==lvOwnerTruckFooter) return false;
				
				TmsTruck truck = null;
				
				// The TmsTruck is read from a view tag: from the row itself if it is a TextView,
				// otherwise from the contact-name TextView inside the row.
				if(view instanceof TextView){
					truck = (TmsTruck)view.getTag();
				}
				else
				{
					TextView tv = (TextView)view.findViewById(R.id.owner_truck_listitem_contactName);
					truck = (TmsTruck)tv.getTag();
				}
				 
				//显示操作menu
				if(truck!=null){
					showFast(OwnerTruckPush.this,view.getContext(),truck);	
					return true;
				}else{
					return false;
					}	 
			}     	   
       });
       
       //绑定滚动监听，判断是否滑动到底部，然后加载数据
        mlvOwnerTruck.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mlvOwnerTruck.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
        		if(lvTruckData.isEmpty()) return;
        		
        		//判断是否滚动到底部
        		boolean scrollEnd = false;
        		try {
        			// getPositionForView can throw for a view that is not attached to the list;
        			// that case counts as not being at the bottom.
        			if(view.getPositionForView(lvOwnerTruckFooter) == view.getLastVisiblePosition())
        				scrollEnd = true;
        		} catch (Exception e) {
        			scrollEnd = false;
        		}
        		
        		// Only tag 1 (more available) starts a load; setting the tag to 2 at once blocks
        		// repeat loads from further scroll events until the Handler sets the tag again.
        		int lvDataState = StringUtils.toInt(mlvOwnerTruck.getTag());
        		if(scrollEnd && lvDataState==1)
        		{
        			mlvOwnerTruck.setTag(2);
        			lvOwnerTruckFootMore.setText(R.string.load_ing);
        			lvOwnerTruckFootProgress.setVisibility(View.VISIBLE);
        			//当前pageIndex
        			int pageIndex = lvSumData/TRUCK_PAGE_SIZE;
        			loadLvTruckData(1, pageIndex, lvOwnerTruckHandler, 3);
        		 }		
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mlvOwnerTruck.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
			}
        	
        });
        
        //为下拉刷新控件设置监听事件
        mlvOwnerTruck.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
        	public void onRefresh() {
        		// A pull refresh reloads page 0 with action 2, which ends the header refresh and
        		// shows the new-data toast.
        		loadLvTruckData(1, 0, lvOwnerTruckHandler, 2);	               
            }
        });
    }

    // 长按车源时弹出的快捷操作对话框
    public void showFast( Activity self,Context context,final TmsTruck tmsTruck) { 
    	
    	 final Context cc = context;
    	 final Activity activity = self;
    
         // There are only two entries unless the truck has a non-empty chat id, in which case an
         // inquiry entry goes between call and delete.
         CharSequence[] items = {"打电话", "删除" };
         if(tmsTruck.getChatUId() != null 
        		 && ! tmsTruck.getChatUId().equals("")){
        	 items = new CharSequence[3]; 
        	 items[0] = "打电话";
        	 items[1] = "询盘";
        	 items[2] = "删除";
         }       
         
         final CharSequence[] its = items;
         // 轻快操作dailog
       final  AlertDialog  imageDialog = new AlertDialog.Builder(context)
                 
                 .setTitle(tmsTruck.getLinkMan())
                 .setIcon(android.R.drawable.btn_star)
                 .setItems(its, new DialogInterface.OnClickListener() {
         
                 public void onClick(DialogInterface dialog, int item) {
                     
          
                	 // Indexes are resolved by position: 0 is call, the last is delete, and the
                	 // middle index is the inquiry. With two items, index 1 deletes; with three,
                	 // index 1 opens the chat and index 2 deletes.
                	 int iLength = its.length;
                	 
                     if (item == -1)
                     {
                    	 // 点击关闭按钮
                     }
                     else if (item == 0) 
                     { 
                         // 调到电话本                        
                     	try {
                     		 // ACTION_CALL dials directly; any exception from starting it is
                     		 // reported as the device not supporting the feature.
                     		 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +tmsTruck.getMobilePhone()));	
                              cc.startActivity(intent);
                         } catch (Exception ex) {
                         	UIHelper.ToastMessage(activity, "您的机型暂不支持此功能！");
                         }
                     } 
                     else
                     {
                    	 if(item==iLength-1)
                    	 {
                    		 submitDelete(String.valueOf(tmsTruck.getId()));
                    	 }
                    	 else if(tmsTruck.getChatUId() != null && 
                    			 ! tmsTruck.getChatUId().equalsIgnoreCase("null") &&
                    			 ! tmsTruck.getChatUId().equals("")) 
                    	 {
                       	  Intent intent = new Intent(activity, ChatDetail.class); 
                       	  intent.putExtra("anotherId", tmsTruck.getChatUId());
                       	  intent.putExtra("anotherName", tmsTruck.getChatName());               	 
                       	  cc.startActivity(intent); 
                       	}
                         else
                         {
                         	UIHelper.ToastMessage(activity, "对方不是注册用户，不能询盘");        		
                         }

                     }
                 }
             })
             .create();
         imageDialog.show();
         

     }
     
     /**
      * 删除
      * @param truckId
      */
private void submitDelete(final String truckId){
	 // Built before the thread starts, so the posted result reaches a Handler on the UI thread.
	 mHandler = new Handler(){
		 public void handleMessage(Message msg) {
			if(loading!=null) loading.dismiss(); 
			if (msg.what == 1) {
				//成功
				 for(int i =0;i< lvTruckData.size();i++){
					 TmsTruck tmsTruck = lvTruckData.get(i);
					 String pId = String.valueOf(tmsTruck.getId());
					 if(pId.equals(truckId)){									 
						 lvTruckData.remove(i);
						 break;
					 }
				 }
				 
				 listViewOwnerTruckAdapter.notifyDataSetChanged();	  
				
				UIHelper.ToastMessage(OwnerTruckPush.this,"删除成功！");
				
				 // Reloads page 0 as action 2 so that the list and lvSumData match the server
				 // after the delete; this also shows the new-data toast.
				 loadLvTruckData(1, 0, lvOwnerTruckHandler, 2);
				
			}else if(msg.what == 0){
				//失败
				UIHelper.ToastMessage(OwnerTruckPush.this,"删除失败" + msg.obj);
			}else if(msg.what == -1){
				//异常
				if(msg.obj instanceof AppException){
					((AppException)msg.obj).makeToast(OwnerTruckPush.this);
				}else{
					UIHelper.ToastMessage(OwnerTruckPush.this,"删除失败");
				}
			}
		 }
	 };
	 if(loading==null) loading=new LoadingDialog(this);	 
	 loading.setLoadText("正在删除···");
	 loading.show();   
		// 执行耗时操作 
		new Thread(){
			public void run(){
				Message msg = new Message();
				try {
					// Runs off the UI thread; what 1 carries the Result, 0 the server error
					// message, and -1 the caught exception.
					Result res =  appContext.submitDeleteTmsTruck(truckId);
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
				mHandler.sendMessage(msg);
			}
		}.start();

}
	
	/**
	 * 创建车源列表的 Handler 对象并返回
	 * 根据返回结果更新列表状态	   第1步
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		// The returned Handler is bound to the thread that calls getLvHandler; onCreate calls it
		// on the UI thread, so all list views are touched there.
		return new Handler(){
			public void handleMessage(Message msg) {
				// Only non-negative counts reach handleLvData. With a count of 20 and pageSize 20
				// the tag becomes 1; with 7 it becomes 3. A count above pageSize updates the data
				// but leaves the tag and footer text unchanged.
				if(msg.what >= 0){
					//更新 list列表 的数据
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					if(msg.what < pageSize){//   返回数据 小于 pageSize 页面大小	 说明已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){//还有更多数据
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//异常
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(OwnerTruckPush.this);
				}
				// Checked after every result, including errors, so an empty adapter always ends in
				// tag 4 and the empty-list text.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.owner_truck_load_empty);
				}
				
				progress.setVisibility(ProgressBar.GONE);
				// Actions 2 and 4 come from refreshes, so the pull header is closed and the list
				// is scrolled to the top; action 2 also shows the refresh time.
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
	
	//菜单监听器
	private View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			Intent intent = new Intent(OwnerTruckPush.this,PublishNewTruckActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener searchListener = new View.OnClickListener(){
		public void onClick(View view) {
			mPopupWindow.dismiss();
			Intent intent = new Intent(OwnerTruckPush.this,SearchTruckDialog.class);
			startActivity(intent);
		}
	};
	
    //刷新按钮监听器	
	private View.OnClickListener refreshClickListener=new View.OnClickListener(){	
			
			public void onClick(View v) {
				//不做任何动作
			}		
	};	
	
	 /**
	  * 处理载入lvtruck数据	更新ui列表	
	  * @param what 是：lvOwndata返回大小
	  * @param obj  the TmsTruckList
	  * @param objtype	the list 的类型 
	  * @param actiontype	act state				第2步
	  */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
		// Returns the Notice from the loaded TmsTruckList, or null when the list is null or
		// objtype is not 1; the caller ignores it.
		Notice notice=null;
		switch (actiontype) {
			case 1:   //初始化数据，绑定下载的数据和控件，不追加数据										
			case 2:
			case 4://刷新
				// Counts the ids in the new page that are not already in lvTruckData: current ids
				// 1,2,3 and new ids 2,3,4,5 give 2. When the old list is empty, all what items
				// count as new.
				int newdata = 0;//新加载数据-只有刷新动作才会使用到
				switch (objtype) {
					case 1:
						TmsTruckList nlist = (TmsTruckList)obj;
						if(nlist == null) break;
						notice = nlist.getNotice();
						lvSumData	= what; 	 
					       

					       if(actiontype==2){
								if(lvTruckData.size()>0){
									for(TmsTruck tmsTruck1 : nlist.getTrucklist()){
										boolean b = false;
										for(TmsTruck tmsTruck2 : lvTruckData){
											if(tmsTruck1.getId() == tmsTruck2.getId()){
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
						// Actions 1, 2 and 4 replace the whole list with the fetched page.
						lvTruckData.clear();//先清空在追加
						lvTruckData.addAll(nlist.getTrucklist());
						
						break;
				}
				
				 //提示新加载数据
				if(actiontype==2){
					if(newdata>0){
						NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
					}else{
						NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
					}		
				}
				break;
				
			case 3://滚动加载更多
				switch (objtype) {
				case 1:
					
					TmsTruckList list = (TmsTruckList)obj;
					if(list == null) break;
					notice = list.getNotice();
					// Adds the raw count even though duplicates are skipped below, so the next
					// page index follows the server's paging rather than the list size.
					lvSumData	+= what;
					 
				       // Appends only trucks whose id is not already shown: existing ids 1–20 and
				       // a page holding 20–39 add 19 trucks.
				       if(lvTruckData.size()>0){
							for(TmsTruck tmsTruck1 : list.getTrucklist()){
								boolean b = false;
								for(TmsTruck tmsTruck2 : lvTruckData){
									if(tmsTruck1.getId() == tmsTruck2.getId()){
										b = true;
										break;
									}
								}
								if(!b) lvTruckData.add(tmsTruck1);
							}
						}else{
							lvTruckData.addAll(list.getTrucklist());
						}
					
					break;
				}
				break;
		}
		return notice;
	}
	
	 /**
	 *  加载车源 数据       listview 加载 元素  点击 更多的 处理
	 * @param catalog 列表类别
	 * @param pageIndex 当前页序号
	 * @param handler
	 * @param action 动作    the action,   第一步
	 */
	private void loadLvTruckData(final int catalog,final int pageIndex,final Handler handler,final int action){
        new Thread(){
        	public void run() {
        		Message msg = new Message();
        		// Actions 2 and 3 pass true as the third argument to getOwnerTruckList; actions 1
        		// and 4 pass false.
        		boolean isRefresh = (action==2 || action==3) ? true : false;
        		try {
        			    TmsTruckList list = appContext.getOwnerTruckList(pageIndex, TRUCK_PAGE_SIZE, isRefresh);
        			    // A null list is posted as count 0 with a null obj, which handleLvData
        			    // skips and getLvHandler treats as fully loaded.
        			    msg.what = list==null?0:list.getPageSize();
        			           				    
        			    msg.obj = list;
        		} catch (AppException e) {
        			e.printStackTrace();
        			msg.what = -1;
        			msg.obj = e;
        		}
        		msg.arg1 = action;//刷新，加载更多
        		// An arg2 of 1 selects the TmsTruckList branch in handleLvData; any other value
        		// leaves the list untouched.
        		msg.arg2 = 1;//车源列表
        		handler.sendMessage(msg);
        	}
        }.start();
	}
}
