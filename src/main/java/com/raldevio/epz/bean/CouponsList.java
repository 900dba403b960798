/*
 * Wraps a list of coupons with a count and fills them with a static parser. parse reads the same
 * "couponsList" array as Coupons.parse but also fills couponScope and couponRule. It adds each
 * coupon straight into the instance's own list through getCouponsList.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class CouponsList extends Entity{
	private int couponsCount;
	List<Coupons> couponsList = new ArrayList<Coupons>();
	private int pageSize;
	
	public int getPageSize() {
		return pageSize;
	}

	public int getCouponsCount() {
		return couponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		this.couponsCount = couponsCount;
	}

	/**
	 * Replaces the list reference; later adds through getCouponsList go into the list passed in
	 * here.
	 */
	public void setCouponsList(List<Coupons> couponsList) {
		this.couponsList = couponsList;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Coupons> getCouponsList(){
		return couponsList;
	}
	
	/**
	 * couponsCount is the array length, not a value read from the JSON: three elements give a
	 * count of 3, and an empty array gives 0 and an empty list. A missing key in any element
	 * throws JSONException before the count is set.
	 */
	public static CouponsList parse(String inputString) throws JSONException {
		CouponsList couponsList = new CouponsList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("couponsList");
		JSONObject jsonObjectCoupons;
		Coupons coupon;
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObjectCoupons = (JSONObject) jsonArray.opt(i);
			coupon = new Coupons();
			coupon.id = StringUtils.toInt(jsonObjectCoupons.getString("id"), 0);
			coupon.setCouponName(jsonObjectCoupons.getString("couponName"));
			coupon.setCouponContent(jsonObjectCoupons.getString("couponContent"));
			coupon.setCouponDetail(jsonObjectCoupons.getString("couponDetail"));
			coupon.setCouponUrl(jsonObjectCoupons.getString("couponUrl"));
			coupon.setCouponScope(jsonObjectCoupons.getString("couponScope"));
			coupon.setCouponRule(jsonObjectCoupons.getString("couponRule"));
			coupon.setCouponType(jsonObjectCoupons.getString("couponType"));
			coupon.setBeginDate(jsonObjectCoupons.getString("beginDate"));
			coupon.setEndDate(jsonObjectCoupons.getString("endDate"));
			coupon.setValidDays(jsonObjectCoupons.getString("validDays"));
			coupon.setMemCouponId(jsonObjectCoupons.getString("memCouponId"));
			coupon.setMemCouponCode(jsonObjectCoupons.getString("memCouponCode"));
			coupon.setMemCouponUseState(jsonObjectCoupons.getString("memCouponUseState"));
			
			couponsList.getCouponsList().add(coupon);
		}
		couponsList.setCouponsCount(size);
		return couponsList;
	}
}
