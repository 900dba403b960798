package com.raldevio.epz.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.WidgetContent;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.ui.EpzAppWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves the rows of the home-screen collection widget through ListRemoteViewsFactory. It also
 * holds a delayed refresh-broadcast task and wake-lock helpers.
 */
public class EpzAppWidgetService extends RemoteViewsService {

    private static String TAG = "EpzAppWidgetService";
    private Context context;
    private AppContext appContext;
    private PowerManager.WakeLock wakeLock;
    private boolean mIsNeedDo = true;
    private boolean mIsFirstDo = true;

    private static final int UPDATE_TIME = 60;

    public List<WidgetContent> getWidgetContentListData() {
        return widgetContentListData;
    }

    private List<WidgetContent> widgetContentListData = new ArrayList<WidgetContent>();

    /**
     * Acts as the monitor the wait loop in mTask blocks on. A notify on it only wakes the waiter
     * early; the loop checks the clock again and keeps waiting until the deadline.
     */
    private final IBinder mBinder = new Binder( ){
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    // 通知service挂起的操作并且执行相应操作。
    Runnable mTask = new Runnable() {
        public void run() {

            // The deadline is fixed once, here: UPDATE_TIME 60 gives 60 000 ms from this moment.
            long endTime = System.currentTimeMillis() + UPDATE_TIME * 1000;
            // 等待UPDATE_TIME秒
            while (System.currentTimeMillis() < endTime) {
                synchronized (mBinder) {
                    try {
                        // wait releases the mBinder monitor while sleeping. The timeout is
                        // recomputed each pass, so an early wakeup or a caught interrupt just
                        // waits out the rest.
                        long remaining = endTime - System.currentTimeMillis();
                        if (remaining > 0) {
                            mBinder.wait(remaining);
                        }
                        Log.d(TAG, "wait" + (endTime - System.currentTimeMillis()));
                    } catch (Exception e) {
                        Log.d(TAG, "wait" +e.getMessage());
                    }
                }
            }
            Log.d(TAG, "wait外面");
            // The refresh broadcast goes out only when a network is up. The lastrun timestamp
            // below is written either way.
            if (appContext.isNetworkConnected()) {
                Intent intent = new Intent("com.raldevio.epz.BT_REFRESH_ACTION");
                context.sendBroadcast(intent);
            }
            // Written with StringUtils.dateToString; checkNeedDo reads it back with
            // StringUtils.toDate, so both sides must use the same format.
            appContext.setProperty("EpzAppWidgetService.lastrun", StringUtils.dateToString(new Date()));
        }
    };

    @Override
    public void onCreate() {

        // The cast requires the application class to be AppContext; otherwise a ClassCastException
        // is thrown here.
        context = getApplicationContext();
        appContext = (AppContext) getApplication();
        Log.d(TAG, TAG+"onCreate");

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public android.os.IBinder onBind(Intent intent) {

        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this.getApplicationContext(),
                intent);
    }

    // 检查当前时间是否是允许操作的时间段。
    private void checkNeedDo() {

        // When nothing is stored, the fallback last run is 1 January 2000 (month 0 is January; the
        // time of day stays as now), so the elapsed check passes.
        Calendar calTemp = Calendar.getInstance();
        calTemp.set(2000, 0, 1);
        Date lastRunTime = calTemp.getTime();

        // The stored value must parse with StringUtils.toDate. The result is compared against a 10
        // * 60 = 600 minute interval.
        if (appContext.getProperty("EpzAppWidgetService.lastrun") != null) {
            lastRunTime = StringUtils.toDate(appContext.getProperty("EpzAppWidgetService.lastrun"));
        }

        // 判断上次运行是否超过600分钟
        mIsNeedDo = compareRunTime(lastRunTime, 10 * 60);

    }


    // 时间和现在时间比较，超过timeElapsed分钟，则认为需要运行
    @SuppressWarnings("deprecation")
    private boolean compareRunTime(Date lastRun, int timeElapsed) {
        // 判断是否超过timeElapsed分钟
        Calendar cal = Calendar.getInstance();
        // Adds timeElapsed minutes to lastRun. The result is true only when that sum is strictly
        // before now; an equal instant gives false. Example: last run 08:00 with 600 minutes is
        // true only after 18:00.
        cal.setTime(lastRun);
        cal.add(Calendar.MINUTE, timeElapsed);
        return cal.getTime().compareTo(new Date()) == -1;
    }

    /**
     * this is an adapter between the widget list view and the widget contents
     * 
     */
    class ListRemoteViewsFactory implements
            RemoteViewsService.RemoteViewsFactory {

        private final Context mContext;
        private final List<WidgetContent> widgetContentList;

        public ListRemoteViewsFactory(Context mContext, Intent intent) {
            this.mContext = mContext;
            // This list object is shared, not filled here. onDestroy clears it, which also empties
            // the provider's data if the provider returns its own list.
            widgetContentList = EpzAppWidgetProvider.getWidgetContentListData();
            // A second Looper.prepare on the same thread throws, so it runs only when this thread
            // has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        @Override
        public void onCreate() {
            // no-op
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
            widgetContentList.clear();
        }

        @Override
        public int getCount() {
            return widgetContentList.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {

            // we construct a remote views item based on our widget item xml
            // file, and set the
            // text based on the position.
            RemoteViews rv = null;
            // An out-of-range position returns null instead of throwing.
            if ((position < 0) || (position >= widgetContentList.size())) {
                return rv;
            }
            WidgetContent widgetContent = widgetContentList.get(position);
            String title = widgetContent.getTitle();
            String content = widgetContent.getContent();
            // type must not be null, because equals is called on it. "1", "2" and "3" pick the
            // icon and buttons. Any other value keeps the layout's defaults.
            String type = widgetContent.getType();
            // Stays empty unless the type is "3", so the title then ends with a trailing space.
            String date = "";
            // Must not be null, because equals("") is called on it below.
            String contentSupplement = widgetContent.getContentSupplement();

            rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_main_listitem);
            // 根据消息/任务的不同类型，显示不同内容
            if (type.equals("1")) {
                rv.setImageViewResource(R.id.widget_main_listitem_imageview, R.drawable.widget_notice);
                rv.setViewVisibility(R.id.widget_main_listitem_button_accept, View.GONE);
                rv.setViewVisibility(R.id.widget_main_listitem_button_reject, View.GONE);
            }

            else if (type.equals("2")) {
                rv.setImageViewResource(R.id.widget_main_listitem_imageview, R.drawable.widget_location);
                // 点击事件区分接收和拒绝
                Intent acceptIntent = new Intent();
                acceptIntent.putExtra("com.raldevio.epz.COLLECTION_VIEW_EXTRA", position);
                acceptIntent.putExtra("billID", widgetContent.getBillID());
                acceptIntent.putExtra("buttonName", "accept");
                rv.setOnClickFillInIntent(R.id.widget_main_listitem_button_accept, acceptIntent);

                Intent rejectIntent = new Intent();
                rejectIntent.putExtra("com.raldevio.epz.COLLECTION_VIEW_EXTRA", position);
                rejectIntent.putExtra("billID", widgetContent.getBillID());
                rejectIntent.putExtra("billType", widgetContent.getType());
                rejectIntent.putExtra("buttonName", "reject");
                rv.setOnClickFillInIntent(R.id.widget_main_listitem_button_reject, rejectIntent);

                rv.setViewVisibility(R.id.widget_main_listitem_button_accept, View.VISIBLE);
                rv.setViewVisibility(R.id.widget_main_listitem_button_reject, View.VISIBLE);
            }
            else if (type.equals("3")) {
                rv.setImageViewResource(R.id.widget_main_listitem_imageview, R.drawable.widget_bill);

                rv.setViewVisibility(R.id.widget_main_listitem_button_accept, View.GONE);
                rv.setViewVisibility(R.id.widget_main_listitem_button_reject, View.GONE);

                date = widgetContent.getDate();
            }

            // Every row, whatever its type, gets a whole-row click carrying the same position and
            // bill id.
            Intent itemIntent = new Intent();
            itemIntent.putExtra("com.raldevio.epz.COLLECTION_VIEW_EXTRA", position);
            itemIntent.putExtra("billID", widgetContent.getBillID());
            itemIntent.putExtra("billType", widgetContent.getType());
            itemIntent.putExtra("buttonName", "item");

            rv.setOnClickFillInIntent(R.id.widget_main_itemLayout, itemIntent);

            // 第一行的文字总和，根据是否有补充内容进行不同的显示
            if (contentSupplement.equals("")) {
                // Example: title "A", content "B", date "" gives "A B ".
                title =  title + " " + content + " " + date;
            } else {
                title =  title + " " + content + " " + contentSupplement + " " + date;
            }

            rv.setTextViewText(R.id.widget_main_listitem_textview_title, title);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // All rows use the single widget_main_listitem layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so reordering the list changes which item an id refers to.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    private void acquireWakeLock()
    {
        // Acquires only once. Repeated calls keep the single lock until releaseWakeLock clears it.
        if (null == wakeLock )
        {
            Log.d("debug", "Acquiring wake lock");
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock()
    {
        // Cleared after release so that a later acquire creates a fresh lock.
        if (null != wakeLock && wakeLock.isHeld())
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
