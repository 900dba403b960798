/*
 * Stand-in for the JPush JPushInterface (a push service). Its ACTION_ and EXTRA_ constants are the
 * strings the app's push receiver filters on, so a push is delivered by broadcasting an intent
 * with such an action and extras. The settings the app makes (alias, tags, silence time, number
 * of notifications kept) are kept in static fields and can be read back.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	/** 注册成功，带 EXTRA_REGISTRATION_ID */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	/** 注销，带 EXTRA_REGISTRATION_ID */
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	/** 自定义消息，带 EXTRA_MESSAGE */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** 收到通知，带 EXTRA_NOTIFICATION_ID（int）与 EXTRA_EXTRA（JSON 文本） */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** 用户点开通知，带 EXTRA_EXTRA（JSON 文本） */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean inited;
	private static int latestNotificationNumber = 5;
	private static int[] silenceTime;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	private JPushInterface() {
	}

	public static synchronized void init(Context context) {
		inited = true;
	}

	/** 通知栏最多保留的通知条数。 */
	public static synchronized void setLatestNotifactionNumber(Context context, int maxNum) {
		latestNotificationNumber = maxNum;
	}

	/** 免打扰时段，从 startHour:startMinute 到 endHour:endMinute。 */
	public static synchronized void setSilenceTime(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
		silenceTime = new int[] { startHour, startMinute, endHour, endMinute };
	}

	/** 设置别名与标签；为 null 的一项保持原值，空串或空集合清除该项。 */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			JPushInterface.alias = alias.length() == 0 ? null : alias;
		}
		if (tags != null) {
			JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
		}
	}

	/** 从通知栏移除该 id 的通知。 */
	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}

	public static synchronized boolean isInited() {
		return inited;
	}

	public static synchronized int getLatestNotificationNumber() {
		return latestNotificationNumber;
	}

	/** {startHour, startMinute, endHour, endMinute}；未设置时为 null。 */
	public static synchronized int[] getSilenceTime() {
		return silenceTime == null ? null : silenceTime.clone();
	}

	/** 当前别名，未设置时为 null。 */
	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Set<String> getTags() {
		return tags;
	}
}
