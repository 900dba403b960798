package com.raldevio.epz.bean;

/**
 * 附近的一辆车，由 NearByList 的两个解析方法填写。经纬度可为 null。
 */
public class NearBy extends Entity {

	private static final long serialVersionUID = 1L;

	private int chatId; // 聊天ID
	private String chatName; // 聊天名称
	private Double latitude; // 纬度
	private Double longitude; // 经度
	private String carNO; // 车牌号
	private String address; // 地址
	private String userPortrait; // 头像
	private String distance; // 距离
	private String truckType; // 车型
	private String trucklength; // 车长
	private String memberId; // 会员ID

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getCarNO() {
		return carNO;
	}

	public void setCarNO(String carNO) {
		this.carNO = carNO;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserPortrait() {
		return userPortrait;
	}

	public void setUserPortrait(String userPortrait) {
		this.userPortrait = userPortrait;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTruckType() {
		return truckType;
	}

	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}

	public String getTrucklength() {
		return trucklength;
	}

	public void setTrucklength(String trucklength) {
		this.trucklength = trucklength;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
