/*
 * Parses a sign-in calendar response into member header values plus one SigninTip per entry of the
 * "signinDateList" array. Every header value and entry field is read with getString, so a missing
 * key makes parse throw JSONException and return nothing.
 */
package com.raldevio.epz.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninDateList extends Entity {
	private String logoUrl;
	private String memberName;
	/**
	 * Points and the sign-in count are kept as the received strings, not converted to numbers.
	 */
	private String points;
	private String signInDateCount;
	private String signState;

	
	private String rule;
	
	/**
	 * Starts empty so parse can append entries directly; the getter returns this live list.
	 */
	private List<SigninTip> signinDateList = new ArrayList<SigninTip>();

	public static SigninDateList parse(String inputString)
			throws JSONException {
		SigninDateList signinDateList = new SigninDateList();
		JSONObject jsonObject = new JSONObject(inputString);
		// The array is looked up before the header fields, so a response without it fails before
		// any header value is read.
		JSONArray jsonArray = jsonObject.getJSONArray("signinDateList");
		signinDateList.logoUrl = jsonObject.getString("logoUrl");
		signinDateList.memberName=jsonObject.getString("memberName");
		signinDateList.points=jsonObject.getString("points");
		signinDateList.signState=jsonObject.getString("signState");
		signinDateList.signInDateCount=jsonObject.getString("signInDateCount");
		signinDateList.rule=jsonObject.getString("rule");
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast throws ClassCastException if an entry is not a JSON object.
			JSONObject jsonObjectCoupons = (JSONObject) jsonArray.opt(i);
			SigninTip signinTip = new SigninTip();
			signinTip.setDay(jsonObjectCoupons.getString("day"));
			signinTip.setWeek(jsonObjectCoupons.getString("week"));
			signinTip.setPoint(jsonObjectCoupons.getString("point"));
			signinTip.setState(jsonObjectCoupons.getString("state"));
			// Entries are appended in array order, so the list mirrors the server's day order.
			signinDateList.getSigninDateList().add(signinTip);
		}
		return signinDateList;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getSignState() {
		return signState;
	}

	public void setSignState(String signState) {
		this.signState = signState;
	}

	public String getSignInDateCount() {
		return signInDateCount;
	}

	public void setSignInDateCount(String signInDateCount) {
		this.signInDateCount = signInDateCount;
	}

	public List<SigninTip> getSigninDateList() {
		return signinDateList;
	}

	public void setSigninDateList(List<SigninTip> signinDateList) {
		this.signinDateList = signinDateList;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
