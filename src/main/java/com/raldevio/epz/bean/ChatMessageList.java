/*
 * Parses chat-list responses into a ChatMessageList that keeps the page size, a message count and
 * the messages in array order. parse reads the "chatlist" array together with its header values.
 * parse_detail does the same, then uses ChatUser.parse on two nested user objects to get both
 * sides of a conversation. setChatMessageList replaces the list and recomputes the count from its
 * size, whereas both parsers take the count from the response.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageList extends Entity {
	public final static int CATALOG_ALL = 1;
	public final static int CATALOG_INTEGRATION = 2;
	public final static int CATALOG_SOFTWARE = 3;
	public final static int CATALOG_AROUND = 2;
	public final static int CATALOG_RECOMMEND = 3;

	private int catalog;
	private int pageSize;
	/**
	 * After parsing this holds the response's "chatlistCount", which need not equal the list size;
	 * setChatMessageList instead sets it to the list size.
	 */
	private int chatMessageCount;
	private ChatUser chatUserSelf;
	private ChatUser chatUserOther;
	private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getChatMessageCount() {
		return chatMessageCount;
	}

	public List<ChatMessage> getChatMessagelist() {
		return chatMessageList;
	}

	public void setChatMessageList(List<ChatMessage> chatMessageList) {
		this.chatMessageList = chatMessageList;
		// Keeps the count in step with the new list: a list of 3 messages gives 3, and null gives
		// 0 instead of throwing.
		chatMessageCount = chatMessageList == null ? 0 : chatMessageList.size();
	}

	public ChatUser getChatUserSelf() {
		return chatUserSelf;
	}

	public ChatUser getChatUserOther() {
		return chatUserOther;
	}

	/**
	 * Throws JSONException if the text lacks "chatlist", "pageSize" or "chatlistCount", or if any
	 * element lacks one of the eleven keys read below. The two ChatUser fields stay null after
	 * this parser.
	 */
	public static ChatMessageList parse(String inputString) throws IOException,
			AppException, JSONException {
		ChatMessageList chatMessageList = new ChatMessageList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("chatlist");
		// Both header values go through StringUtils.toInt with fallback argument 0, but getString
		// still requires each key to be present.
		chatMessageList.pageSize = StringUtils.toInt(
				jsonObject.getString("pageSize"), 0);
		chatMessageList.chatMessageCount = StringUtils.toInt(
				jsonObject.getString("chatlistCount"), 0);
		JSONObject jsonObjectChatMessage;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObjectChatMessage = (JSONObject) jsonArray.opt(i);
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setCid(jsonObjectChatMessage.getString("id"));
			chatMessage.setContent(jsonObjectChatMessage.getString("content"));
			chatMessage.setIsRead(jsonObjectChatMessage.getString("is_read"));
			chatMessage.setSendTime(jsonObjectChatMessage.getString("send_time"));
			chatMessage.setAppKey(jsonObjectChatMessage.getString("app_key"));
			chatMessage.setReceiverId(jsonObjectChatMessage.getString("receiverId"));
			chatMessage.setReceiverName(jsonObjectChatMessage.getString("receiverName"));
			chatMessage.setSenderId(jsonObjectChatMessage.getString("senderId"));
			chatMessage.setSenderName(jsonObjectChatMessage.getString("senderName"));
			chatMessage.setUnreadCount(jsonObjectChatMessage.getString("unreadcount"));
			chatMessage.setImageUrl(jsonObjectChatMessage.getString("imageUrl"));
			// Adds through the getter, so messages go into the list created at construction. The
			// count read above is not changed by these adds.
			chatMessageList.getChatMessagelist().add(chatMessage);
		}
		return chatMessageList;
	}
	
	
	/**
	 * Runs the same steps as parse, then reads the "chatUserSelf" and "chatUserOther" objects.
	 */
	public static ChatMessageList parse_detail(String inputString) throws IOException,
			AppException, JSONException {
		ChatMessageList chatMessageList = new ChatMessageList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("chatlist");
		chatMessageList.pageSize = StringUtils.toInt(
				jsonObject.getString("pageSize"), 0);
		chatMessageList.chatMessageCount = StringUtils.toInt(
				jsonObject.getString("chatlistCount"), 0);
		JSONObject jsonObjectChatMessage;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObjectChatMessage = (JSONObject) jsonArray.opt(i);
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setCid(jsonObjectChatMessage.getString("id"));
			chatMessage.setContent(jsonObjectChatMessage.getString("content"));
			chatMessage.setIsRead(jsonObjectChatMessage.getString("is_read"));
			chatMessage.setSendTime(jsonObjectChatMessage.getString("send_time"));
			chatMessage.setAppKey(jsonObjectChatMessage.getString("app_key"));
			chatMessage.setReceiverId(jsonObjectChatMessage.getString("receiverId"));
			chatMessage.setReceiverName(jsonObjectChatMessage.getString("receiverName"));
			chatMessage.setSenderId(jsonObjectChatMessage.getString("senderId"));
			chatMessage.setSenderName(jsonObjectChatMessage.getString("senderName"));
			chatMessage.setUnreadCount(jsonObjectChatMessage.getString("unreadcount"));
			chatMessage.setImageUrl(jsonObjectChatMessage.getString("imageUrl"));
			chatMessageList.getChatMessagelist().add(chatMessage);
		}
		// The two users are read after the loop, so if either object is missing the parse fails
		// only after all messages are built, and nothing is returned. ChatUser.parse can also
		// throw NumberFormatException from uid, and that exception leaves this method too.
		chatMessageList.chatUserSelf = ChatUser.parse(jsonObject.getJSONObject("chatUserSelf"));
		chatMessageList.chatUserOther = ChatUser.parse(jsonObject.getJSONObject("chatUserOther"));
		return chatMessageList;
	}

}
