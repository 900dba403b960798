/*
 * Holds one freight listing as plain string fields and builds it from a JSON object string through
 * two static factories. parse fills the detail-view fields: route, weight and volume, contact
 * numbers, publisher, and optional pictures. parse_my fills the shipper-side fields instead:
 * quantity, truck type and length, price, delivery date and insurance. Neither factory sets title,
 * status, gid, isRead, selectState or the push fields, so those come only from setters. Every
 * required key is read with getString, so a single missing key aborts the parse with JSONException
 * and no Goods is returned.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods extends Entity {
	
	/**
	 * Kept apart from id; neither parse method sets it, so it stays 0 unless setGid is called.
	 */
	private int gid;
	private String title;// 标题
	private String url; 
	private String author; //发布人
	/**
	 * Filled from the JSON "id" string by both factories and returned by the overriding getId.
	 */
	private int id;
	private String status;//状态
	private String quantity;//件数
	private String truckType;//车型
	private String truckLength;//车长
	/**
	 * Price and its unit are kept as two raw strings; nothing here parses or combines them, so ""
	 * or non-numeric text passes through unchanged.
	 */
	private String expectedPrice;//期望运费
	private String priceUnit;//价格单位
	private String deliveryDate;//发货日期
	/**
	 * Stored as the received string rather than a boolean, so callers must compare against
	 * whatever values the server sends.
	 */
	private String isInsure;//投保
	private String pubDate;//发布日期
	private String cdesc;//描述
	private String departure;//启运地
	private String arrival;//目的地
	private String weight;//重量
	private String volume;//体积
	private String phone;//电话
	private String mobilePhone;//手机
	private String linkMan;//联系人
	private String publishMan;
	private String publishManId;
	private String category;//货物类别
	private String packageSize;//包装
	private String remark;
	private String senderChatId;
	private String pictures;
	private String isRecommend;//是否推荐
	private String endDate;
	/**
	 * Filled by GoodsList.parse from the "isRead" key; neither factory in this class sets it.
	 */
	private String isRead;
	/**
	 * A boxed Boolean starts as null rather than false, so unboxing it before setSelectState has
	 * been called throws NullPointerException.
	 */
	private Boolean selectState;//选择状态
	/**
	 * GoodsList.parse fills this and stores "" when the "pushType" key is absent.
	 */
	private String pushType;
	/**
	 * GoodsList.parse fills this and stores 0 when the "pushGoodsId" key is absent.
	 */
	private int pushGoodsId;


	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public Boolean getSelectState() {
		return selectState;
	}

	public void setSelectState(Boolean selectState) {
		this.selectState = selectState;
	}

	public int getGid() { 
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCdesc() {
		return cdesc;
	}
	public void setCdesc(String cdesc) {
		this.cdesc = cdesc;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getDeparture() {
		return departure;
	}
	public void setDeparture(String departure) {
		this.departure = departure;
	}
	public String getArrival() {
		return arrival;
	}
	public void setArrival(String arrival) {
		this.arrival = arrival;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getLinkMan() {
		return linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public String getPublishMan() {
		return publishMan;
	}
	public void setPublishMan(String publishMan) {
		this.publishMan = publishMan;
	}
	public String getPublishManId() {
		return publishManId;
	}
	public void setPublishManId(String publishManId) {
		this.publishManId = publishManId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPackageSize() {
		return packageSize;
	}
	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSenderChatId() {
		return senderChatId;
	}
	public void setSenderChatId(String senderChatId) {
		this.senderChatId = senderChatId;
	}
	public String getPictures() {
		return pictures;
	}
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	/**
	 * Builds a detail record from a JSON object string. Every key except "pictures" goes through
	 * getString and is therefore required. Status, quantity, truck and price fields are not read
	 * here and stay null.
	 */
	public static Goods parse(String inputString) throws IOException, AppException, JSONException {
		
		JSONObject jsonObjectGoods = new JSONObject(inputString);
		Goods goods = new Goods();
		//开始解析
		 goods.setId(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));
		 goods.setUrl(jsonObjectGoods.getString("url"));
		 goods.setPubDate(jsonObjectGoods.getString("publishDate"));
		 goods.setCdesc(jsonObjectGoods.getString("cdesc"));
		 // The key lookup uses the spelling "departrue" and must match it exactly; Line.parse
		 // reads "departure" instead.
		 goods.setDeparture(jsonObjectGoods.getString("departrue"));
		 goods.setArrival(jsonObjectGoods.getString("arrival"));
		 goods.setWeight(jsonObjectGoods.getString("weight"));
		 goods.setVolume(jsonObjectGoods.getString("volume"));
		 goods.setPhone(jsonObjectGoods.getString("phone"));
		 goods.setMobilePhone(jsonObjectGoods.getString("mobilePhone"));
		 // Here linkMan comes from the "publishman" key, whereas parse_my takes it from "linkman".
		 goods.setLinkMan(jsonObjectGoods.getString("publishman"));
		 jsonObjectGoods.getString("publishman");//原始发布人
		 // The "linkman" value is trimmed before it becomes author, so "  abc " is stored as
		 // "abc"; GoodsList.parse stores the same key untrimmed.
		 String linkman= jsonObjectGoods.getString("linkman");
		 linkman=linkman.trim();
		 goods.setAuthor(linkman);
		 goods.setCategory(jsonObjectGoods.getString("category"));
		 goods.setPackageSize(jsonObjectGoods.getString("packageSize"));
		 goods.setRemark(jsonObjectGoods.getString("remark"));
		 goods.setSenderChatId(jsonObjectGoods.getString("senderChatId"));
		 // The key is all lower case, "publishmanid", unlike Line's "publishManId".
		 goods.setPublishManId(jsonObjectGoods.getString("publishmanid"));
		 // This is the only optional key; when "pictures" is absent the field keeps null instead
		 // of throwing.
		 if(jsonObjectGoods.has("pictures")){
			 goods.setPictures(jsonObjectGoods.getString("pictures"));
		 }
		 
		return goods;
	}
	
	
	/**
	 * 个人中心 解析货源详情 
	 */
	public static Goods parse_my(String inputString) throws IOException, AppException, JSONException {
		
		// Reads 18 required keys. Unlike parse, it reads no url, publishDate, phone, senderChatId
		// or publisher id, so those fields stay null on the result.
		JSONObject jsonObjectGoods = new JSONObject(inputString);
		Goods goods = new Goods();
		//开始解析
		 goods.setId(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));
		 goods.setDeparture(jsonObjectGoods.getString("departrue"));
		 goods.setArrival(jsonObjectGoods.getString("arrival"));
		 // Here linkMan comes from "linkman" and author is left null, the reverse of parse's use
		 // of these keys.
		 goods.setLinkMan(jsonObjectGoods.getString("linkman"));
		 goods.setMobilePhone(jsonObjectGoods.getString("mobilePhone"));
		 goods.setCdesc(jsonObjectGoods.getString("cdesc"));
		 goods.setCategory(jsonObjectGoods.getString("category"));
		 // Of the two factories, only this one fills quantity, truckType, truckLength,
		 // expectedPrice, priceUnit, deliveryDate and isInsure.
		 goods.setQuantity(jsonObjectGoods.getString("quantity"));
		 goods.setWeight(jsonObjectGoods.getString("weight"));
		 goods.setVolume(jsonObjectGoods.getString("volume"));
		 goods.setPackageSize(jsonObjectGoods.getString("packageSize"));
		 goods.setTruckType(jsonObjectGoods.getString("truckType"));
		 goods.setTruckLength(jsonObjectGoods.getString("truckLength"));
		 goods.setExpectedPrice(jsonObjectGoods.getString("expectedPrice"));
		 goods.setPriceUnit(jsonObjectGoods.getString("priceUnit"));
		 goods.setDeliveryDate(jsonObjectGoods.getString("deliveryDate"));
		 goods.setIsInsure(jsonObjectGoods.getString("isInsure"));
		 goods.setRemark(jsonObjectGoods.getString("remark"));		 
		return goods;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getQuantity() {
		return quantity;
	}


	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}


	public String getTruckType() {
		return truckType;
	}


	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}


	public String getTruckLength() {
		return truckLength;
	}


	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}


	public String getExpectedPrice() {
		return expectedPrice;
	}


	public void setExpectedPrice(String expectedPrice) {
		this.expectedPrice = expectedPrice;
	}


	public String getPriceUnit() {
		return priceUnit;
	}


	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}


	public String getDeliveryDate() {
		return deliveryDate;
	}


	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}


	public String getIsInsure() {
		return isInsure;
	}


	public void setIsInsure(String isInsure) {
		this.isInsure = isInsure;
	}


	/**
	 * Overrides the superclass getId, so code holding this object as an Entity gets the listing id
	 * parsed from JSON.
	 */
	@Override
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getPushType() {
		return pushType;
	}


	public void setPushType(String pushType) {
		this.pushType = pushType;
	}


	public int getPushGoodsId() {
		return pushGoodsId;
	}


	public void setPushGoodsId(int pushGoodsId) {
		this.pushGoodsId = pushGoodsId;
	}
	
}
