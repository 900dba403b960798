/*
 * Receives push broadcasts from the JPush library and acts on them by intent action. Registration
 * events and custom messages are only logged. A received notification goes to
 * processCustomMessage, which rebroadcasts chat and location-request payloads inside the app. For
 * an opened notification, the push_type in the extra JSON picks the activity to start. Malformed
 * JSON is logged and otherwise ignored.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器，处理推送过来的消息与通知
 */
@SuppressLint("NewApi")
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private NotificationManager nm;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();
		// printBundle reads every extra, so it runs for each broadcast, including unhandled
		// actions.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			
		} else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			 
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			
			// The notification id is an int extra; it is forwarded inside chat payloads.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
			processCustomMessage(context, bundle, notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A notification opened without the extra JSON does nothing beyond logging, and an
			// unknown push_type starts no activity.
			if(extras!=null){
				try {
					JSONObject jsonObject = new JSONObject(extras);
					String type = jsonObject.getString("push_type");
					if(type.equalsIgnoreCase("bbs")){
						// 论坛消息
						int threadId = Integer.parseInt(jsonObject.getString("thread_id"));
						// thread_id arrives as a JSON string and is parsed to an int before being
						// passed as the thread_id extra.
						Intent i = new Intent(context, ForumThreadDetail.class);
						// Starting an activity from a receiver's context requires
						// FLAG_ACTIVITY_NEW_TASK, which every branch here sets.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("isBackHome", true);
						i.putExtra("thread_id", threadId);//传入论坛id
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("goods")){
						// 货源消息
						Intent i = new Intent(context, GoodsPush.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("trucks")){
						// 车源消息
						Intent i = new Intent(context, DriverPush.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("chat")){
						 //聊天消息
						Intent i = new Intent(context, ChatDetail.class);
						// A missing anotherId, anotherName or compareId key throws JSONException,
						// caught below, so no activity starts.
						String anotherId = jsonObject.getString("anotherId");
						String anotherName = jsonObject.getString("anotherName");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("isBackHome", true);
						i.putExtra("anotherId", anotherId);
						i.putExtra("anotherName", anotherName);
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("compare")){
						 //询价消息
						Intent i = new Intent(context, Enquiry.class);
						String compareId = jsonObject.getString("compareId");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("compareId", compareId);
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("locationRequest")){
						 //实时位置请求消息
						Intent i = new Intent(context, LocationRequest.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(type.equalsIgnoreCase("replyLocationRequest")){
						 //实时位置回复
						Intent i = new Intent(context, OwnerTruckPush.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}}  else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int and so is read with getInt. Other extras are
			// read as strings, which gives null for any that are not strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Called only for received notifications, so these broadcasts fire when the notification
	 * arrives, not when it is tapped.
	 */
	private void processCustomMessage(Context context, Bundle bundle, int notificationId) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			if(extras!=null){
				JSONObject jsonObject;
					jsonObject = new JSONObject(extras);
					String type = jsonObject.getString("push_type");
				if(type.equalsIgnoreCase("chat")){
					 //聊天消息
					Intent i = new Intent("com.raldevio.epz.NOTIFICATION_RECEIVED");
					String anotherId = jsonObject.getString("anotherId");
					String anotherName = jsonObject.getString("anotherName");
					String msgContent = jsonObject.getString("msgContent");
					String sendTime = jsonObject.getString("sendTime");
					JSONObject all = new JSONObject();
					try {
						all.put("anotherId", anotherId);
						all.put("anotherName", anotherName);
						all.put("msgContent", msgContent);
						all.put("sendTime", sendTime);
						all.put("notificationId", notificationId);
					} catch (JSONException e) {
					}
				    // setPackage limits delivery to this app's own receivers.
				    i.putExtra("all", all.toString());
					i.setPackage(context.getPackageName());
					context.sendBroadcast(i);
				}else if(type.equalsIgnoreCase("locationRequest")){
					// 实时位置请求消息
					Intent serviceIntent = new Intent(
							"com.raldevio.epz.BT_REFRESH_ACTION");
					// The location-request broadcast carries no extras.
					context.sendBroadcast(serviceIntent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
