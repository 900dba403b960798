package com.raldevio.epz.bean;

/**
 * 一个运输项目，由 TransProjectList.parse 填写；id 为继承的 Entity.id。
 * joinState 为 "true" 表示已加入。
 */
public class TransProject extends Entity {

	private static final long serialVersionUID = 1L;

	private String departure; // 出发地
	private String arrival; // 目的地
	private String projectName; // 项目名称
	private String projectIntroduce; // 项目介绍
	private String projectUrl; // 项目链接
	private String projectState; // 项目状态
	private String joinState; // 加入状态

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getArrival() {
		return arrival;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectIntroduce() {
		return projectIntroduce;
	}

	public void setProjectIntroduce(String projectIntroduce) {
		this.projectIntroduce = projectIntroduce;
	}

	public String getProjectUrl() {
		return projectUrl;
	}

	public void setProjectUrl(String projectUrl) {
		this.projectUrl = projectUrl;
	}

	public String getProjectState() {
		return projectState;
	}

	public void setProjectState(String projectState) {
		this.projectState = projectState;
	}

	public String getJoinState() {
		return joinState;
	}

	public void setJoinState(String joinState) {
		this.joinState = joinState;
	}
}
