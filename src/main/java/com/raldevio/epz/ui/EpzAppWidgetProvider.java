/*
 * A home-screen widget that lists WidgetContent rows stored in the local "epz.db" database and
 * lets the user accept or reject entries from that list. onUpdate schedules an hourly
 * BT_REFRESH_ACTION alarm, loads the rows into the static widgetContentListData and binds each
 * widget's list to EpzAppWidgetService. onReceive starts that service if it is not running, then
 * routes the custom broadcasts. A refresh shows the progress bar and calls
 * UIHelper.initWidgetData. The update and error actions reload the rows and show the refresh
 * button again, and accept or reject deletes a row and redraws. updateAllWidget is the shared
 * redraw for every widget instance.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.bean.WidgetContent;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.service.EpzAppWidgetService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EpzAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Scratch field, rebuilt for each widget id in both redraw loops; no state in it outlives one
	 * pass.
	 */
	private RemoteViews remoteViews;
	public static final String BT_REFRESH_ACTION = "com.raldevio.epz.BT_REFRESH_ACTION";
	public static final String COLLECTION_VIEW_ACTION = "com.raldevio.epz.COLLECTION_VIEW_ACTION";
	public static final String COLLECTION_VIEW_EXTRA = "com.raldevio.epz.COLLECTION_VIEW_EXTRA";
	/**
	 * Matches the system connectivity broadcast, so a regained network triggers a data reload in
	 * onReceive.
	 */
	public static final String NETWORK_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";// 网络状态监听
	/**
	 * One fixed Intent used to start and stop the service. isWorked detects the running service by
	 * the same class name.
	 */
	private static final Intent AppWidget_Service = new Intent(
			"com.raldevio.epz.service.EpzAppWidgetService").setPackage("com.raldevio.epz");

	public static final String UPDATEALLWIDGET_ACTION = "com.raldevio.epz.UPDATEALLWIDGET_ACTION";
	public static final String UPDATEALLWIDGET_ERROR_ACTION = "com.raldevio.epz.UPDATEALLWIDGET_ERROR_ACTION";
	/**
	 * Static, so it is shared across receiver instances for the life of the process. Ids are added
	 * in onUpdate and removed in onDeleted.
	 */
	private static HashSet<Integer> hashSet = new HashSet<Integer>();
	private ComponentName thisWidget;
	/**
	 * Refreshed in place with clear and addAll, so anyone holding this reference sees new rows.
	 * setWidgetContentListData instead swaps in a different list object.
	 */
	private static List<WidgetContent> widgetContentListData = new ArrayList<WidgetContent>();

	public static List<WidgetContent> getWidgetContentListData() {
		return widgetContentListData;
	}
	public static void setWidgetContentListData(List<WidgetContent> widgetContentListData) {
		EpzAppWidgetProvider.widgetContentListData = widgetContentListData;
	}
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		DbUtils db = DbUtils.create(context, AppContext.FILE_SAVEPATH, "epz.db");
		
		 // 获取AlarmManager系统服务  
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        // 包装需要定期发送的刷新广播Intent 
        Intent widgetIntent = new Intent(BT_REFRESH_ACTION);
       
        // Request code 0 with flags 0 and the BT_REFRESH_ACTION action is exactly what onDisabled
        // rebuilds, and that match is what lets alarm.cancel find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, widgetIntent, 0);  
        // 触发的起始时间  
        long triggerAtTime = 0;  
        // 使用AlarmManger的setRepeating方法设置每小时发送一次刷新广播  
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 1000*60*60, pi);
        
		// Triggers a refresh right away as well, through onReceive's BT_REFRESH_ACTION branch.
		context.sendBroadcast(new Intent(BT_REFRESH_ACTION));
		try {
			List<WidgetContent> list = db.findAll(WidgetContent.class);
			widgetContentListData.clear();
			widgetContentListData.addAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
		for (int appWidgetId : appWidgetIds) {
			hashSet.add(appWidgetId);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_main);
			/** 这里处理更新 按钮 响应事件 */
			Intent btIntent = new Intent().setAction(BT_REFRESH_ACTION);
			 // Every widget builds the same action with request code 0, so all refresh buttons
			 // share a single PendingIntent.
			 PendingIntent btPendingIntent = PendingIntent.getBroadcast(
	                    context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
			remoteViews.setOnClickPendingIntent(R.id.widget_main_refresh,
					btPendingIntent);
			
			Intent intent  = new Intent(context,  EpzAppWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			remoteViews.setRemoteAdapter(R.id.widget_main_listView, intent);
			
			/** 这里处理列表单个item响应事件 */
			Intent listAcceptIntent = new Intent();  
			listAcceptIntent.setAction(COLLECTION_VIEW_ACTION);  
			listAcceptIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Extras do not count toward PendingIntent identity, so with FLAG_UPDATE_CURRENT each
			// pass overwrites the EXTRA_APPWIDGET_ID on the one shared template.
			PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0,  
					listAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			//设置Intent模板
			remoteViews.setPendingIntentTemplate(R.id.widget_main_listView, pendingIntentTemplate);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
			//更新列表的数据
			appWidgetManager2.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_main_listView);

		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}
	
	/**
	 * 更新界面
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetIds
	 * @param loading
	 */
	@SuppressLint("NewApi")
	public void updateAllWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,Boolean loading) {
		// loading true hides the refresh button and shows the progress bar, and false does the
		// reverse. The Boolean is unboxed, so it must not be null.
		for (int appWidgetId : appWidgetIds) {
			appWidgetId = Integer.valueOf(appWidgetId);
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_main);
			/** 这里处理更新 按钮 响应事件 */
			Intent btIntent = new Intent().setAction(BT_REFRESH_ACTION);
			 PendingIntent btPendingIntent = PendingIntent.getBroadcast(
	                    context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
			 remoteViews.setOnClickPendingIntent(R.id.widget_main_refresh,
						btPendingIntent);
			
				if(loading){
					remoteViews.setViewVisibility(R.id.widget_main_refresh,View.GONE);
					remoteViews.setViewVisibility(R.id.widget_main_progress,View.VISIBLE);
				}else{
					remoteViews.setViewVisibility(R.id.widget_main_refresh,View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_main_progress,View.GONE);
				}
				
			
			Intent intent  = new Intent(context,  EpzAppWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			remoteViews.setRemoteAdapter(R.id.widget_main_listView, intent);
			/** 这里处理列表单个item响应事件 */
			Intent listAcceptIntent = new Intent();  
			listAcceptIntent.setAction(COLLECTION_VIEW_ACTION);  
			listAcceptIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0,  
					listAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			//设置Intent模板
			remoteViews.setPendingIntentTemplate(R.id.widget_main_listView, pendingIntentTemplate);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_main_listView);
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked on every broadcast, including the system ones, so any delivery restarts a
		// stopped service.
		boolean state = isWorked(context);
		if(state == false){
			context.startService(AppWidget_Service);
		}
		DbUtils db = DbUtils.create(context, AppContext.FILE_SAVEPATH, "epz.db");
		
		// Intents in CATEGORY_ALTERNATIVE skip all custom routing but still reach super.onReceive.
		if (!intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			
			if (action.equals(BT_REFRESH_ACTION)) {
				 ComponentName thisWidget = new ComponentName(context,
						EpzAppWidgetProvider.class);  
			
				updateAllWidget(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget),true);
				
						// The progress bar stays visible until an UPDATEALLWIDGET_ACTION or
						// UPDATEALLWIDGET_ERROR_ACTION redraws with loading false.
						UIHelper.initWidgetData(context);
			}else if(action.equals(UPDATEALLWIDGET_ACTION)){
				try {
					List<WidgetContent> list = db.findAll(WidgetContent.class);
					widgetContentListData.clear();
					widgetContentListData.addAll(list);
				} catch (DbException e) {
					e.printStackTrace();
				}
				 ComponentName thisWidget = new ComponentName(context,
						EpzAppWidgetProvider.class);  
			
				updateAllWidget(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget),false);
				
			}else if(action.equals(COLLECTION_VIEW_ACTION)){
				
				// billID comes from the clicked item's intent and defaults to 0 when missing.
				int billId = intent.getIntExtra("billID",0);
				
				String buttonName = intent.getStringExtra("buttonName");
                String billType = intent.getStringExtra("billType");
                // buttonName must be present. "accept" replies 1 and "reject" replies 2; either
                // then deletes that bill's row and redraws the list.
                if(buttonName.equals("accept")){	                    
                    UIHelper.replyLocationRequest(context,billId,1);	 
                    refreshWidget(context,db,billId);
                }else if(buttonName.equals("reject")) {
                    UIHelper.replyLocationRequest(context, billId, 2);
                    refreshWidget(context,db,billId);
                }else if(buttonName.equals("item")){
                    // billType "1" opens the dialog with "login", "2" with "location", and "3"
                    // picks a target from the stored member type.
                    if (billType.equals("1")) {
                        UIHelper.showLoginDialog(context,"login");
                    }else if (billType.equals("2")){
                        UIHelper.showLoginDialog(context,"location");
                    }else if (billType.equals("3")){
                        try {
                        User  user = db.findFirst(Selector.from(User.class));
                        // With no stored user, memType is "" and matches no branch, so nothing
                        // opens. For example, "40" or "30" gives "myBill", and "10" or "20" gives
                        // "searchBill".
                        String memType = user == null ? "" : user.getMemType();
                        if (memType.equalsIgnoreCase("40"))
                            UIHelper.showLoginDialog(context, "myBill");
                        else if (memType.equalsIgnoreCase("30"))
                            UIHelper.showLoginDialog(context, "myBill");
                        else if (memType.equalsIgnoreCase("10") || memType.equalsIgnoreCase("20"))
                            UIHelper.showLoginDialog(context, "searchBill");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }

			}else if(action.equals(NETWORK_ACTION)){
				if (isNetworkConnected(context)) {
					UIHelper.initWidgetData(context);
				}
			}else if(action.equals(UPDATEALLWIDGET_ERROR_ACTION)){
				try {
					List<WidgetContent> list = db.findAll(WidgetContent.class);
					widgetContentListData.clear();
					widgetContentListData.addAll(list);
				} catch (DbException e) {
					e.printStackTrace();
				}
				 ComponentName thisWidget = new ComponentName(context,
						EpzAppWidgetProvider.class);  
				
				updateAllWidget(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget),false);
			}
		}

		// Passes every intent on, so the standard widget broadcasts still reach onUpdate,
		// onDeleted, onEnabled and onDisabled.
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		// 当最后一个该Widget删除时，调用该方法，这里我们既然全部都删除了，就退出service
		context.stopService(AppWidget_Service);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds the same PendingIntent that onUpdate scheduled (same action, request code 0),
		// so the hourly refresh stops once the last widget is removed.
		alarm.cancel(PendingIntent.getBroadcast(context, 0, new Intent(BT_REFRESH_ACTION), 0));
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// 每删除一个Widget，就从Set中移除一个
		for (int appWidgetId : appWidgetIds) {
			// Removing an id that is not in the set does nothing.
			hashSet.remove(appWidgetId);
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		// 当该Widget第一次添加时，调用该方法,这里我们开启service
		context.startService(AppWidget_Service);
		super.onEnabled(context);
	}

	/**
	 * Six fixed strings, filled once when the class loads and handed out unchanged by getList.
	 */
	private static List<String> sList = new ArrayList<String>();
	static {
		sList.add("第一条新闻");
		sList.add("第二条新闻");
		sList.add("第三条新闻");
		sList.add("第四条新闻");
		sList.add("第五条新闻");
		sList.add("第六条新闻");
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public static List<String> getList() {
		return sList;
	}

	/**
	 * AppWidget_Service是否已经开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWorked(Context context) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are scanned. If the service is not among them, this
		// returns false and onReceive starts it again.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService
					.get(i)
					.service
					.getClassName()
					.toString()
					.equals("com.raldevio.epz.service.EpzAppWidgetService")) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 *  检查网络状态
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network. Connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	private void refreshWidget(Context context,DbUtils db,int location) {
		try {
            // Deletes every row with the given billID, then reloads the list and redraws with
            // loading false. A DbException skips both the reload and the redraw.
            db.delete(WidgetContent.class, WhereBuilder.b("billID", "=", location));

			List<WidgetContent> list = db.findAll(WidgetContent.class);
			widgetContentListData.clear();
			widgetContentListData.addAll(list);
            ComponentName thisWidget = new ComponentName(context, EpzAppWidgetProvider.class);
            EpzAppWidgetProvider.this.updateAllWidget(context,
                    AppWidgetManager.getInstance(context),
                    AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget), false);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
