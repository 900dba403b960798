package com.raldevio.epz.bean;

/**
 * 我的收藏中的一条，由 FavoriteList.parse 填写；id 为继承的 Entity.id。
 * name 是收藏类别（如 "普通货源"、"车源"、"专线"），infoId 是所收藏信息的编号。
 */
public class Favorite extends Entity {

	private static final long serialVersionUID = 1L;

	private int infoId; // 信息ID
	private String title; // 标题
	private String name; // 类别
	private String url; // 链接
	private String collectiondate; // 收藏时间

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCollectiondate() {
		return collectiondate;
	}

	public void setCollectiondate(String collectiondate) {
		this.collectiondate = collectiondate;
	}
}
