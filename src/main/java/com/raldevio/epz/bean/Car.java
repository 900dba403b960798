package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条车源。列表项由 CarList.parse 填写，详情由 parse 填写，发布与修改车源时由界面填写后提交。
 * ageUnit 为 "d"（天）或 "h"（小时）。selectState 是推送列表中的勾选状态，未设置时为 null。
 */
public class Car extends Entity {

	private static final long serialVersionUID = 1L;

	private String carNo; // 车牌号
	private String weight; // 载重
	private String mobilePhone; // 手机
	private String carLength; // 车长
	private String goodsTypeName; // 货物类型
	private String departure; // 出发地
	private String arrival; // 目的地
	private String linkMan; // 联系人
	private String carTypeName; // 车型
	private String pubDate; // 发布时间
	private String author; // 发布人
	private String price; // 运费
	private String limit; // 运费单位
	private String frequence; // 刷新时间
	private String frequenceValue; // 计价单位数值
	private String ageUnit; // 车龄单位
	private String age; // 车龄
	private String status; // 状态
	private String isRealnameAuto; // 是否实名认证
	private String viewCount; // 浏览量
	private String currentAddress; // 当前位置
	private String url; // 链接
	private String pictures; // 车辆图片
	private String publishManId; // 发布人ID
	private String senderChatId; // 发布人聊天ID
	private Boolean selectState; // 选择状态

	public void setId(int id) {
		this.id = id;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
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

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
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

	public String getAgeUnit() {
		return ageUnit;
	}

	public void setAgeUnit(String ageUnit) {
		this.ageUnit = ageUnit;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsRealnameAuto() {
		return isRealnameAuto;
	}

	public void setIsRealnameAuto(String isRealnameAuto) {
		this.isRealnameAuto = isRealnameAuto;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getPublishManId() {
		return publishManId;
	}

	public void setPublishManId(String publishManId) {
		this.publishManId = publishManId;
	}

	public String getSenderChatId() {
		return senderChatId;
	}

	public void setSenderChatId(String senderChatId) {
		this.senderChatId = senderChatId;
	}

	public Boolean getSelectState() {
		return selectState;
	}

	public void setSelectState(Boolean selectState) {
		this.selectState = selectState;
	}

	/**
	 * 解析车源详情（car_detail）的 JSON 对象。除 currentAddress 与 pictures 外各键都必须有，缺了抛
	 * JSONException。与 CarList.parse 一样，"linkman" 同时填 linkMan 和 author，"frequence" 填
	 * frequenceValue；publishDate 为 "" 或至少 10 个字符（界面取前 10 个字符作日期）。
	 * pictures 为以 ";" 分隔的 小图;大图;小图;大图… 链接。
	 */
	public static Car parse(String inputString) throws IOException, AppException, JSONException {
		JSONObject jsonObjectCar = new JSONObject(inputString);
		Car car = new Car();
		car.setId(StringUtils.toInt(jsonObjectCar.getString("id"), 0));
		car.setCarNo(jsonObjectCar.getString("carNo"));
		car.setWeight(jsonObjectCar.getString("weight"));
		car.setMobilePhone(jsonObjectCar.getString("mobilePhone"));
		car.setCarLength(jsonObjectCar.getString("carLength"));
		car.setGoodsTypeName(jsonObjectCar.getString("goodsTypeName"));
		car.setDeparture(jsonObjectCar.getString("departure"));
		car.setArrival(jsonObjectCar.getString("arrival"));
		car.setLinkMan(jsonObjectCar.getString("linkman"));
		car.setAuthor(jsonObjectCar.getString("linkman"));
		car.setCarTypeName(jsonObjectCar.getString("carTypeName"));
		car.setPubDate(jsonObjectCar.getString("publishDate"));
		car.setPrice(jsonObjectCar.getString("price")); // 运费
		car.setLimit(jsonObjectCar.getString("limit")); // 运费单位
		car.setFrequenceValue(jsonObjectCar.getString("frequence")); // 计价单位数值
		car.setAgeUnit(jsonObjectCar.getString("ageUnit")); // 车龄单位
		car.setAge(jsonObjectCar.getString("age")); // 车龄
		car.setStatus(jsonObjectCar.getString("status")); // 状态
		car.setUrl(jsonObjectCar.getString("url"));
		car.setPublishManId(jsonObjectCar.getString("publishmanid")); // 发布人ID，"0" 表示无
		car.setSenderChatId(jsonObjectCar.getString("senderChatId")); // 发布人聊天ID
		if (jsonObjectCar.has("currentAddress")) {
			car.setCurrentAddress(jsonObjectCar.getString("currentAddress")); // 当前位置
		}
		if (jsonObjectCar.has("pictures")) {
			car.setPictures(jsonObjectCar.getString("pictures")); // 车辆图片
		}
		return car;
	}
}
