package com.raldevio.epz.bean;

/**
 * 一条路况信息，由 RoadconditionList.parse 填写；id 为继承的 Entity.id。
 */
public class Roadcondition extends Entity {

	private static final long serialVersionUID = 1L;

	private String title; // 标题
	private String link; // 链接
	private String description; // 描述

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
