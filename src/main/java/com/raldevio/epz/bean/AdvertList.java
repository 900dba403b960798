/*
 * Holds a list of advert entries parsed from a JSON response, and also offers an empty default.
 * advertParse reads the "noticeList" array and builds one Advert per element, keeping array order.
 * Each Advert is appended to the list that the new AdvertList already owns. advertParseDefault
 * returns an AdvertList whose list is empty but not null. The drawable field of Advert is left
 * null by advertParse.
 */
package com.raldevio.epz.bean;

import android.graphics.drawable.Drawable;

import com.raldevio.epz.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertList extends Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so callers can add to it or iterate it without a null check;
	 * setAdvertlist can replace it with any list, null included.
	 */
	private List<Advert> advertlist = new ArrayList<Advert>();

	public List<Advert> getAdvertlist() {
		return advertlist;
	}

	public void setAdvertlist(List<Advert> advertlist) {
		this.advertlist = advertlist;
	}

	/**
	 * Throws JSONException if the text is not a JSON object, lacks "noticeList", or has an element
	 * missing any of the six keys read below. One bad element aborts the whole parse, so no
	 * partial list is returned.
	 */
	public static AdvertList advertParse(String josnStr) throws JSONException {
		AdvertList advertList = new AdvertList();
		JSONObject jsonObjectAdvert = new JSONObject(josnStr);
		JSONArray jsonArray = jsonObjectAdvert.getJSONArray("noticeList");
		JSONObject jsonObjectNotice;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObjectNotice = (JSONObject) jsonArray.opt(i);
			Advert advert = new Advert();
			// id is the field inherited from Entity; its string goes through StringUtils.toInt
			// with 0 as the fallback argument.
			advert.id = StringUtils.toInt(jsonObjectNotice.getString("id"), 0);
			advert.setUrl(jsonObjectNotice.getString("url"));
			advert.setImageUrl(jsonObjectNotice.getString("imageUrl"));
			advert.setContent(jsonObjectNotice.getString("content"));
			advert.setTitle(jsonObjectNotice.getString("title"));
			// Unlike id, activityType uses Integer.parseInt directly, so non-numeric text such as
			// "abc" throws NumberFormatException, which is unchecked and not a JSONException.
			advert.setActivityType(Integer.parseInt(jsonObjectNotice
					.getString("activityType")));
			advertList.getAdvertlist().add(advert);
		}
		return advertList;
	}
	
	// 默认广告数据（空列表）
	public static AdvertList advertParseDefault() {
		AdvertList advertList = new AdvertList();
		return advertList;
	}

	public static class Advert extends Entity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title; // 标题
		private String imageUrl; // 图片URL
		private String url; // 车货URL
		private String content;
		private Drawable imagedrawable; // drawable
		private Integer activityType; // 跳转的类型

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Drawable getImagedrawable() {
			return imagedrawable;
		}

		public void setImagedrawable(Drawable imagedrawable) {
			this.imagedrawable = imagedrawable;
		}

		public Integer getActivityType() {
			return activityType;
		}

		public void setActivityType(Integer activityType) {
			this.activityType = activityType;
		}

	}

}
