package com.raldevio.epz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * On each broadcast with a network up, starts a worker that waits 15 s, checks the network again,
 * then refreshes the location and reports it.
 */
public class OnroadReceiver extends BroadcastReceiver {
    private AppContext appContext;
    private LocationClient mLocClient;

    Runnable mTask = new Runnable() {
        public void run() {
            // The deadline is 15 000 ms from now. Interrupts are swallowed and the loop resumes
            // until the deadline.
            long endTime = System.currentTimeMillis() + 15 * 1000;
            // 等待15秒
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
            if (appContext.isNetworkConnected()) {
                updateService();
            }
        }
    };

    private final IBinder mBinder = new Binder( ){
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        SimpleDateFormat tempDate = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");
        tempDate.format(new Date());
        // Set on every broadcast. The worker thread reads this field after its wait.
        appContext = (AppContext) context.getApplicationContext();
        if (appContext.isNetworkConnected()) {
            // The wait and the network call run off onReceive, which runs on the main thread.
            Thread worker = new Thread(null, mTask, "OnroadReceiver");// 建立新的线程执行本任务
            worker.start();
        }

    }

    // 设置相关参数
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 定位结果：百度坐标
        option.setAddrType("all"); // 定位结果：获取详细返回信息
        mLocClient.setLocOption(option);
    }

    private void updateService() {
        mLocClient = appContext.mLocationClient;
        if (mLocClient != null && mLocClient.isStarted()) {
            setLocationOption();
            mLocClient.requestLocation();
        } else {
            setLocationOption();
            mLocClient.start();
        }
        // Reports whatever position AppContext holds right now. It does not wait for the location
        // just requested.
        try {
            String account = appContext.getProperty("user.account");
            // Nothing is sent without a stored account, and an AppException is ignored.
            if (account != null) {
                String currentLat = appContext.getLatitude();
                String currentLng = appContext.getLongitude();
                String address = appContext.getAddrStr();
                appContext.updateLocationByService(currentLat,
                        currentLng, address, account);
            }
        } catch (AppException e) {
        }
    }
}
