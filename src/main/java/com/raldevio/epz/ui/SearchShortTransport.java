/*
 * Shows a paged, pull-to-refresh list of short-haul transport entries, and tapping an entry offers
 * call, SMS or chat. loadLvShortTransportData fetches a page from AppContext on a background
 * thread and posts a Message to the Handler from getLvHandler. The message carries the value of
 * getPageSize() (or -1 on failure) in what, the action (1 initial, 2 pull refresh, 3 scroll load)
 * in arg1, and the object type in arg2. The handler merges the result through handleLvData into
 * lvShortTransportData and records the list state in the list view's tag (1 more, 2 loading, 3
 * full, 4 empty). The scroll listener loads the next page only while that tag is 1.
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
import com.raldevio.epz.adapter.ListViewShortTransportAdapter;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.bean.ShortTransportList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchShortTransport extends BaseActivity {
	private ImageView mRefresh;
	private Button btnHome, btnPublish, btnShortTransportBtnNow, btnShortTransportBtnOrder;
	private PullToRefreshListView mlvShortTransport;
	private ListViewShortTransportAdapter lvShortTransportAdapter;
	/**
	 * Passed to the adapter at construction; handleLvData changes it in place with clear, add and
	 * addAll instead of replacing it.
	 */
	private List<ShortTransport> lvShortTransportData = new ArrayList<ShortTransport>();
	private View lvShortTransport_footer;
	private TextView lvShortTransport_foot_more;
	private ProgressBar lvShortTransport_foot_progress;
	/**
	 * Count used for paging: set to what on a full load and increased by what on a scroll load;
	 * the next pageIndex is lvSumData / 20, e.g. 40 gives page 2.
	 */
	private int lvSumData;
	private Handler lvShortTransportHandler;
	private AppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.short_transport);
		
		appContext = (AppContext) getApplication();
		
		// app开始时如果未登录，则提示用户登录
		if (!appContext.isLogin()) {
			// Only a prompt; the first load below runs whether or not the user logs in.
			UIHelper.showLoginDialog(this);
		}
		
		initView();
		
		// 每页20条
		lvShortTransportHandler = this.getLvHandler(mlvShortTransport,
				lvShortTransportAdapter, lvShortTransport_foot_more,
				lvShortTransport_foot_progress, 20);
		// 1:初始化加载
		loadLvShortTransportData(1, 0, lvShortTransportHandler, 1);
	}

	private void initView() {
		//关闭当前页
		btnHome = (Button) findViewById(R.id.short_transport_btn_home);
		btnHome.setOnClickListener(UIHelper.finish(this));
		
		//发布短途
		btnPublish = (Button) findViewById(R.id.short_transport_btn_publish);
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPublishShortTransport(SearchShortTransport.this);
			}
		});
		
		//按钮"立即叫货"
		btnShortTransportBtnNow = (Button) findViewById(R.id.short_transport_btn_now);
		btnShortTransportBtnNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchShortTransport.this, ShortTransportOrderActivity.class);
				intent.putExtra("acType", "now");
				startActivity(intent);
			}
		});
		
		//按钮"预约叫货"
		btnShortTransportBtnOrder = (Button) findViewById(R.id.short_transport_btn_order);
		btnShortTransportBtnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchShortTransport.this, ShortTransportOrderActivity.class);
				intent.putExtra("acType", "order");
				startActivity(intent);
			}
		});
		
		lvShortTransportAdapter = new ListViewShortTransportAdapter(this,
				lvShortTransportData, R.layout.short_transport_listitem);

		//添加底部页脚
		lvShortTransport_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvShortTransport_foot_more = (TextView) lvShortTransport_footer
				.findViewById(R.id.listview_foot_more);
		lvShortTransport_foot_progress = (ProgressBar) lvShortTransport_footer
				.findViewById(R.id.listview_foot_progress);

		mlvShortTransport = (PullToRefreshListView) findViewById(R.id.short_transport_listview);
		mlvShortTransport.addFooterView(lvShortTransport_footer);// 添加底部视图必须在setAdapter前
		mlvShortTransport.setAdapter(lvShortTransportAdapter);
		mlvShortTransport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvShortTransport_footer)
					return;

				ShortTransport Short = null;
				if (view instanceof TextView) {
					Short = (ShortTransport) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.short_transport_listitem_contactName);
					Short = (ShortTransport) tv.getTag();
				}
				if (Short == null)
					return;
				
				showFast(SearchShortTransport.this, view.getContext(), Short);
			}
		});
		mlvShortTransport.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are also forwarded to the list view's own onScrollStateChanged and
				// onScroll.
				mlvShortTransport.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvShortTransportData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// getPositionForView may throw for a view not in the list, so any exception counts
				// as not at the end.
				try {
					if (view.getPositionForView(lvShortTransport_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Setting tag 2 before loading blocks further scroll loads until the handler sets
				// the tag back to 1.
				int lvDataState = StringUtils.toInt(mlvShortTransport.getTag());
				// 1:还有更多数据
				if (scrollEnd && lvDataState == 1) {
					// 2:加载中
					mlvShortTransport
							.setTag(Integer.valueOf(2));
					lvShortTransport_foot_more.setText(R.string.load_ing);
					lvShortTransport_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvSumData / 20;
					// 3:滚动加载
					loadLvShortTransportData(1, pageIndex, lvShortTransportHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mlvShortTransport.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		mlvShortTransport.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 2:下拉刷新
				loadLvShortTransportData(1, 0, lvShortTransportHandler,
						2);
			}
		});
	}
	
	/**
	 * Item 0 starts a CALL intent, 1 an SMS intent and 2 a chat, each for the tapped entry. A
	 * failed call or SMS start is caught and shown as a toast.
	 */
	public static void showFast(final Activity activity, final Context context, final ShortTransport shortTransport){
		//弹出对话框
        final CharSequence[] items = {"打电话", "发短信", "询盘"};     
        AlertDialog imageDialog = new AlertDialog.Builder(context).setTitle(shortTransport.getContactName())
        		.setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() 
        {   
            public void onClick(DialogInterface dialog, int item) {
            	if(item == 0){
            		try{
            			Intent intent = 
            				new Intent("android.intent.action.CALL", Uri.parse("tel:" + shortTransport.getContactMobile()));
            			context.startActivity(intent);
            		}catch(Exception e){
            			UIHelper.ToastMessage(activity, "您的机型暂不支持手机短信功能！");
            		}
            	}
            	else if(item == 1){
            		try{
            			Uri smsUri = Uri.parse("smsto:" + shortTransport.getContactMobile()); 
            			Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            			context.startActivity(intent);
            		}catch(Exception e){
            			UIHelper.ToastMessage(activity, "您的机型暂不支持手机短信功能！");
            		}
            	}
            	else if(item == 2){
            		// Chat needs a chat id that is not null, not "null" in any case, and not
            		// empty.
            		if(shortTransport.getChatId() == null || shortTransport.getChatId().equalsIgnoreCase("null") || shortTransport.getChatId().equals("")){
            			UIHelper.ToastMessage(activity, "对方不是注册用户，不能询盘");
            		}
            		else{
	            		Intent intent = new Intent(activity, ChatDetail.class);
	            		intent.putExtra("anotherId",shortTransport.getChatId());
	            		intent.putExtra("anotherName",shortTransport.getContactName());
	            		context.startActivity(intent);
            		}
            	}
            }
        }).create();
        imageDialog.show();
	}

	/**
	 * The returned handler runs on the thread that creates it, so list and footer updates happen
	 * there rather than on the loader thread.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// With pageSize 20, a result of 7 sets tag 3 (full), and exactly 20 sets tag 1
					// (more). A value above 20 matches neither branch and leaves the tag
					// unchanged.
					if (msg.what < pageSize) {//表示获得数量小于每页数量，说明全部拉取完毕，最后一页
						lv.setTag(Integer.valueOf(3));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {//表示还需要拉取更多
						lv.setTag(Integer.valueOf(1));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(Integer.valueOf(1));
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(SearchShortTransport.this);
				}
				// An empty adapter overrides the earlier state with tag 4, whatever the message
				// was.
				if (adapter.getCount() == 0) {
					lv.setTag(Integer.valueOf(4));
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Actions 2 and 4 end the pull-refresh animation and scroll to the top; action 2
				// also labels it with the current time.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * Actions 1, 2 and 4 replace the list with the fetched page, and action 3 appends it. Only
	 * object type 1, a ShortTransportList, is handled; the returned Notice is taken from that
	 * list.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新loading的数据
			switch (objtype) {
				case 1:
					ShortTransportList nlist = (ShortTransportList) obj;
					notice = nlist.getNotice();
					lvSumData = what;
					// For a refresh, fetched items whose getId() matches no current item by == are
					// counted as new. For example, current ids {1,2} and fetched {2,3} give
					// newdata 1; with an empty list, newdata is simply what.
					if (actiontype == 2) {
						if (lvShortTransportData.size() > 0) {
							for (ShortTransport shortTransport : nlist.getShortTransportlist()) {
								boolean b = false;
								for (ShortTransport sh : lvShortTransportData) {
									if (shortTransport.getId() == sh
											.getId()) {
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
					lvShortTransportData.clear();// 先清除原有数据
					lvShortTransportData.addAll(nlist.getShortTransportlist());
					break;
			}
	
			if (actiontype == 2) {
				if (newdata > 0) {
					// The toast for new items follows the app sound setting, while the no-new-data
					// toast is always silent.
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show(); 
				} else {
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none),
							false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				ShortTransportList list = (ShortTransportList) obj;
				notice = list.getNotice();
				// Appends only items whose getId() is not already present, so overlapping pages
				// add no duplicates; lvSumData still grows by the full what.
				lvSumData += what;
				if (lvShortTransportData.size() > 0) {
					for (ShortTransport shortTransport : list.getShortTransportlist()) {
						boolean b = false;
						for (ShortTransport sh : lvShortTransportData) {
							if (shortTransport.getId() == sh.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvShortTransportData.add(shortTransport);
					}
				} else {
					lvShortTransportData.addAll(list.getShortTransportlist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	/**
	 * 线程加载数据
	 */
	private void loadLvShortTransportData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// An AppException from the fetch is sent as what -1 with the exception in obj,
					// which the handler shows as a toast.
					ShortTransportList list = appContext.getShortTransportList(pageIndex);
					msg.what = (list == null ? 0 : list.getPageSize());
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				// arg2 1 selects the ShortTransportList case in handleLvData.
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
