package com.raldevio.epz.bean;

/**
 * 一条短途运输（班车）车源，由 ShortTransportList.parse 填写，也由发布界面填写后提交。
 * isTeam、isRealnameAuto 保持服务端发来的文字。
 */
public class ShortTransport extends Entity {

	private static final long serialVersionUID = 1L;

	private String contactName; // 联系人
	private String contactMobile; // 联系电话
	private String isRealnameAuto; // 是否实名认证
	private String truckNo; // 车牌号
	private String truckLength; // 车长
	private Double truckWeight; // 载重
	private String truckType; // 车型
	private String publishDate; // 发布时间
	private String distance; // 距离
	private String currentAddress; // 当前位置
	private String chatId; // 聊天ID
	private Double beginPrice; // 起步价
	private String isTeam; // 是否车队
	private String remark; // 备注

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getIsRealnameAuto() {
		return isRealnameAuto;
	}

	public void setIsRealnameAuto(String isRealnameAuto) {
		this.isRealnameAuto = isRealnameAuto;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getTruckLength() {
		return truckLength;
	}

	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}

	public Double getTruckWeight() {
		return truckWeight;
	}

	public void setTruckWeight(Double truckWeight) {
		this.truckWeight = truckWeight;
	}

	public String getTruckType() {
		return truckType;
	}

	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public Double getBeginPrice() {
		return beginPrice;
	}

	public void setBeginPrice(Double beginPrice) {
		this.beginPrice = beginPrice;
	}

	public String getIsTeam() {
		return isTeam;
	}

	public void setIsTeam(String isTeam) {
		this.isTeam = isTeam;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
