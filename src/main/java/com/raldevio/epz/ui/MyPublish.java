/*
 * Shows the user's own published listings in one of three catalogs (carsource, linesource,
 * shorttransportsource). Pages of 20 are fetched on a background thread and handed to a Handler
 * that runs on the main thread. The list view's tag holds the paging state: the handler sets it
 * from each page's size, and the scroll listener reads it to decide whether to request the next
 * page. Every load carries an action code in arg1 (1 first load, 2 pull refresh, 3 next page, 4
 * catalog switch). That code decides whether handleLvData replaces or appends rows and how the
 * refresh header is closed.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewMyPublishAdapter;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPublish extends BaseActivity {
	
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;
	
	@SuppressWarnings("unused")
	private int curLvDataState;//当前Listview的状态
	
	private AppContext appContext;// 全局Context
	private TextView mHeadTitle;
	private Button btnBack;
	private Button btnAdd;
	private Button my_publish_catalog_carsource;
	private Button my_publish_catalog_linesource;
	private Button my_publish_catalog_shorttransportsource;
	private ListViewMyPublishAdapter lvMyPublishAdapter;
	private List<SearchList.Result> lvMyPublishData = new ArrayList<SearchList.Result>();
	private View lvMyPublish_footer;
	private TextView lvMyPublish_foot_more;
	private ProgressBar lvMyPublish_foot_progress;
	private Handler mMyPublishHandler;
	/**
	 * Running count of rows received. Actions 1, 2 and 4 reset it and action 3 adds to it; divided
	 * by 20 it gives the next page index.
	 */
	private int lvSumData;
	private PullToRefreshListView mlvMyPublish;
	private InputMethod imm;
	//当前发布列表的目录
	private String curSearchCatalog = "carsource";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_publish);
		appContext = (AppContext) getApplication();
		initView();
		// Built after initView because it captures the list, adapter and footer views created
		// there. Being created on the main thread, its messages are handled there, and the page
		// size 20 matches the size passed to getMyPublishList.
		mMyPublishHandler = this.getLvHandler(mlvMyPublish, lvMyPublishAdapter, lvMyPublish_foot_more,lvMyPublish_foot_progress, 20);
		// First load of page 0 with action 1, which replaces the list contents.
		loadLvMyPublishData(curSearchCatalog, 0, mMyPublishHandler,1);
		
	}
	
	
	/**
	 * 初始化控件
	 */
	
	private void initView() {
		mHeadTitle = (TextView) findViewById(R.id.my_publish_head_title);
		btnBack = (Button) findViewById(R.id.my_publish_head_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		btnAdd = (Button)findViewById(R.id.my_publish_head_add);
		my_publish_catalog_carsource=(Button)findViewById(R.id.my_publish_catalog_carsource);
		my_publish_catalog_linesource = (Button)findViewById(R.id.my_publish_catalog_linesource);
		my_publish_catalog_shorttransportsource = (Button)findViewById(R.id.my_publish_catalog_shorttransportsource);
		my_publish_catalog_carsource.setOnClickListener(searchBtnClick(my_publish_catalog_carsource, "carsource"));
		my_publish_catalog_linesource.setOnClickListener(searchBtnClick(my_publish_catalog_linesource, "linesource"));
		my_publish_catalog_shorttransportsource.setOnClickListener(searchBtnClick(my_publish_catalog_shorttransportsource, "shorttransportsource"));
		// The extra is read before the enabled states below are set, so the chosen catalog's
		// button starts disabled.
		if(getIntent().getStringExtra("myPublishCatalog")!=null){
			curSearchCatalog = getIntent().getStringExtra("myPublishCatalog");
		}
		
		// Reads curSearchCatalog at click time, so the publish screen opened matches the catalog
		// now selected; an unrecognized catalog string opens nothing.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(curSearchCatalog.equalsIgnoreCase("carsource")){
					Intent intent = new Intent(MyPublish.this,PublishLogisticsSource.class);
					intent.putExtra("isBackToMyPublish", true);
					startActivity(intent);
				}else if(curSearchCatalog.equalsIgnoreCase("linesource")){
					Intent intent = new Intent(MyPublish.this,PublishLine.class);
					intent.putExtra("isBackToMyPublish", true);
					startActivity(intent);
				}else if(curSearchCatalog.equalsIgnoreCase("shorttransportsource")){
					Intent intent = new Intent(MyPublish.this,PublishShortTransport.class);
					intent.putExtra("isBackToMyPublish", true);
					startActivity(intent);
				}
			}
		});
		
		// The active catalog's button is disabled so it cannot be picked again; the other two stay
		// enabled.
		if(curSearchCatalog.equalsIgnoreCase("carsource")){
			my_publish_catalog_carsource.setEnabled(false);
			my_publish_catalog_linesource.setEnabled(true);
			my_publish_catalog_shorttransportsource.setEnabled(true);
		}else if(curSearchCatalog.equalsIgnoreCase("linesource")){
			my_publish_catalog_carsource.setEnabled(true);
			my_publish_catalog_linesource.setEnabled(false);
			my_publish_catalog_shorttransportsource.setEnabled(true);
		}else if(curSearchCatalog.equalsIgnoreCase("shorttransportsource")){
			my_publish_catalog_carsource.setEnabled(true);
			my_publish_catalog_linesource.setEnabled(true);
			my_publish_catalog_shorttransportsource.setEnabled(false);
		}
		
		//加载底部动态栏
		lvMyPublish_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		lvMyPublish_foot_more = (TextView)lvMyPublish_footer.findViewById(R.id.listview_foot_more);
		lvMyPublish_foot_progress = (ProgressBar)lvMyPublish_footer.findViewById(R.id.listview_foot_progress);
		//我的发布适配器
		lvMyPublishAdapter = new ListViewMyPublishAdapter(this, lvMyPublishData,R.layout.my_publish_listitem);
		
		mlvMyPublish = (PullToRefreshListView) findViewById(R.id.my_publish_listview);
		// Stays hidden until the first load starts; loadLvMyPublishData makes it visible.
		mlvMyPublish.setVisibility(View.GONE);
		// The footer is added before setAdapter, as ListView on older Android versions requires.
		mlvMyPublish.addFooterView(lvMyPublish_footer);
		mlvMyPublish.setAdapter(lvMyPublishAdapter);
		
		mlvMyPublish.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//点击底部栏无效
				if(view == lvMyPublish_footer) return;
				
				SearchList.Result res = null;
				// A row is either a bare TextView holding the result in its tag or a layout whose
				// title view holds it; rows without a result are ignored.
				if(view instanceof TextView){
					res = (SearchList.Result)view.getTag();
				}else{
					TextView tvTitle = (TextView)view.findViewById(R.id.my_publish_listitem_title);
					res = (SearchList.Result)tvTitle.getTag();
				}
				
				if(res == null) return;
				
				// A carsource entry is opened by its id alone. Line and short-transport entries
				// are rebuilt from the list row's fields and passed whole to their detail screens.
				if(res.getCatalogType().equalsIgnoreCase("carsource")){
					UIHelper.showPublishLogiticsSource(view.getContext(), res.getObjid(),true);
				}else if(res.getCatalogType().equalsIgnoreCase("linesource")){
					Line line = new Line();
					line.setId(res.getObjid());
					line.setDeparture(res.getDeparture());
					line.setArrival(res.getArrival());
					line.setLimit(res.getLimit());
					line.setHeavyGoodsPrice(res.getHeavyGoodsPrice());
					line.setLightGoodsPrice(res.getLightGoodsPrice());
					line.setLowestPrice(res.getLowestPrice());
					line.setAge(res.getAge());
					line.setAgeUnit(res.getAgeUnit());
					line.setFrequence(res.getFrequence());
					UIHelper.showTruckLineDetail(view.getContext(), line,true);
				}else if(res.getCatalogType().equalsIgnoreCase("shorttransportsource")){
					ShortTransport shortTransport = new ShortTransport();
					shortTransport.setId(res.getObjid());
					shortTransport.setTruckNo(res.getTruckNo());
					shortTransport.setTruckLength(res.getTruckLength());
					// Goods weight arrives as text and becomes the truck weight. Null or
					// non-numeric text leaves the weight unset.
					try {
						shortTransport.setTruckWeight(Double.parseDouble(res.getGoodsWeight()));
					} catch (NumberFormatException e) {
					} catch (NullPointerException e) {
					}
					shortTransport.setTruckType(res.getTruckType());
					shortTransport.setRemark(res.getRemark());
					UIHelper.showShortTransportDetail(view.getContext(), shortTransport,true);
				}
			}
		});	
		
		mlvMyPublish.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh list keeps its own scroll tracking.
				mlvMyPublish.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvMyPublishData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// The end counts as reached when the footer is at the last visible position; any
				// exception from the lookup counts as not at the end.
				try {
					if(view.getPositionForView(lvMyPublish_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(mlvMyPublish.getTag());
				// Only a tag of 1, set after a full page or an error, allows another request. The
				// tag becomes 2 at once, so further scroll events cannot start a second load
				// before the handler answers.
				if(scrollEnd && lvDataState==1)
				{
					mlvMyPublish.setTag(DATA_LOAD_COMPLETE);
					lvMyPublish_foot_more.setText(R.string.load_ing);
					lvMyPublish_foot_progress.setVisibility(View.VISIBLE);
					// Example: the first page sets lvSumData to 20 and the next page adds 20,
					// making 40, so page index 40/20 = 2 is requested next.
					int pageIndex = lvSumData/20;
					loadLvMyPublishData(curSearchCatalog, pageIndex, mMyPublishHandler, 3);
				}				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {	
				mlvMyPublish.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);	
			}
		});
		
		mlvMyPublish.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh reloads page 0 with action 2, which replaces the rows and reports
				// how many are new.
				loadLvMyPublishData(curSearchCatalog, 0, mMyPublishHandler, 2);
			}
		});
	}
	
	
/***
 * 适配器的处理数据的方法。
 */
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,
			final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {			
				// msg.what is the page's row count, or -1 on failure. Fewer than pageSize means no
				// more pages (tag 3); exactly pageSize means another may follow (tag 1). Example:
				// 20 rows give tag 1 and "load more", 7 rows give tag 3 and "load full".
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);				
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(DATA_LOAD_ING);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// Tag 1, set just above, lets the next scroll to the bottom retry; msg.obj
					// holds the AppException from the loader.
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(MyPublish.this);
				}
				// Checked after the branches above, so an empty list overrides them with tag 4,
				// which also blocks loading more.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Action 2 closes the pull header with an update-time label and action 4 closes it
				// without one; both jump to the top row. Actions 1 and 3 leave the header and
				// position alone.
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
	 * listview数据处理操作
	 * @param what 数量
	 * @param obj 数据实体
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return 通知
	 */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){			
		Notice notice = null;
		// Actions 1, 2 and 4 replace the whole list with the fetched page and set lvSumData to its
		// count, while action 3 appends.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			SearchList nlist = (SearchList)obj;
			notice = nlist.getNotice();
			lvSumData = what;
			if(actiontype == 2){
				// For a refresh, a row is new when its objid matches no current row; on an empty
				// list every fetched row counts. Example: 20 fetched with 18 already shown gives a
				// toast reporting 2.
				if(lvMyPublishData.size() > 0){
					for(SearchList.Result news1 : nlist.getResultlist()){
						boolean b = false;
						for(SearchList.Result news2 : lvMyPublishData){
							if(news1.getObjid() == news2.getObjid()){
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
			// Cleared only after the comparison above, which needs the old rows.
			lvMyPublishData.clear();//先清除原有数据
			lvMyPublishData.addAll(nlist.getResultlist());
			if(actiontype == 2){
				if(newdata > 0){
					// The new-rows toast plays sound according to the app setting; the no-new-rows
					// toast is always silent.
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message,newdata), appContext.isAppSound()).show();
				}
				else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			SearchList list = (SearchList)obj;
			notice = list.getNotice();
			lvSumData += what;
			// Next-page rows are appended only if their objid is not already listed, so a row that
			// shifted between pages is not shown twice. lvSumData still grows by the full page
			// count, so the page index keeps advancing.
			if(lvMyPublishData.size() > 0){
				for(SearchList.Result news1 : list.getResultlist()){
					boolean b = false;
					for(SearchList.Result news2 : lvMyPublishData){
						if(news1.getObjid() == news2.getObjid()){
							b = true;
							break;
						}
					}
					if(!b) lvMyPublishData.add(news1);
				}
			}else{
				lvMyPublishData.addAll(list.getResultlist());
			}
			break;
		}
		// Null for any other action code; the handler does not use the returned notice.
		return notice;
	}
	
	
	
	/**
	 * 线程加载中的数据
	 * @param catalog 加载的目录
	 * @param pageIndex 页数下标
	 * @param handler Handler对象
	 * @param action 数据操作
	 */
	private void loadLvMyPublishData(final String catalog,final int pageIndex,final Handler handler,final int action){
		// The list is shown before the request starts. The result travels as a Message: what is
		// the row count or -1, and obj is the SearchList or the AppException.
		mlvMyPublish.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// The size 20 here matches pageSize in the handler and the divisor used for
					// the next page index.
					SearchList searchList = ((AppContext)getApplication()).getMyPublishList(catalog, pageIndex, 20);
					msg.what = searchList.getPageSize();
					msg.obj = searchList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前action
				//目录已切换则丢弃结果
				if(curSearchCatalog.equals(catalog))
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private View.OnClickListener searchBtnClick(final Button btn,final String catalog){
		return new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The chain disables the clicked button and enables the other two; the assignment
				// below then sets the catalog from the argument.
				if(btn==my_publish_catalog_carsource){
					my_publish_catalog_carsource.setEnabled(false);
					curSearchCatalog = "carsource";
				}else{
					my_publish_catalog_carsource.setEnabled(true);
				}
				if(btn==my_publish_catalog_linesource){
					my_publish_catalog_linesource.setEnabled(false);
					curSearchCatalog = "linesource";
				}else{
					my_publish_catalog_linesource.setEnabled(true);
				}
				if(btn==my_publish_catalog_shorttransportsource){
					my_publish_catalog_shorttransportsource.setEnabled(false);
					curSearchCatalog = "shorttransportsource";
				}else{
					my_publish_catalog_shorttransportsource.setEnabled(true);
				}
								
				curSearchCatalog = catalog;
				// Rows are cleared and the adapter notified before the load, so the old catalog's
				// rows vanish at once; action 4 then fills the list and scrolls to the top.
				lvMyPublishData.clear();//先清除原有数据
				lvMyPublishAdapter.notifyDataSetChanged();
				loadLvMyPublishData(catalog, 0, mMyPublishHandler, 4);
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The catalog and button states change only when the new intent names a catalog; the list
		// is reloaded with action 1 either way.
		if(intent.getStringExtra("myPublishCatalog")!=null){
			curSearchCatalog = intent.getStringExtra("myPublishCatalog");
			my_publish_catalog_carsource.setEnabled(!curSearchCatalog.equalsIgnoreCase("carsource"));
			my_publish_catalog_linesource.setEnabled(!curSearchCatalog.equalsIgnoreCase("linesource"));
			my_publish_catalog_shorttransportsource.setEnabled(!curSearchCatalog.equalsIgnoreCase("shorttransportsource"));
		}
		loadLvMyPublishData(curSearchCatalog, 0, mMyPublishHandler, 1);
		
	}

}
