package com.raldevio.epz.bean;

/**
 * 常用车辆（车队中的一辆车），由 TmsTruckList.parse 填写，也由发布常用车辆界面填写后提交。
 * locationSource 为 2 时位置来自基站，其他为手机定位；locationStatus：0 可请求定位，1 等待答复，2 已定位，
 * 3 已拒绝，其他值为无法定位。
 */
public class TmsTruck extends Entity {

	private static final long serialVersionUID = 1L;

	private boolean onroadLoad; // 是否在途
	private int locationSource; // 定位来源
	private int locationStatus; // 定位请求状态
	private String currentAddress; // 当前位置
	private String latitude; // 纬度
	private String longitude; // 经度
	private int memberId; // 司机会员ID
	private String currentTime; // 定位时间
	private String truckNo; // 车牌号
	private String weight; // 载重
	private String mobilePhone; // 手机
	private String truckLength; // 车长
	private String goodsTypeName; // 车辆种类
	private String linkMan; // 司机
	private String truckTypeName; // 车型
	private String pubDate; // 发布时间
	private String chatUId; // 聊天ID
	private String chatName; // 聊天名称

	public void setId(int id) {
		this.id = id;
	}

	public boolean getOnroadLoad() {
		return onroadLoad;
	}

	public void setOnroadLoad(boolean onroadLoad) {
		this.onroadLoad = onroadLoad;
	}

	public int getLocationSource() {
		return locationSource;
	}

	public void setLocationSource(int locationSource) {
		this.locationSource = locationSource;
	}

	public int getLocationStatus() {
		return locationStatus;
	}

	public void setLocationStatus(int locationStatus) {
		this.locationStatus = locationStatus;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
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

	public String getTruckLength() {
		return truckLength;
	}

	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getTruckTypeName() {
		return truckTypeName;
	}

	public void setTruckTypeName(String truckTypeName) {
		this.truckTypeName = truckTypeName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getChatUId() {
		return chatUId;
	}

	public void setChatUId(String chatUId) {
		this.chatUId = chatUId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
}
