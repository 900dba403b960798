/*
 * Models one coupon and turns a JSON reply into a list of coupons. parse reads the array under
 * "couponsList", makes one Coupons per element and fills it through the setters, so each value is
 * stored as the String that getString returns. Only the id goes through StringUtils.toInt, into
 * the id field inherited from Entity. Instances share no state, and parse builds a new list on
 * each call.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupons extends Entity {
	
	private static final long serialVersionUID = 7862953752948376786L;
	
	/**
	 * Every field is a String copied from the JSON as it arrives; beginDate, endDate and validDays
	 * are not turned into dates or numbers here.
	 */
	private String couponName;
	private String couponContent;
	private String couponDetail;
	private String couponUrl;
	private String couponScope;
	private String couponRule;	
	private String couponType;
	private String beginDate;
	private String endDate;
	private String validDays;	 
	private String memCouponId;
	private String memCouponCode;
	private String memCouponUseState;
	
	
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getCouponContent() {
		return couponContent;
	}
	public void setCouponContent(String couponContent) {
		this.couponContent = couponContent;
	}
	public String getCouponDetail() {
		return couponDetail;
	}
	public void setCouponDetail(String couponDetail) {
		this.couponDetail = couponDetail;
	}
	public String getCouponUrl() {
		return couponUrl;
	}
	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}
	public String getCouponScope() {
		return couponScope;
	}
	public void setCouponScope(String couponScope) {
		this.couponScope = couponScope;
	}
	public String getCouponRule() {
		return couponRule;
	}
	public void setCouponRule(String couponRule) {
		this.couponRule = couponRule;
	}
	public String getCouponType() {
		return couponType;
	}
	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getValidDays() {
		return validDays;
	}
	public void setValidDays(String validDays) {
		this.validDays = validDays;
	}
	public String getMemCouponId() {
		return memCouponId;
	}
	public void setMemCouponId(String memCouponId) {
		this.memCouponId = memCouponId;
	}
	public String getMemCouponCode() {
		return memCouponCode;
	}
	public void setMemCouponCode(String memCouponCode) {
		this.memCouponCode = memCouponCode;
	}
	public String getMemCouponUseState() {
		return memCouponUseState;
	}
	public void setMemCouponUseState(String memCouponUseState) {
		this.memCouponUseState = memCouponUseState;
	}
	
	/**
	 * Needs a top-level object with a "couponsList" array. If the array is missing, or any element
	 * lacks one of the keys read below, parse throws JSONException and returns no partial list. An
	 * empty array gives an empty list. Example: an array of two objects gives a list of size 2.
	 */
	public static List<Coupons> parse(String inputString) throws JSONException {
		List<Coupons> couponsList = new ArrayList<Coupons>();		
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("couponsList");
		Coupons coupon;
		JSONObject jsonObjectCoupons;
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			// An element that is not a JSON object makes this cast throw ClassCastException.
			jsonObjectCoupons = (JSONObject) jsonArray.opt(i);
			coupon = new Coupons();	
			// couponScope and couponRule are not read here and stay null; CouponsList.parse is the
			// parser that fills them.
			coupon.id = StringUtils.toInt(jsonObjectCoupons.getString("id"), 0);
			coupon.setCouponName(jsonObjectCoupons.getString("couponName"));
			coupon.setCouponContent(jsonObjectCoupons.getString("couponContent"));
			coupon.setCouponDetail(jsonObjectCoupons.getString("couponDetail"));
			coupon.setCouponUrl(jsonObjectCoupons.getString("couponUrl"));
			coupon.setCouponType(jsonObjectCoupons.getString("couponType"));
			coupon.setBeginDate(jsonObjectCoupons.getString("beginDate"));
			coupon.setEndDate(jsonObjectCoupons.getString("endDate"));
			coupon.setValidDays(jsonObjectCoupons.getString("validDays"));
			coupon.setMemCouponId(jsonObjectCoupons.getString("memCouponId"));
			coupon.setMemCouponCode(jsonObjectCoupons.getString("memCouponCode"));
			coupon.setMemCouponUseState(jsonObjectCoupons.getString("memCouponUseState"));
			// Elements are appended in array order, so list index i matches array index i.
			couponsList.add(coupon);
		}
		return couponsList;
	}
	
}
