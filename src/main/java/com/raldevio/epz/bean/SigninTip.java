package com.raldevio.epz.bean;

/**
 * 签到日历中的一天，由 SigninDateList.parse 填写，各值保持服务端发来的文字。
 */
public class SigninTip extends Entity {

	private static final long serialVersionUID = 1L;

	private String day; // 日期
	private String week; // 星期
	private String point; // 可得积分
	private String state; // 签到状态

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
