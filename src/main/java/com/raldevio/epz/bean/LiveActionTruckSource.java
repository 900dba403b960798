/*
 * Holds one truck or goods posting as plain string and int fields with getters and setters, and
 * has no logic of its own. LiveActionTruckSourceList.parse and parseDetail fill it from JSON
 * items. parseDetail sets more fields than parse (price, transDays, type, memType, the three price
 * strings and a picture list), so on items built by parse those fields stay null or 0.
 */
package com.raldevio.epz.bean;

import java.util.List;

public class LiveActionTruckSource  extends Entity  {
	   
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled from the item's "id" string, not from a key named objid.
	 */
	private int objid;
	
	/**
	 * Set only by parseDetail, from "sourceType" through Integer.parseInt; stays 0 on items built
	 * by parse.
	 */
	private int type;
	
	private String title;
	
	private String pubDate;
	
	/**
	 * Filled from the item's "publishman" key.
	 */
	private String author;
	
	/**
	 * Filled from the JSON key spelled "departrue", read exactly as written in both parse methods.
	 */
	private String departure;
	
	private String arrival;
	
	private String catalogType;
	
	private String goodsCdesc;
	
	private String goodsWeight;
	
	private String categoryName;
	
	private String truckNo;
	
	/**
	 * longitude, latitude and currentAddress are null when the item lacks the key, because both
	 * parse methods check has before calling getString.
	 */
	private String longitude;
	
	private String latitude;
	
	private String currentAddress;
	
	/**
	 * Filled from "publishMemId".
	 */
	private String publishUid;
	
	/**
	 * Filled from "sUrl"; bTruckUrl is filled from "bUrl".
	 */
	private String sTruckUrl;
	
	private String bTruckUrl;
	
	private String price;
	
	private String ContactMobile;
	
	private String transDays;
	
	/**
	 * Null until set. parseDetail gives each item its own new list, built from the response's
	 * top-level "picList".
	 */
	private List<EpzBitmap> epzBitmapList;
	
	private String chatId;
	
	private String chatName;
	
	/**
	 * Neither parse method sets authorImg, isRealnameAuto or signInStr on an item; parseDetail
	 * stores the matching values on the LiveActionTruckSourceList itself.
	 */
	private String authorImg;
	
	private String isRealnameAuto;
	
	private String signInStr;
	
	private String memType;
	
	/**
	 * parseDetail fills this from the key "heavyGoodsPrice", which ends in "Goods" although the
	 * field and its accessors use "Good".
	 */
	private String heavyGoodPrice;
	
	private String lightGoodsPrice;
	
	private String lowestPrice;

	public int getObjid() {
		return objid;
	}

	public void setObjid(int objid) {
		this.objid = objid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public String getCatalogType() {
		return catalogType;
	}

	public void setCatalogType(String catalogType) {
		this.catalogType = catalogType;
	}

	public String getGoodsCdesc() {
		return goodsCdesc;
	}

	public void setGoodsCdesc(String goodsCdesc) {
		this.goodsCdesc = goodsCdesc;
	}

	public String getGoodsWeight() {
		return goodsWeight;
	}

	public void setGoodsWeight(String goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getPublishUid() {
		return publishUid;
	}

	public void setPublishUid(String publishUid) {
		this.publishUid = publishUid;
	}

	public String getsTruckUrl() {
		return sTruckUrl;
	}

	public void setsTruckUrl(String sTruckUrl) {
		this.sTruckUrl = sTruckUrl;
	}

	public String getbTruckUrl() {
		return bTruckUrl;
	}

	public void setbTruckUrl(String bTruckUrl) {
		this.bTruckUrl = bTruckUrl;
	}
	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getContactMobile() {
		return ContactMobile;
	}

	/**
	 * The parameter differs from the capitalised field only in case, so this plain assignment
	 * writes the field without this.
	 */
	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}

	public String getTransDays() {
		return transDays;
	}

	public void setTransDays(String transDays) {
		this.transDays = transDays;
	}
	
	public List<EpzBitmap> getEpzBitmapList() {
		return epzBitmapList;
	}

	public void setEpzBitmapList(List<EpzBitmap> epzBitmapList) {
		this.epzBitmapList = epzBitmapList;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getAuthorImg() {
		return authorImg;
	}

	public void setAuthorImg(String authorImg) {
		this.authorImg = authorImg;
	}

	public String getIsRealnameAuto() {
		return isRealnameAuto;
	}

	public void setIsRealnameAuto(String isRealnameAuto) {
		this.isRealnameAuto = isRealnameAuto;
	}

	public String getSignInStr() {
		return signInStr;
	}

	public void setSignInStr(String signInStr) {
		this.signInStr = signInStr;
	}

	public String getMemType() {
		return memType;
	}

	public void setMemType(String memType) {
		this.memType = memType;
	}

	public String getHeavyGoodPrice() {
		return heavyGoodPrice;
	}

	public void setHeavyGoodPrice(String heavyGoodPrice) {
		this.heavyGoodPrice = heavyGoodPrice;
	}

	public String getLightGoodsPrice() {
		return lightGoodsPrice;
	}

	public void setLightGoodsPrice(String lightGoodsPrice) {
		this.lightGoodsPrice = lightGoodsPrice;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	
}
