/*
 * Holds a name and two URL strings; the class has no parser, and its accessors only read and write
 * those three fields.
 */
package com.raldevio.epz.bean;

/**
 * 逸品赠返回的Bitmap资源实体类
 */
public class EpzBitmap extends Entity {
	
	private String name;
	private String sUrl;
	private String bUrl;
	
	private static final long serialVersionUID = 1L;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getsUrl() {
		return sUrl;
	}
	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}
	public String getbUrl() {
		return bUrl;
	}
	public void setbUrl(String bUrl) {
		this.bUrl = bUrl;
	}
}
