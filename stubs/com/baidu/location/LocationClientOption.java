/*
 * Stand-in for the Baidu LocationClientOption: the coordinate type and address type a location
 * request asks for.
 */
package com.baidu.location;

public class LocationClientOption {

	private String coorType = "gcj02";
	private String addrType = "";

	/** 坐标系，如 "bd09ll"（百度经纬度）。 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** "all" 时定位结果带地址信息，否则只有经纬度。 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public String getAddrType() {
		return addrType;
	}
}
