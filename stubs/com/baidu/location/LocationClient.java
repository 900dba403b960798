/*
 * Stand-in for the Baidu LocationClient (a device service): start() and requestLocation() deliver
 * a fix to the registered listeners at once, on the calling thread. The fix is read from system
 * properties, each with a default:
 *   epz.location.latitude  (31.230416)     epz.location.longitude (121.473701)
 *   epz.location.addr      (上海市黄浦区人民大道200号)
 *   epz.location.province  (上海市)          epz.location.city      (上海市)
 *   epz.location.district  (黄浦区)          epz.location.street    (人民大道)
 *   epz.location.loctype   (161, a network fix)
 * The address fields are filled only when the option's address type is "all".
 */
package com.baidu.location;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** context 只为与调用方式一致；定位结果不依赖设备。 */
	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized LocationClientOption getLocOption() {
		return option;
	}

	/** 启动定位并立即送出一次定位结果；已启动时不做任何事。 */
	public void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		deliver();
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * 请求一次定位，结果送给监听者。
	 * @return 0 已送出；1 定位未启动，没有结果
	 */
	public int requestLocation() {
		if (!isStarted()) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		BDLocation location = currentFix();
		List<BDLocationListener> targets;
		synchronized (this) {
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : targets) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation currentFix() {
		boolean withAddr = "all".equals(getLocOption().getAddrType());
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		return new BDLocation(
				Integer.parseInt(System.getProperty("epz.location.loctype", "161")),
				Double.parseDouble(System.getProperty("epz.location.latitude", "31.230416")),
				Double.parseDouble(System.getProperty("epz.location.longitude", "121.473701")),
				time,
				withAddr ? System.getProperty("epz.location.addr", "上海市黄浦区人民大道200号") : null,
				withAddr ? System.getProperty("epz.location.province", "上海市") : null,
				withAddr ? System.getProperty("epz.location.city", "上海市") : null,
				withAddr ? System.getProperty("epz.location.district", "黄浦区") : null,
				withAddr ? System.getProperty("epz.location.street", "人民大道") : null);
	}
}
