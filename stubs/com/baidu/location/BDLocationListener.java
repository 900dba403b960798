/*
 * Stand-in for the Baidu location listener: receives each fix that LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** 收到一次定位结果。 */
	void onReceiveLocation(BDLocation location);
}
