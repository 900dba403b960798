/*
 * Holds the chat identity of one user: numeric uid, app id and key, token, display name, user id
 * and secret key. It is built from a JSON object the caller has already extracted, such as the
 * nested chatUserSelf and chatUserOther objects read by ChatMessageList.parse_detail.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser extends Entity {
	/**
	 * Set from the "uid" string with Integer.parseInt, so non-numeric text or a value outside int
	 * range throws NumberFormatException.
	 */
	private int uid;
	private String appId;
	private String chatToken;
	private String uname;
	private String appKey;
	private String userId;
	private String secretKey;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChatToken() {
		return chatToken;
	}

	public void setChatToken(String chatToken) {
		this.chatToken = chatToken;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	/**
	 * Takes an already parsed JSONObject, not text. Each of the seven keys must be present, or
	 * getString throws JSONException. A null argument fails with NullPointerException on the first
	 * lookup.
	 */
	public static ChatUser parse(JSONObject jsonObjectUser) throws IOException,
			AppException, JSONException {
		ChatUser user = new ChatUser();
		user.setUid(Integer.parseInt(jsonObjectUser.getString("uid")));
		user.setAppId(jsonObjectUser.getString("appId"));
		user.setChatToken(jsonObjectUser.getString("chatToken"));
		user.setUname(jsonObjectUser.getString("uname"));
		user.setAppKey(jsonObjectUser.getString("appKey"));
		user.setUserId(jsonObjectUser.getString("userId"));
		user.setSecretKey(jsonObjectUser.getString("secretKey"));
		return user;
	}	

}
