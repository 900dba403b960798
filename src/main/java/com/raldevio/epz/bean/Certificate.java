package com.raldevio.epz.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员的车辆与认证信息，由 CertificateList.parse 填写；certificateDetailList 是其各项证件。
 */
public class Certificate extends Entity {

	private static final long serialVersionUID = 1L;

	private String username; // 姓名
	private String truckNo; // 车牌号
	private String truckType; // 车辆类型
	private String truckTypeValue; // 车辆类型数值
	private String truckLength; // 车长
	private String truckLengthValue; // 车长数值
	private String face; // 小头像
	private String gender; // 性别
	private int coins; // 配载币
	private int points; // 积分
	private String weight; // 载重
	private String notMustStatus; // 非必填认证状态
	private String isMustStatus; // 必填认证状态
	private String memberName; // 会员名称
	private String willexpire; // 到期
	private String validCoupon; // 优惠券
	private String company; // 公司
	private String companyType; // 公司类型
	private String companyTypeValue; // 公司类型数值
	private List<CertificateDetail> certificateDetailList = new ArrayList<CertificateDetail>(); // 证件列表

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getTruckType() {
		return truckType;
	}

	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}

	public String getTruckTypeValue() {
		return truckTypeValue;
	}

	public void setTruckTypeValue(String truckTypeValue) {
		this.truckTypeValue = truckTypeValue;
	}

	public String getTruckLength() {
		return truckLength;
	}

	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}

	public String getTruckLengthValue() {
		return truckLengthValue;
	}

	public void setTruckLengthValue(String truckLengthValue) {
		this.truckLengthValue = truckLengthValue;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getNotMustStatus() {
		return notMustStatus;
	}

	public void setNotMustStatus(String notMustStatus) {
		this.notMustStatus = notMustStatus;
	}

	public String getIsMustStatus() {
		return isMustStatus;
	}

	public void setIsMustStatus(String isMustStatus) {
		this.isMustStatus = isMustStatus;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getWillexpire() {
		return willexpire;
	}

	public void setWillexpire(String willexpire) {
		this.willexpire = willexpire;
	}

	public String getValidCoupon() {
		return validCoupon;
	}

	public void setValidCoupon(String validCoupon) {
		this.validCoupon = validCoupon;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getCompanyTypeValue() {
		return companyTypeValue;
	}

	public void setCompanyTypeValue(String companyTypeValue) {
		this.companyTypeValue = companyTypeValue;
	}

	public List<CertificateDetail> getCertificateDetailList() {
		return certificateDetailList;
	}

	public void setCertificateDetailList(List<CertificateDetail> certificateDetailList) {
		this.certificateDetailList = certificateDetailList;
	}
}
