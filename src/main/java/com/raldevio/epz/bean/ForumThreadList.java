/*
 * Holds a page of forum threads and the paging values sent with them, built by one of two static
 * parsers. parse reads a thread listing from "forumthreadList" plus top-level catalog, pageSize
 * and forumthreadCount, and decodes only the subject. parse_detail reads "forumThreadDetailList",
 * decodes both subject and content, runs content through StringUtils.UbbDecode, and leaves
 * catalog, pageSize and forumThreadCount at 0. Each parser returns a new instance whose list it
 * fills through getForumThreadList.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ForumThreadList extends Entity {
	
	public final static int CATALOG_ALL = 1;
	public final static int CATALOG_PRIVATE = 2;
	public final static int CATALOG_PUBLIC = 3;

	/**
	 * catalog, pageSize and forumThreadCount have no setters; only parse assigns them.
	 */
	private int catalog;
	private int pageSize;
	private int forumThreadCount;

	private List<ForumThread> forumThreadList = new ArrayList<ForumThread>();
	
	public int getCatalog() {
		return catalog;
	}


	public int getPageSize() {
		return pageSize;
	}


	public int getForumThreadCount() {
		return forumThreadCount;
	}


	public List<ForumThread> getForumThreadList() {
		return forumThreadList;
	}


	public static ForumThreadList parse(String inputString)throws IOException, AppException, JSONException {
		ForumThreadList forumThreadList = new ForumThreadList();
		JSONObject jsonObject = new JSONObject(inputString);
		// Key spelling matters: the array is "forumthreadList" and the count is
		// "forumthreadCount", both with a lower-case t, unlike the field names.
		JSONArray jsonArray = jsonObject.getJSONArray("forumthreadList");
		
		JSONObject jsonObjectForumThread;				
		ForumThread forumthread;
		
		// Top-level values are fetched with getString, so each of these three keys must be present
		// or JSONException is thrown; StringUtils.toInt does the conversion.
		forumThreadList.catalog = StringUtils.toInt(jsonObject.getString("catalog"), 0);
		forumThreadList.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		forumThreadList.forumThreadCount = StringUtils.toInt(jsonObject.getString("forumthreadCount"), 0);
		
		int size = jsonArray.length();
		
		for(int i=0; i<size; i++){
			jsonObjectForumThread = (JSONObject) jsonArray.opt(i);
			forumthread = new ForumThread();
			forumthread.setTid(jsonObjectForumThread.getString("tid"));
			// Decoding runs before the &quot; replacement so an entity sent percent-encoded is
			// caught as well. Example: "Hi+%26quot%3Bx%26quot%3B" decodes to "Hi &quot;x&quot;"
			// and ends as Hi "x". "+" becomes a space, the platform default charset is used, other
			// HTML entities are left as they are, and a malformed % sequence throws
			// IllegalArgumentException.
			forumthread.setSubject(URLDecoder.decode(jsonObjectForumThread.getString("subject")).replaceAll("&quot;", "\""));
			forumthread.setViews(jsonObjectForumThread.getString("views"));
			forumthread.setReplies(jsonObjectForumThread.getString("replies"));
			// content is stored here as received, with no URL decoding, unlike in parse_detail.
			forumthread.setContent(jsonObjectForumThread.getString("content"));
			forumthread.setLastpost(jsonObjectForumThread.getString("lastpost"));
			forumthread.setLastposter(jsonObjectForumThread.getString("lastposter"));
			forumthread.setIsbubble(jsonObjectForumThread.getString("isbubble"));
			forumthread.setAuthor(jsonObjectForumThread.getString("author"));
			forumthread.setDateline(jsonObjectForumThread.getString("dateline"));
			// Same nickname fallback as ForumThread.parse: an empty nickname becomes the author
			// set just above, so setAuthor must run first.
			String nickname = jsonObjectForumThread.getString("nickname");
			if(nickname == null || nickname.equalsIgnoreCase(""))
				nickname = forumthread.getAuthor();
			forumthread.setNickname(nickname);
			forumthread.setDisplayorder(jsonObjectForumThread.getString("displayorder"));
			forumthread.setDigest(jsonObjectForumThread.getString("digest"));
			
			forumThreadList.getForumThreadList().add(forumthread);
		}
		return forumThreadList;
	}

	
	/**
	 * Reads the same array as ForumThread.parse but decodes the text and fills the object through
	 * setters; isbubble is not read, so it stays null.
	 */
	public static ForumThreadList parse_detail(String inputString)throws IOException, AppException, JSONException {
		ForumThreadList forumThreadList = new ForumThreadList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("forumThreadDetailList");
		
		JSONObject jsonObjectForumThread;				
		ForumThread forumthread;
		int size = jsonArray.length();
		
		for(int i=0; i<size; i++){
			jsonObjectForumThread = (JSONObject) jsonArray.opt(i);
			forumthread = new ForumThread();
			
			forumthread.setPid(jsonObjectForumThread.getString("pid"));
			forumthread.setTid(jsonObjectForumThread.getString("tid"));
			forumthread.setFid(jsonObjectForumThread.getString("fid"));
			forumthread.setAuthor(jsonObjectForumThread.getString("author"));
			forumthread.setAuthorid(jsonObjectForumThread.getString("authorid"));
			// Same decoding and &quot; replacement as the subject in parse.
			forumthread.setSubject(URLDecoder.decode(jsonObjectForumThread.getString("subject")).replaceAll("&quot;", "\""));
			forumthread.setDateline(jsonObjectForumThread.getString("dateline"));
			forumthread.setLastpost(jsonObjectForumThread.getString("lastpost"));
			forumthread.setLastposter(jsonObjectForumThread.getString("lastposter"));
			forumthread.setViews(jsonObjectForumThread.getString("views"));
			forumthread.setReplies(jsonObjectForumThread.getString("replies"));
			// content is URL-decoded first, and the result goes to StringUtils.UbbDecode with the
			// raw "bbcodeoff" string as the second argument; bbcodeoff itself is not stored on the
			// thread. A malformed % sequence throws IllegalArgumentException here as well.
			forumthread.setContent(StringUtils.UbbDecode(URLDecoder.decode(jsonObjectForumThread.getString("content")),
														 jsonObjectForumThread.getString("bbcodeoff")
								));
			forumthread.setPosition(jsonObjectForumThread.getString("position"));
			forumthread.setCount(jsonObjectForumThread.getString("count"));
			String nickname = jsonObjectForumThread.getString("nickname");
			if(nickname == null || nickname.equalsIgnoreCase(""))
				nickname = forumthread.getAuthor();
			forumthread.setNickname(nickname);
			forumthread.setDisplayorder(jsonObjectForumThread.getString("displayorder"));
			forumthread.setDigest(jsonObjectForumThread.getString("digest"));
			forumthread.setFidname(jsonObjectForumThread.getString("fidname"));
			forumthread.setAuthorimage(jsonObjectForumThread.getString("authorimage"));
			
			// Threads are appended in array order; an empty array gives an instance with an empty
			// list.
			forumThreadList.getForumThreadList().add(forumthread);
		}
		return forumThreadList;
	}

}
