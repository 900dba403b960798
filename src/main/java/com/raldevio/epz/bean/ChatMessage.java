/*
 * Holds one chat message and parses a "chatlist" response into a plain List of messages. parse
 * creates one ChatMessage per array element, in order, and writes its private fields directly. It
 * also requires a "pageSize" key at the top level and a numeric "pageSize" inside every element.
 * All other values are kept as raw strings, with no conversion of flags, times or counts.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends Entity {

	private static final long serialVersionUID = 1L;

	private String cid; // 聊天信息ID
	private String content; // 聊天信息
	/**
	 * Keeps the raw "is_read" string; it is not converted to a boolean.
	 */
	private String isRead; // 是否已读
	private String sendTime; // 发送时间
	private String appKey; // 应用KEY
	private String receiverId; // 接收者ID
	private String receiverName; // 接收者名字
	private String senderId; // 发送者ID
	private String senderName; // 发送者名字
	/**
	 * Keeps the raw "unreadcount" string; it is not converted to a number.
	 */
	private String unreadCount; // 未读消息数量
	private String imageUrl; // 头像地址
	/**
	 * parse sets this for each message from the element's own "pageSize", not from the top-level
	 * value.
	 */
	private int pageSize; // 条数
	private int chatlistCount; // 列表长度
	private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();

	public List<ChatMessage> getChatMessageList() {
		return chatMessageList;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getChatlistCount() {
		return chatlistCount;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	/**
	 * Returns a bare List, so no top-level page size or count reaches the caller. Throws
	 * JSONException if "chatlist" or the top-level "pageSize" is missing, or if any element lacks
	 * a key read below.
	 */
	public static List<ChatMessage> parse(String inputString)
			throws IOException, AppException, JSONException {
		List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("chatlist");
		Object obj = jsonObject.get("pageSize");
		JSONObject jsonObjectChatMessage;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObjectChatMessage = (JSONObject) jsonArray.opt(i);
			ChatMessage chatMessage = new ChatMessage();
			// The private fields are assigned directly, which works because parse is declared
			// inside ChatMessage.
			chatMessage.cid = jsonObjectChatMessage.getString("id");
			chatMessage.content = jsonObjectChatMessage.getString("content");
			// A few keys are snake_case (is_read, send_time, app_key) and one is all lowercase
			// (unreadcount), while the rest are camelCase; each must match the response exactly.
			chatMessage.isRead = jsonObjectChatMessage.getString("is_read");
			chatMessage.sendTime = jsonObjectChatMessage.getString("send_time");
			chatMessage.appKey = jsonObjectChatMessage.getString("app_key");
			chatMessage.receiverId = jsonObjectChatMessage.getString("receiverId");
			chatMessage.receiverName = jsonObjectChatMessage.getString("receiverName");
			chatMessage.senderId = jsonObjectChatMessage.getString("senderId");
			chatMessage.senderName = jsonObjectChatMessage.getString("senderName");
			chatMessage.unreadCount = jsonObjectChatMessage.getString("unreadcount");
			chatMessage.imageUrl = jsonObjectChatMessage.getString("imageUrl");
			// getInt accepts a JSON number or a numeric string such as "20" and throws
			// JSONException otherwise, so every element must carry a usable pageSize.
			chatMessage.pageSize = jsonObjectChatMessage.getInt("pageSize");
			chatMessageList.add(chatMessage);
		}
		return chatMessageList;
	}
}
