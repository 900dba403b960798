/*
 * Shows the logged-in user's own cargo listings in a pull-to-refresh list. Pages are loaded from
 * AppContext on background threads, and the results are applied on the UI thread through a
 * Handler. Each load posts a Message whose what is the page's size or -1, arg1 is the action (1
 * initial, 2 pull refresh, 3 load more, 4 reload) and arg2 is the object type. handleLvData merges
 * the goods into the shared list, and the Handler then updates the footer text and a list-state
 * tag. A long press offers deletion and reloads the first page on success.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewOwnerAdapter;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.bean.GoodsList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OwnerSource extends BaseActivity{
	private ImageView mHeadLogo;
	private TextView mHeadTitle;
	private ProgressBar mHeadProgress;

	private AppContext appContext;

	private Button btnBack,btnPublish,btnOwnerDelete;

	private PullToRefreshListView lvOwner;
	private ListViewOwnerAdapter lvOwnerAdapter;
	private LinearLayout lvOwnerNull;
	/**
	 * Backing list handed to the adapter; handleLvData changes it in place and the Handler then
	 * calls notifyDataSetChanged, so it must never be reassigned.
	 */
	private List<Goods> lvGoodsData=new ArrayList<Goods>();
	private View lvOwner_footer;

	private TextView lvOwner_foot_more;
	private ProgressBar lvOwner_foot_progress;
	private Handler lvOwnerHandler;
	/**
	 * Running count of goods received, used to derive the next page index when scrolling to the
	 * end.
	 */
	private int lvOwnerSumData;
	private Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.owner_source);
		appContext = (AppContext) getApplication();

		// Only a login dialog is shown; the list is still built and the first load still starts.
		if(!appContext.isLogin()){
			UIHelper.showLoginDialog(this);
		}
		
		// The order matters: the Handler built in initFrameListViewData captures the list, adapter
		// and footer views, which are still null until initOwnerListView runs.
		this.initHeadView();	
		this.initOwnerListView();		
		this.initFrameListViewData();
	}

	private void initHeadView() {
		mHeadLogo = ((ImageView) findViewById(R.id.car_detail_home));
		mHeadTitle = ((TextView) findViewById(R.id.car_detail_head_title));
		btnBack=(Button)findViewById(R.id.car_detail_back);
		mHeadTitle.setText("我的货源");
		btnOwnerDelete=(Button)findViewById(R.id.truck_delete);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				OwnerSource.this.finish();
			}
		});
		btnOwnerDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(OwnerSource.this,PublishOwnerSource.class);
				startActivity(intent);
			}
		});
		btnPublish=(Button)findViewById(R.id.owner_source_btn_publish);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OwnerSource.this,PublishOwnerSource.class);
				startActivity(intent);
			}
		});
	}

	private void initFrameListViewData()
	{
		// The page size 20 here must match the divisor used for the page index in the scroll
		// listener.
		lvOwnerHandler=this.getLvHandler(lvOwner, lvOwnerAdapter, lvOwner_foot_more, lvOwner_foot_progress,20);
		if(lvGoodsData.isEmpty()){
			loadLvOwnerData(1,0, lvOwnerHandler, 1);
		}
	}
	private void initOwnerListView() {
		lvOwnerAdapter = new ListViewOwnerAdapter(this, lvGoodsData,
				R.layout.owner_listitem);	
		

		// Listeners compare the clicked view against this footer instance, so it must be the same
		// object added below.
		lvOwner_footer =this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvOwner_foot_more = (TextView)lvOwner_footer.findViewById(R.id.listview_foot_more);
		lvOwner_foot_progress = (ProgressBar)lvOwner_footer.findViewById(R.id.listview_foot_progress);
		lvOwner = (PullToRefreshListView)findViewById(R.id.frame_listview_owner);
		lvOwnerNull=(LinearLayout)findViewById(R.id.owner_source_null);
		lvOwner.addFooterView(lvOwner_footer);
		lvOwner.setAdapter(lvOwnerAdapter);


		lvOwner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) 
			{

				//点击头部、底部栏无效
				if(position == 0 || view == lvOwner_footer) return;

				// The item's Goods is read from the tag of the view, or of its title TextView; a
				// missing tag ends the click without navigating.
				Goods truck = null;
				//判断是否是TextView

				if(view instanceof TextView){
					truck = (Goods)view.getTag();
				}else{
					TextView title = (TextView)view.findViewById(R.id.owner_listitem_title);
					truck= (Goods)title.getTag();
				}			


				if(truck == null) return;

				//跳转到详情页面
				UIHelper.showOwnerSourceDetail(view.getContext(), truck);


			}
		});
		lvOwner.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				//点击头部、底部栏无效
				if(position == 0 || view == lvOwner_footer){ return false;}

				Goods truck = null;
				//判断是否是TextView
				if(view instanceof TextView){
					truck = (Goods)view.getTag();
				}else{
					TextView title = (TextView)view.findViewById(R.id.owner_listitem_title);
					truck= (Goods)title.getTag();
				}			


				// Returning true consumes the long press so no item click follows; false lets the
				// event continue.
				if(truck == null){
					return false;
					
				}else{
					showConfirmDialog(truck.getId());
					return true;
				}
			
			}
		});
		lvOwner.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh header keeps tracking scroll state.
				lvOwner.onScrollStateChanged(view, scrollState);

				//数据为空--不用继续下面代码了
				if(lvGoodsData.isEmpty()) return;

				//判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position lookup counts as not being at the bottom.
				try {
					if(view.getPositionForView(lvOwner_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				//列表状态：1 可加载更多，2 加载中
				int lvDataState = StringUtils.toInt(lvOwner.getTag());
				if(scrollEnd && lvDataState==1)
				{
					// Setting state 2 before loading stops further scroll events from starting a
					// second load until the Handler resets the tag.
					lvOwner.setTag(2);
					lvOwner_foot_more.setText(R.string.load_ing);
					lvOwner_foot_progress.setVisibility(View.VISIBLE);
					//当前pageIndex
					int pageIndex = lvOwnerSumData/20;	
					loadLvOwnerData(1,pageIndex, lvOwnerHandler, 3);
				}

			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvOwner.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			}
		});
		lvOwner.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {	
				loadLvOwnerData(1,0, lvOwnerHandler, 2);
			}
		});
	}
	//加载货源信息
	private void loadLvOwnerData(final int catalog,final int pageIndex,final Handler handler,final int action)
	{
		// Undoes the empty view that handleLvData may have shown, so every load starts with the
		// list visible.
		lvOwner.setVisibility(LinearLayout.VISIBLE);
		lvOwnerNull.setVisibility(LinearLayout.GONE);

		// The fetch runs off the UI thread; only the Handler, created on the UI thread, touches
		// views.
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if(action == 2 || 
						action == 3)
					isRefresh = true;
				try {
					GoodsList list = null;

					list = appContext.getMyGoodsList(
							pageIndex,
							isRefresh);


					// what carries the returned page size, or -1 on failure, which the Handler
					// compares against 20.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前动作-ListView数据动作
				// Object type 2 is the only type handleLvData treats as a GoodsList.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	//listview数据处理Handler
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler()
		{
			public void handleMessage(Message msg) {
				// A successful page is merged first; its size then sets the state, e.g. 7 goods is
				// under 20, giving state 3 and the "all loaded" text, while exactly 20 gives state
				// 1.
				if(msg.what >= 0){

					handleLvData(msg.what, msg.obj, msg.arg2,msg.arg1);

					//列表状态：1 可加载更多，3 已全部加载，4 无数据
					if(msg.what < pageSize){
						lv.setTag(3);
						
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);

					((AppException)msg.obj).makeToast(OwnerSource.this);

				}
				// An empty adapter overrides the states set above with state 4 and the empty text.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);

				// Pull refresh finishes with a timestamped label and scrolls to the top; reload
				// finishes without a label.
				if(msg.arg1 == 2){
					
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}
				else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}	
			}
		};
	}

	//actiontype：1 初始化，2 下拉刷新，3 滚动加载更多，4 重新加载
	private Notice handleLvData(int what, Object obj, int objtype,int actiontype){
		// Stays null unless the object type is 2.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			
			case 2:
				GoodsList goodsList = (GoodsList)obj;
				notice = goodsList.getNotice();
				// A fresh load resets the running count to this page's size.
				lvOwnerSumData = what;
				if(actiontype == 2){
					// Counts ids not already shown; old {1,2,3} and new {3,4,5} give 2. With no
					// old data, the page size is used instead.
					if(lvGoodsData.size() > 0){
						for(Goods goodsNew : goodsList.getGoodslist()){
							boolean b = false;
							for(Goods goodsOld : lvGoodsData){
								if(goodsNew.getId() == goodsOld.getId()){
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
				// Initial load, refresh and reload all replace the list with the new page.
				lvGoodsData.clear();
				lvGoodsData.addAll(goodsList.getGoodslist());
				break;
			}

			if(actiontype == 2)
			{
				if(newdata>0){
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			
			case 2:

				GoodsList clist = (GoodsList)obj;

				notice = clist.getNotice();
				// The count grows by the full page size even when some goods are skipped as
				// duplicates below.
				lvOwnerSumData += what;
				if(lvGoodsData.size() > 0){
					for(Goods goodsNew : clist.getGoodslist()){
						boolean b = false;
						for(Goods goodsOld : lvGoodsData){
							if(goodsNew.getId() == goodsOld.getId()){
								b = true;
								break;
							}
						}
						// Only goods whose id is not already in the list are appended.
						if(!b) lvGoodsData.add(goodsNew);
					}
				}else{
					lvGoodsData.addAll(clist.getGoodslist());
				}
				break;
			}
			break;
		}
		
		// Swaps in the empty-state layout once the list ends up empty.
		if(lvGoodsData == null || lvGoodsData.size() == 0){
			lvOwner.setVisibility(LinearLayout.GONE);
			lvOwnerNull.setVisibility(LinearLayout.VISIBLE);
		}
		
		return notice;
	}
	
	
	public void showConfirmDialog(int id){
		final int goodsId=id;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		builder.setMessage("确定要删除吗？");
		builder.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Created inside the click callback on the UI thread, so the delete result is
				// handled there. A successful delete reloads the first page as an initial load.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							loadLvOwnerData(1, 0, lvOwnerHandler, 1);
							UIHelper.ToastMessage(OwnerSource.this, getString(R.string.msg_truck_info_del_successful));
							
						} else if (msg.what == 0) {
							UIHelper.ToastMessage(OwnerSource.this, getString(R.string.msg_truck_info_del_fail));
						} else if (msg.what == -1) {
							if (msg.obj instanceof AppException) {
								((AppException) msg.obj).makeToast(OwnerSource.this);
							} else {
								UIHelper.ToastMessage(OwnerSource.this, getString(R.string.msg_truck_info_del_fail));
							}
						}
					}
				};

				Thread thread = new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							// Any exception, not only AppException, is passed on as what -1.
							Result result = appContext.delOwnerSource(goodsId);
							if (result.OK()) {
								msg.what = 1;
								msg.obj = "OK";
							} else {
								msg.what = 0;
								msg.obj = "FAIL";
							}
						} catch (Exception e) {
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				};
				thread.start();
				// The dialog closes at once; the result arrives later as a toast.
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog = builder.create();
		deleteDialog.show();

	}
	
	
	@Override
	//通过onNewIntent()从previous activity中获取新的intent对象，使得你可以提取新的信息  
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing "submit" extra counts as true, so any new intent without it also reloads the
		// first page.
		boolean submitOK= intent.getBooleanExtra("submit",true) ;
		if (submitOK) {
			loadLvOwnerData(1, 0, lvOwnerHandler, 1);
		}

	}

}
