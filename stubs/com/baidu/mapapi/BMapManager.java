/*
 * Stand-in for the Baidu BMapManager (a map service): keeps the key it is given and whether the
 * map engine is started; needs no network and reports no errors to its listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private String key;
	private boolean started;

	/** context 只为与调用方式一致。 */
	public BMapManager(Context context) {
	}

	/** 以授权 key 初始化；本替身不校验 key，总是成功。 */
	public boolean init(String strKey, MKGeneralListener listener) {
		this.key = strKey;
		return true;
	}

	/** 启动地图引擎；未 init 时失败。 */
	public boolean start() {
		if (key == null) {
			return false;
		}
		started = true;
		return true;
	}
}
