/*
 * Models a platform member and builds instances from several kinds of JSON replies, with one
 * static parse method per reply. Each method first reads a Result from the same input string. It
 * fills user fields only when that result's OK() returns true; otherwise the caller gets a User
 * holding the result and none of the fields. The methods differ in which keys they read and how
 * they spell them, for example "truck_no" in parse but "truckNo" in parse_reg. A key change
 * therefore belongs in the method that reads that reply.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Entity {

	private int uid;
	private String account;
	/**
	 * Among the parsers here, only parse_verifyCodeLogin fills this.
	 */
	private String pwd;
	private String mobile;
	private String sex;
	private String truckNo;
	private String contactName;
	private boolean isRememberMe;
	private String verifyCode;
	private String memType;
	private String recommendMan;
	private String truckType;
	private String truckLength;
	private String truckWeight;
	private String chatid;
	/**
	 * Set by every parse method here from the same reply, so callers can check it to tell a
	 * rejected reply from an empty user.
	 */
	private Result validate;
	private String chatName;
	private String RegTime;
	private String shareLink;
	private String currentAddress;
	private String companyName;
	private String companyType;

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getRegTime() {
		return RegTime;
	}

	public void setRegTime(String RegTime) {
		this.RegTime = RegTime;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getMemType() {
		return memType;
	}

	public void setMemType(String memType) {
		this.memType = memType;
	}

	public String getRecommendMan() {
		return recommendMan;
	}

	public void setRecommendMan(String recommendMan) {
		this.recommendMan = recommendMan;
	}

	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}

	public String getTruckType() {
		return truckType;
	}

	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}

	public String getTruckLength() {
		return truckLength;
	}

	public void setTruckWeight(String truckWeight) {
		this.truckWeight = truckWeight;
	}

	public String getTruckWeight() {
		return truckWeight;
	}

	/**
	 * Minimal profile reply: all five keys are required once the result check passes.
	 */
	public static User parse(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		// The input is parsed twice, once into a Result and once for the user fields. validate
		// must be set before the check on the next line reads it.
		user.setValidate(Result.parse(inputString));
		// When OK() returns false none of the keys below are read, so an error reply that lacks
		// them still parses without throwing.
		if (user.getValidate().OK()) {
			user.setAccount(jsonObjectUser.getString("account"));
			user.setMobile(jsonObjectUser.getString("mobile"));
			// uid arrives as a string and goes through the single-argument toInt.
			user.setUid(StringUtils.toInt(jsonObjectUser.getString("uid")));
			user.setTruckNo(jsonObjectUser.getString("truck_no"));
			user.setMemType(jsonObjectUser.getString("mem_type"));
		}
		return user;
	}

	/**
	 * Login reply: the fields read by parse plus chat id, contact name and share link, all
	 * required.
	 */
	public static User parse_login(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			user.setAccount(jsonObjectUser.getString("account"));
			user.setMobile(jsonObjectUser.getString("mobile"));
			user.setUid(StringUtils.toInt(jsonObjectUser.getString("uid")));
			user.setTruckNo(jsonObjectUser.getString("truck_no"));
			user.setMemType(jsonObjectUser.getString("mem_type"));
			user.setChatid(jsonObjectUser.getString("chat_id"));
			// URLDecoder.decode turns "%20" and "+" into spaces, so "abc%20def" and "abc+def" both
			// become "abc def". This single-argument form uses the platform default charset.
			user.setContactName(URLDecoder.decode(jsonObjectUser.getString("contact_name")));
			user.setShareLink(jsonObjectUser.getString("share_link") == null ? "" : jsonObjectUser.getString("share_link"));
		}
		return user;
	}

	/**
	 * Same reads as parse_login plus "pwd", so a reply without "pwd" throws even when every other
	 * key is present.
	 */
	public static User parse_verifyCodeLogin(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			user.setAccount(jsonObjectUser.getString("account"));
			user.setMobile(jsonObjectUser.getString("mobile"));
			user.setUid(StringUtils.toInt(jsonObjectUser.getString("uid")));
			user.setTruckNo(jsonObjectUser.getString("truck_no"));
			user.setMemType(jsonObjectUser.getString("mem_type"));
			user.setChatid(jsonObjectUser.getString("chat_id"));
			user.setContactName(URLDecoder.decode(jsonObjectUser.getString("contact_name")));
			user.setShareLink(jsonObjectUser.getString("share_link") == null ? "" : jsonObjectUser.getString("share_link"));
			user.setPwd(jsonObjectUser.getString("pwd"));
		}
		return user;
	}

	/**
	 * Registration reply: account, mobile, uid, truckNo and mem_type are optional, while the truck
	 * details, chatId, contact_name and share_link below are required.
	 */
	public static User parse_reg(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			// opt yields null for an absent key, so each optional field is skipped rather than
			// throwing.
			if (jsonObjectUser.opt("account") != null) {
				user.setAccount(jsonObjectUser.getString("account"));
			}
			if (jsonObjectUser.opt("mobile") != null) {
				user.setMobile(jsonObjectUser.getString("mobile"));
			}
			if (jsonObjectUser.opt("uid") != null) {
				// The uid is compared as text, so a numeric 0 and a string "0" are both skipped
				// and uid stays 0, while "15" is converted and stored.
				if (!jsonObjectUser.get("uid").toString().equalsIgnoreCase("0")) {
					user.setUid(StringUtils.toInt(jsonObjectUser.getString("uid")));
				}
			}
			if (jsonObjectUser.opt("truckNo") != null) {
				user.setTruckNo(jsonObjectUser.getString("truckNo"));
			}
			if (jsonObjectUser.opt("mem_type") != null) {
				user.setMemType(jsonObjectUser.getString("mem_type"));
			}
			user.setTruckType(jsonObjectUser.getString("truckType"));
			user.setTruckLength(jsonObjectUser.getString("truckLength"));
			user.setTruckWeight(jsonObjectUser.getString("truckWeight"));
			// The key is "chatId" here, while the login parsers read "chat_id" and parse_TA reads
			// "chatid".
			user.setChatid(jsonObjectUser.getString("chatId"));
			user.setContactName(URLDecoder.decode(jsonObjectUser.getString("contact_name")));
			user.setShareLink(jsonObjectUser.getString("share_link") == null ? "" : jsonObjectUser.getString("share_link"));
		}
		return user;
	}

	/**
	 * Reads only account and mobile, each only when present, so a passing reply with neither key
	 * yields a User with only the result set.
	 */
	public static User parse_simple(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			if (jsonObjectUser.opt("account") != null) {
				user.setAccount(jsonObjectUser.getString("account"));
			}
			if (jsonObjectUser.opt("mobile") != null) {
				user.setMobile(jsonObjectUser.getString("mobile"));
			}
		}
		return user;
	}

	/**
	 * Truck and chat details, all required except currentAddress.
	 */
	public static User parse_TA(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			user.setMobile(jsonObjectUser.getString("mobile"));
			user.setTruckNo(jsonObjectUser.getString("truckNo"));
			user.setTruckType(jsonObjectUser.getString("truckType"));
			user.setChatid(jsonObjectUser.getString("chatid"));
			user.setChatName(jsonObjectUser.getString("chatName"));
			user.setTruckLength(jsonObjectUser.getString("truckLength"));
			user.setTruckWeight(jsonObjectUser.getString("truckWeight"));
			// regTime is kept as the raw string, with no date parsing here.
			user.setRegTime(jsonObjectUser.getString("regTime"));
			// has() guards the lookup, so a reply without currentAddress stores null instead of
			// throwing.
			user.setCurrentAddress(jsonObjectUser.has("currentAddress") ? jsonObjectUser.getString("currentAddress") : null);
		}
		return user;
	}

	/**
	 * Reads the company variant of the profile, and companyName is set only here.
	 */
	public static User parse_chat(String inputString) throws IOException, AppException, JSONException {
		User user = new User();
		JSONObject jsonObjectUser = new JSONObject(inputString);
		user.setValidate(Result.parse(inputString));
		if (user.getValidate().OK()) {
			user.setMobile(jsonObjectUser.getString("mobile"));
			user.setTruckNo(jsonObjectUser.getString("truckNo"));
			user.setTruckType(jsonObjectUser.getString("truckType"));
			user.setTruckLength(jsonObjectUser.getString("truckLength"));
			user.setTruckWeight(jsonObjectUser.getString("truckWeight"));
			user.setCompanyName(jsonObjectUser.getString("companyName"));
			user.setMemType(jsonObjectUser.getString("mem_type"));
			// Unlike the other parsers, uid comes from "userId" through Integer.parseInt.
			// Non-numeric text there throws NumberFormatException, which the throws clause does
			// not list.
			user.setUid(Integer.parseInt(jsonObjectUser.getString("userId")));
		}
		return user;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}
}
