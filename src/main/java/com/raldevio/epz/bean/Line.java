/*
 * Holds one dedicated-route listing and builds it from a JSON object string in parse. Prices,
 * times and units are all kept as raw strings, and nothing here converts or validates them. parse
 * reads 19 required keys. Delivery deadline, frequency, costs, transit time, express flag and
 * departure time are filled only through their setters.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Line  extends Entity {
	/**
	 * Filled from the "id" string through StringUtils.toInt with 0 as its second argument, and
	 * returned by the overriding getId.
	 */
	private int id;
	private String title;// 标题
	private String author;
	private String departure;// 始发地
	private String arrival;// 目的地
	private String mobilePhone;
	private String pubDate;// 发布时间
	private String linkMan;//联系人
	private String age;
	/**
	 * Read as a separate string beside age; the two values are never combined or converted here.
	 */
	private String ageUnit;// 时效单位
	private String companyName;

	private String publishManId ;
	private String url;
	private String senderChatId;
	/**
	 * deliveryDeadline, frequence, frequenceValue, transTime, deliveryCosts, sendCosts, isExpress
	 * and departureTime are not read by parse. They stay null on a parsed Line unless their
	 * setters are called.
	 */
	private String deliveryDeadline;//发货截止
	private String frequence;//班次周期
	private String frequenceValue;//周期值
	private String transType;//运输方式
	private String deliveryCosts;//专递资费
	private String limit;//限行
	/**
	 * The three prices arrive as strings and are stored unparsed, so "" or non-numeric text passes
	 * through unchanged.
	 */
	private String lowestPrice;//最低价格
	private String heavyGoodsPrice;//重货价格
	private String lightGoodsPrice;//轻货价格
	private String transTime;//运输时间
	private String sendCosts;//送货费用
	private String isExpress;//是否有自动发货

	private String departureTime;//发车时间

	public String getIsExpress() {
		return isExpress;
	}

	public void setIsExpress(String isExpress) {
		this.isExpress = isExpress;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getDeliveryDeadline() {
		return deliveryDeadline;
	}

	public void setDeliveryDeadline(String deliveryDeadline) {
		this.deliveryDeadline = deliveryDeadline;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getDeliveryCosts() {
		return deliveryCosts;
	}

	public void setDeliveryCosts(String deliveryCosts) {
		this.deliveryCosts = deliveryCosts;
	}

	public String getSendCosts() {
		return sendCosts;
	}

	public void setSendCosts(String sendCosts) {
		this.sendCosts = sendCosts;
	}

	public String getFrequence() {
		return frequence;
	}

	public void setFrequence(String frequence) {
		this.frequence = frequence;
	}

	public String getFrequenceValue() {
		return frequenceValue;
	}

	public void setFrequenceValue(String frequenceValue) {
		this.frequenceValue = frequenceValue;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public String getLinkMan() {
		return linkMan;
	}
	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAgeUnit() {
		return ageUnit;
	}
	public void setAgeUnit(String ageUnit) {
		this.ageUnit = ageUnit;
	}
	public String getSenderChatId() {
		return senderChatId;
	}
	public void setSenderChatId(String senderChatId) {
		this.senderChatId = senderChatId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPublishManId() {
		return publishManId;
	}
	public void setPublishManId(String publishManId) {
		this.publishManId = publishManId;
	}
	public String getHeavyGoodsPrice() {
		return heavyGoodsPrice;
	}
	public void setHeavyGoodsPrice(String heavyGoodsPrice) {
		this.heavyGoodsPrice = heavyGoodsPrice;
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
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	
	/**
	 * All 19 keys are read with getString, so a missing one throws JSONException and no Line is
	 * returned. The keys are camel case ("linkMan", "publishManId", "departure", "pubDate"). Goods
	 * uses "linkman", "publishmanid", "departrue" and "publishDate", so the two payloads cannot
	 * share one parser.
	 */
	public static Line parse(String inputString) throws IOException, AppException, JSONException{
		
		JSONObject jsonObjectLine = new JSONObject(inputString);
		
		Line line = new Line();
		
		// Only id and companyName go through their setters; every other field is assigned
		// directly. Logic added to any other setter would therefore not run during parsing.
		line.setId(StringUtils.toInt(jsonObjectLine.getString("id"), 0));
		line.title= jsonObjectLine.getString("title");
		line.author = jsonObjectLine.getString("author");
		line.departure= jsonObjectLine.getString("departure");
		line.arrival = jsonObjectLine.getString("arrival");
		line.age = jsonObjectLine.getString("age");
		line.ageUnit = jsonObjectLine.getString("ageUnit");
		line.heavyGoodsPrice = jsonObjectLine.getString("heavyGoodsPrice");
		line.lightGoodsPrice = jsonObjectLine.getString("lightGoodsPrice");
		line.lowestPrice = jsonObjectLine.getString("lowestPrice");
		line.transType = jsonObjectLine.getString("transType");
		line.pubDate = jsonObjectLine.getString("pubDate");
		line.setCompanyName(jsonObjectLine.getString("companyName"));
		line.linkMan = jsonObjectLine.getString("linkMan");
		line.mobilePhone = jsonObjectLine.getString("mobilePhone");
		line.senderChatId = jsonObjectLine.getString("senderChatId");		
		line.url = jsonObjectLine.getString("url");
		line.publishManId = jsonObjectLine.getString("publishManId");
		// limit is stored as the raw string from the "limit" key, with no interpretation here.
		line.limit = jsonObjectLine.getString("limit");
		return line;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	
	/**
	 * Overrides the superclass getId, returning the value parse stored from the "id" key.
	 */
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
