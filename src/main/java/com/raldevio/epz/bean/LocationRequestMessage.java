package com.raldevio.epz.bean;

/**
 * 一条定位请求，由 LocationRequestMessageList.parse 填写。requestStatus：1 已同意，2 已拒绝，其他值为未处理。
 */
public class LocationRequestMessage extends Entity {

	private static final long serialVersionUID = 1L;

	private String companyName; // 请求方公司
	private String requestPhone; // 请求方电话
	private int requestStatus; // 请求状态
	private String chatId; // 聊天ID
	private String chatName; // 聊天名称
	private String requestTime; // 请求时间

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRequestPhone() {
		return requestPhone;
	}

	public void setRequestPhone(String requestPhone) {
		this.requestPhone = requestPhone;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
}
