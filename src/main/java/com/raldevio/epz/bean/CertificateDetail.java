package com.raldevio.epz.bean;

/**
 * 一项证件（行驶证、车辆图片等），由 CertificateList.parse 填写；id 为继承的 Entity.id（JSON 的 "mId"）。
 * bitmapLocalUrl 是刚拍摄、尚未上传的本地图片路径，有它时优先显示它。
 */
public class CertificateDetail extends Entity {

	private static final long serialVersionUID = 1L;

	private String name; // 证件名称
	private int isMust; // 是否必填
	private String sUrl; // 小图链接
	private String status; // 认证状态
	private String reason; // 失败原因
	private String bitmapLocalUrl; // 本地图片路径

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsMust() {
		return isMust;
	}

	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}

	public String getsUrl() {
		return sUrl;
	}

	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getBitmapLocalUrl() {
		return bitmapLocalUrl;
	}

	public void setBitmapLocalUrl(String bitmapLocalUrl) {
		this.bitmapLocalUrl = bitmapLocalUrl;
	}
}
