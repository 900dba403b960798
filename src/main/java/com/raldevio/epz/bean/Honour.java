package com.raldevio.epz.bean;

/**
 * 我的荣誉中的一条记录，由 HonourList.parse 填写，各值保持服务端发来的文字。
 */
public class Honour extends Entity {

	private static final long serialVersionUID = 1L;

	private String number; // 排名
	private String mobile; // 手机号
	private String reward; // 奖励

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}
}
