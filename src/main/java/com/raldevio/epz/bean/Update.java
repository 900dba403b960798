/*
 * Holds the description of an available app update read from a JSON reply. parse reads the fields
 * in two groups, and each group has its own catch. A missing or malformed key stops only the rest
 * of its own group and never fails the call. Only input that is not a JSON object makes parse
 * throw.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序更新
 * 
 */
public class Update implements Serializable {

	private int versionCode;// 更新版本的编号
	private String versionName;// 更新版本的名称
	private String updateLog;// 更新日志
	private String downloadUrl;// 更新路径
	/**
	 * Filled from the "hasLoad" text and left false when that text is absent.
	 */
	private boolean hasLoad;// 是否已加载
	private String loadElapsed;// 加载耗时
	private String noLoadElapsed;// 未加载耗时
	private double distanceToUpdate;

	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "epz";

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public boolean isHasLoad() {
		return hasLoad;
	}

	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}

	public String getLoadElapsed() {
		return loadElapsed;
	}

	public void setLoadElapsed(String loadElapsed) {
		this.loadElapsed = loadElapsed;
	}

	public String getNoLoadElapsed() {
		return noLoadElapsed;
	}

	public void setNoLoadElapsed(String noLoadElapsed) {
		this.noLoadElapsed = noLoadElapsed;
	}

	public double getDistanceToUpdate() {
		return distanceToUpdate;
	}

	public void setDistanceToUpdate(double distanceToUpdate) {
		this.distanceToUpdate = distanceToUpdate;
	}

	public static Update parse(String inputString) throws IOException, AppException, JSONException {
		// Built outside both try blocks, so malformed JSON still reaches the caller as a
		// JSONException.
		JSONObject jsonObjectUpdate = new JSONObject(inputString);
		Update update = new Update();
		// Steps run in order, so if "versionName" is missing, versionCode is already set while
		// downloadUrl and updateLog stay null.
		try {
			update.setVersionCode(StringUtils.toInt(jsonObjectUpdate.getString("versionCode"), 0));
			update.setVersionName(jsonObjectUpdate.getString("versionName"));
			update.setDownloadUrl(jsonObjectUpdate.getString("downloadUrl"));
			update.setUpdateLog(jsonObjectUpdate.getString("updateLog"));
		} catch (Exception ex) {
		}
		// Runs even when the first group failed. If "distanceToUpdate" fails, the two elapsed
		// strings and hasLoad keep their defaults.
		try {
			update.setDistanceToUpdate(StringUtils.toDouble(jsonObjectUpdate.getString("distanceToUpdate")));
			update.setLoadElapsed(jsonObjectUpdate.getString("loadElapsed"));
			update.setNoLoadElapsed(jsonObjectUpdate.getString("noLoadElapsed"));
			// parseBoolean gives true only for "true" in any letter case, so "yes" or "1" give
			// false.
			update.setHasLoad(Boolean.parseBoolean(jsonObjectUpdate.getString("hasLoad")));
		} catch (Exception ex) {
		}
		return update;
	}

}
