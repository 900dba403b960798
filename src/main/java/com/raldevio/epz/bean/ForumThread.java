/*
 * Models one forum thread or post and parses the detail reply into a list of them. Every field is
 * a String taken from the JSON. parse builds one ForumThread per element of
 * "forumThreadDetailList" by assigning fields directly, while ForumThreadList fills the same class
 * through its setters. Within parse the only derived value is nickname, which falls back to
 * author. Instances hold no shared state.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumThread extends Entity {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric-looking values such as tid, views, replies, position and count are kept as strings,
	 * so they compare and sort as text unless the caller converts them.
	 */
	private String pid;
	private String tid;
	private String fid;
	private String author;
	private String authorid;
	private String subject;
	private String dateline;
	private String lastpost;
	private String lastposter;
	private String views;
	private String replies;
	private String highlight;
	private String digest;
	private String maxposition;
	private String content;
	private String position;
	private String isbubble;	
	private String count;
	private String nickname;
	private String displayorder;
	private String bbcodeoff;
	private String fidname;
	private String authorimage;
	
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthorid() {
		return authorid;
	}
	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getLastpost() {
		return lastpost;
	}
	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}
	public String getLastposter() {
		return lastposter;
	}
	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}
	public String getViews() {
		return views;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public String getReplies() {
		return replies;
	}
	public void setReplies(String replies) {
		this.replies = replies;
	}
	public String getHighlight() {
		return highlight;
	}
	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getMaxposition() {
		return maxposition;
	}
	public void setMaxposition(String maxposition) {
		this.maxposition = maxposition;
	}

	/**
	 * content holds whatever form the parser stored: raw text from ForumThread.parse and
	 * ForumThreadList.parse, or URL-decoded text passed through UbbDecode from
	 * ForumThreadList.parse_detail.
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	/**
	 * Only setIsbubble assigns this private field, and among the parsers only
	 * ForumThreadList.parse calls it.
	 */
	public String getIsbubble() {
		return isbubble;
	}
	public void setIsbubble(String isbubble) {
		this.isbubble = isbubble;
	}
	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	
	
	/**
	 * Parses "forumThreadDetailList" without any decoding: subject and content stay exactly as
	 * received, unlike ForumThreadList.parse_detail, which URL-decodes them and unescapes &quot;.
	 * highlight, maxposition, isbubble and bbcodeoff are never set here and stay null. An empty
	 * array gives an empty list. A missing key throws JSONException and discards the whole list.
	 */
	public static List<ForumThread> parse(String inputString) throws IOException, AppException, JSONException {
		List<ForumThread> forumThreadList = new ArrayList<ForumThread>();
		JSONObject jsonObject = new JSONObject(inputString);
		// A missing "forumThreadDetailList" key throws JSONException before any element is read.
		JSONArray jsonArray = jsonObject.getJSONArray("forumThreadDetailList");
		
		JSONObject jsonObjectForumThread;				
		ForumThread forumThread;
		int size = jsonArray.length();
		
		for(int i=0; i<size; i++){
			// Elements must be JSON objects; anything else makes the cast throw
			// ClassCastException.
			jsonObjectForumThread = (JSONObject) jsonArray.opt(i);
			forumThread = new ForumThread();
			forumThread.pid = jsonObjectForumThread.getString("pid");
			forumThread.tid = jsonObjectForumThread.getString("tid");
			forumThread.fid = jsonObjectForumThread.getString("fid");
			// author must be assigned before nickname is resolved below, because the fallback
			// reads it from this object.
			forumThread.author = jsonObjectForumThread.getString("author");
			forumThread.authorid = jsonObjectForumThread.getString("authorid");
			forumThread.subject = jsonObjectForumThread.getString("subject");
			forumThread.dateline = jsonObjectForumThread.getString("dateline");
			forumThread.lastpost = jsonObjectForumThread.getString("lastpost");
			forumThread.lastposter = jsonObjectForumThread.getString("lastposter");
			forumThread.views = jsonObjectForumThread.getString("views");
			forumThread.replies = jsonObjectForumThread.getString("replies");
			forumThread.content = jsonObjectForumThread.getString("content");
			forumThread.position = jsonObjectForumThread.getString("position");
			forumThread.count = jsonObjectForumThread.getString("count");
			// Example: with "author":"amy" and "nickname":"" the stored nickname is "amy", and a
			// non-empty nickname is kept unchanged. If both are empty, the nickname stays empty.
			String nickname = jsonObjectForumThread.getString("nickname");
			if(nickname == null || nickname.equalsIgnoreCase(""))
				nickname = forumThread.author;
			forumThread.nickname = nickname;
			forumThread.displayorder = jsonObjectForumThread.getString("displayorder");
			forumThread.digest = jsonObjectForumThread.getString("digest");
			// fidname and authorimage are filled only here and in ForumThreadList.parse_detail;
			// ForumThreadList.parse leaves them null.
			forumThread.fidname = jsonObjectForumThread.getString("fidname");
			forumThread.authorimage = jsonObjectForumThread.getString("authorimage");
			
			// Threads keep array order.
			forumThreadList.add(forumThread);
		}
		
		return forumThreadList;
	}
	/**
	 * After any of the parsers, this holds the nickname with the author fallback already applied,
	 * not necessarily the raw JSON value.
	 */
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDisplayorder() {
		return displayorder;
	}
	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}
	public String getFidname() {
		return fidname;
	}
	public void setFidname(String fidname) {
		this.fidname = fidname;
	}
	public String getAuthorimage() {
		return authorimage;
	}
	public void setAuthorimage(String authorimage) {
		this.authorimage = authorimage;
	}
	/**
	 * Only setBbcodeoff assigns this private field. ForumThreadList.parse_detail passes the JSON
	 * "bbcodeoff" value to StringUtils.UbbDecode without storing it.
	 */
	public String getBbcodeoff() {
		return bbcodeoff;
	}
	public void setBbcodeoff(String bbcodeoff) {
		this.bbcodeoff = bbcodeoff;
	}
}
