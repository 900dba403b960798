/*
 * Stand-in for the Baidu MKSuggestionInfo: one suggested place (name, city, district).
 */
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	/** 地名 */
	public String key;
	/** 所在城市 */
	public String city;
	/** 所在区县 */
	public String district;

	public MKSuggestionInfo(String key, String city, String district) {
		this.key = key;
		this.city = city;
		this.district = district;
	}
}
