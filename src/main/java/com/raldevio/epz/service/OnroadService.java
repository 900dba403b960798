package com.raldevio.epz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.bean.Update;
import com.raldevio.epz.common.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * A short-lived service. Each start checks whether the run interval has passed, optionally starts
 * a location fix, waits, reports, and then always stops itself.
 */
public class OnroadService extends Service {

    private AppContext appContext;
    private LocationClient mLocClient;
    // 只有在超过运行间隔后才进行更新
    private boolean mIsNeedDo;
    // 若定位由本service开启，该参数为true，service销毁时停止该定位
    private boolean mIsNeedStop;
    private PowerManager.WakeLock wakeLock;

    // 通知service挂起的操作并且执行相应操作。
    Runnable mTask = new Runnable() {
        public void run() {
            // 根据是否需要更新，设定等待时间。
            int runTime;
            // 15 s lets the location request started in onCreate deliver a fix before
            // updateService reads it. 1 s applies when there is nothing to do.
            if (mIsNeedDo) {
                runTime = 15;
            } else {
                runTime = 1;
            }

            long endTime = System.currentTimeMillis() + runTime * 1000;
            // 等待runTime秒
            while (System.currentTimeMillis() < endTime) {
                synchronized (mBinder) {
                    try {
                        long remaining = endTime - System.currentTimeMillis();
                        if (remaining > 0) {
                            mBinder.wait(remaining);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (mIsNeedDo) {
                // lastrun is recorded before the update, so a failed report still counts as a run.
                appContext.setProperty("service.lastrun",
                        StringUtils.dateToString(new Date()));
                updateService();
            }
            // stopSelf leads to onDestroy, which releases the wake lock and stops location if this
            // service started it.
            OnroadService.this.stopSelf();
        }
    };

    private final IBinder mBinder = new Binder( ){
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        try {
            Log.d("debug-service", "onCreate");
            appContext = (AppContext) getApplication();
            // The partial wake lock keeps the CPU running through the wait. It is held until
            // onDestroy.
            acquireWakeLock();
            checkNeedDo();
            mIsNeedStop = false;
            if (mIsNeedDo) {
                if (appContext.isNetworkConnected()) {
                    mLocClient = appContext.mLocationClient;
                    if (mLocClient != null && mLocClient.isStarted()) {
                        setLocationOption();
                        mLocClient.requestLocation();
                    } else {
                        setLocationOption();
                        mLocClient.start();
                        // Only a client started here is stopped in onDestroy. A client that was
                        // already running is left running.
                        mIsNeedStop = true;
                    }
                }
                Log.d("debug-service", "location started");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even after an exception above, so the worker always runs and stopSelf is always
        // called.
        Log.d("debug-service", "begin thread");
        Thread serviceWorker = new Thread(null, mTask, "OnroadService");// 建立新的线程执行本service
        serviceWorker.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsNeedStop) {
            mLocClient.stop();
        }
        releaseWakeLock();
    }

    private void checkNeedDo() {
        // Fallback intervals in minutes are 60 without a load and 30 with one.
        int noLoadElapsed = StringUtils.toInt(
                appContext.getProperty("service.elapsed.noload"), 60);
        int loadElapsed = StringUtils.toInt(
                appContext.getProperty("service.elapsed.load"), 30);
        Calendar calTemp = Calendar.getInstance();
        calTemp.set(2000, 0, 1);
        Date lastRunTime = calTemp.getTime();
        if (appContext.getProperty("service.lastrun") != null) {
            lastRunTime = StringUtils.toDate(appContext
                    .getProperty("service.lastrun"));
        }
        Log.d("debug-service",
                "lastRunTime2:" + StringUtils.dateToString(lastRunTime));
        String hasLoad = appContext.getProperty("service.hasload");
        // Only "true", in any case, selects the loaded interval. Null or anything else uses the
        // no-load interval.
        if ("true".equalsIgnoreCase(hasLoad)) {
            mIsNeedDo = compareRunTime(lastRunTime, loadElapsed);
        } else {
            mIsNeedDo = compareRunTime(lastRunTime, noLoadElapsed);
        }
        Log.d("debug-service", String.valueOf(mIsNeedDo));

    }

    // 时间和现在时间比较，超过timeElapsed分钟，则认为需要运行
    @SuppressWarnings("deprecation")
    private boolean compareRunTime(Date lastRun, int timeElapsed) {
        // 判断是否超过timeElapsed分钟
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastRun);
        cal.add(Calendar.MINUTE, timeElapsed);
        return cal.getTime().compareTo(new Date()) == -1;
    }

    private void updateService() {
        try {
            Log.d("debug-service", "begin update service");
            String lastLat = appContext.getProperty("service.lastlat");
            String lastLng = appContext.getProperty("service.lastlng");
            String account = appContext.getProperty("user.account");
            String currentLat = appContext.getLatitude();
            String currentLng = appContext.getLongitude();
            String address = appContext.getAddrStr();
            // Fallback threshold is 5.0 metres. A report is sent only when the current point is
            // farther than this from the last reported point.
            double distance = StringUtils.toDouble(appContext.getProperty("service.distance"), 5.0);
            if (account == null) {
                Log.d("debug-service", "no account info");
            } else {
                Log.d("debug-service", "lastLat:" + lastLat);
                Log.d("debug-service", "lastLng:" + lastLng);
                Log.d("debug-service", "currentLat:" + currentLat);
                Log.d("debug-service", "currentLng:" + currentLng);
                Log.d("debug-service", "distance:" + String.valueOf(distance));

                if (distance < gps2m(StringUtils.toDouble(lastLat, 0),
                        StringUtils.toDouble(lastLng, 0),
                        StringUtils.toDouble(currentLat, 0),
                        StringUtils.toDouble(currentLng, 0))) {
                    Log.d("debug-service", "before call service");
                    // updateInfo must not be null. The last point moves only when a report is
                    // sent, so distance is measured from the last reported position, not from the
                    // last fix.
                    final Update updateInfo = appContext.updateLocationByService(currentLat, currentLng, address, account);
                    Log.d("debug-service", "after call service");
                    Log.d("debug-service", String.valueOf(updateInfo.isHasLoad()));
                    appContext.setProperties(new Properties(){
                        {
                            // Properties rejects null values, so every value here must be non-null
                            // or the anonymous initializer throws.
                            setProperty("service.elapsed.noload", updateInfo.getNoLoadElapsed());
                            setProperty("service.elapsed.load", updateInfo.getLoadElapsed());
                            setProperty("service.hasload", String.valueOf(updateInfo.isHasLoad()));
                            setProperty("service.lastlat", currentLat);
                            setProperty("service.lastlng", currentLng);
                            setProperty("service.distance", String.valueOf(updateInfo.getDistanceToUpdate()));
                        }
                    });
                }
                Log.d("debug-service", "end update service");

            }
        } catch (AppException e) {
            e.printStackTrace();
        }

    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            Log.d("debug", "Acquiring wake lock");
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                    .getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    // 设置相关参数
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 定位结果：百度坐标
        option.setAddrType("all"); // 定位结果：获取详细返回信息
        mLocClient.setLocOption(option);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the plain Binder, which defines no transactions of its own.
        return mBinder;
    }
    /**
     * Equatorial radius of the WGS-84 ellipsoid, in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Haversine great-circle distance in metres on a sphere of EARTH_RADIUS. Example: a latitude
     * difference of 0.001 degrees gives about 111.32 m.
     */
    public double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 *
                Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                        Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        // Rounds to 4 decimal places, so 123.456789 becomes 123.4568.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

}
