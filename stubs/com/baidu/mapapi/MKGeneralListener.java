/*
 * Stand-in for the Baidu map MKGeneralListener: told of network and key-permission errors of the
 * map manager. The stand-in map manager never reports one.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** 网络错误 */
	void onGetNetworkState(int iError);

	/** 授权 key 校验错误 */
	void onGetPermissionState(int iError);
}
