/*
 * Stand-in for the Baidu BDLocation: one location fix (coordinates, and the address when asked
 * for), as LocationClient delivers it.
 */
package com.baidu.location;

public class BDLocation {

	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private String time;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;

	BDLocation(int locType, double latitude, double longitude, String time, String addrStr,
			String province, String city, String district, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	/** 定位结果类型，61 或 161 为成功。 */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位时间，yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}

	/** 详细地址；未要求地址时为 null。 */
	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public boolean hasAddr() {
		return addrStr != null;
	}
}
