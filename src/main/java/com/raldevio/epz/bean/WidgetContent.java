package com.raldevio.epz.bean;

/**
 * 桌面小部件列表中的一条内容，由 WidgetContentList.parse 填写。
 */
public class WidgetContent extends Entity {

	private static final long serialVersionUID = 1L;

	private int billID; // 运单ID
	private String type; // 类型
	private String content; // 内容
	private String contentSupplement; // 补充内容
	private String title; // 标题
	private String date; // 日期

	public int getBillID() {
		return billID;
	}

	public void setBillID(int billID) {
		this.billID = billID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentSupplement() {
		return contentSupplement;
	}

	public void setContentSupplement(String contentSupplement) {
		this.contentSupplement = contentSupplement;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
