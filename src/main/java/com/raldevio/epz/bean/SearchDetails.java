package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找列表中一条货源的详情。它取自与货源详情相同的接口（goods_detail），所以按 Goods.parse 的方式读同一份回复。
 */
public class SearchDetails extends Goods {

	private static final long serialVersionUID = 1L;

	/**
	 * 与 Goods.parse 读相同的键：除 "pictures" 外都必须有，缺了抛 JSONException。
	 */
	public static SearchDetails parse(String inputString) throws IOException, AppException, JSONException {
		JSONObject jsonObjectGoods = new JSONObject(inputString);
		SearchDetails details = new SearchDetails();
		details.setId(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));
		details.setUrl(jsonObjectGoods.getString("url"));
		details.setPubDate(jsonObjectGoods.getString("publishDate"));
		details.setCdesc(jsonObjectGoods.getString("cdesc"));
		details.setDeparture(jsonObjectGoods.getString("departrue"));
		details.setArrival(jsonObjectGoods.getString("arrival"));
		details.setWeight(jsonObjectGoods.getString("weight"));
		details.setVolume(jsonObjectGoods.getString("volume"));
		details.setPhone(jsonObjectGoods.getString("phone"));
		details.setMobilePhone(jsonObjectGoods.getString("mobilePhone"));
		details.setLinkMan(jsonObjectGoods.getString("publishman"));
		details.setAuthor(jsonObjectGoods.getString("linkman").trim());
		details.setCategory(jsonObjectGoods.getString("category"));
		details.setPackageSize(jsonObjectGoods.getString("packageSize"));
		details.setRemark(jsonObjectGoods.getString("remark"));
		details.setSenderChatId(jsonObjectGoods.getString("senderChatId"));
		details.setPublishManId(jsonObjectGoods.getString("publishmanid"));
		if (jsonObjectGoods.has("pictures")) {
			details.setPictures(jsonObjectGoods.getString("pictures"));
		}
		return details;
	}
}
