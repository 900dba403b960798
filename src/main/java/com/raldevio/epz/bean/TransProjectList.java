/*
 * Turns one JSON reply into a page of transport projects plus the summary values sent with it.
 * parse builds a fresh instance and copies the top-level counts and strings into it. It then walks
 * the "transProjectList" array and appends one TransProject per element to the list that the
 * getter returns. Callers get the same list the parser filled, so adding to it changes this
 * object.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransProjectList extends Entity {

	private static final long serialVersionUID = 1L;
	private int pageSize;
	/**
	 * Read from the "transProjectCount" key and kept apart from the number of elements the array
	 * actually held.
	 */
	private int transProjectCount;
	private String memAuthentication;
	private String projectAllUrl;
	private String joinDriverCount;
	private String getDriverCount;
	/**
	 * Starts empty, so parsing an empty array still leaves a list here rather than null.
	 */
	private List<TransProject> transProjectlist = new ArrayList<TransProject>();

	public int getPageSize() {
		return pageSize;
	}

	public int getTransProjectCount() {
		return transProjectCount;
	}

	public List<TransProject> getTransProjectlist() {
		return transProjectlist;
	}

	public String getMemAuthentication() {
		return memAuthentication;
	}

	public void setMemAuthentication(String memAuthentication) {
		this.memAuthentication = memAuthentication;
	}

	public String getProjectAllUrl() {
		return projectAllUrl;
	}

	public void setProjectAllUrl(String projectAllUrl) {
		this.projectAllUrl = projectAllUrl;
	}

	public String getJoinDriverCount() {
		return joinDriverCount;
	}

	public void setJoinDriverCount(String joinDriverCount) {
		this.joinDriverCount = joinDriverCount;
	}

	public String getGetDriverCount() {
		return getDriverCount;
	}

	public void setGetDriverCount(String getDriverCount) {
		this.getDriverCount = getDriverCount;
	}

	/**
	 * Every key read here is required: getString throws JSONException for an absent key, so one
	 * missing field aborts the whole parse.
	 */
	public static TransProjectList parse(String inputString) throws IOException, AppException, JSONException {
		TransProjectList transProjectList = new TransProjectList();
		JSONObject jsonObject = new JSONObject(inputString);
		// Fetched before any scalar field, so a reply without the array fails before anything is
		// copied.
		JSONArray jsonArray = jsonObject.getJSONArray("transProjectList");

		// Counts arrive as JSON strings and are converted with 0 passed as the default.
		transProjectList.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		transProjectList.transProjectCount = StringUtils.toInt(jsonObject.getString("transProjectCount"), 0);
		transProjectList.setMemAuthentication(jsonObject.getString("authentication"));
		transProjectList.setProjectAllUrl(jsonObject.getString("projectAllUrl"));
		transProjectList.setJoinDriverCount(jsonObject.getString("joinDriverCount"));
		transProjectList.setGetDriverCount(jsonObject.getString("getDriverCount"));

		for (int i = 0; i < jsonArray.length(); i++) {
			// opt returns the element untyped, and an element that is not a JSON object fails this
			// cast.
			JSONObject jsonObjectCar = (JSONObject) jsonArray.opt(i);
			TransProject transProject = new TransProject();
			// id is assigned directly rather than through a setter, with the same 0 default as the
			// counts.
			transProject.id = StringUtils.toInt(jsonObjectCar.getString("id"), 0);
			transProject.setDeparture(jsonObjectCar.getString("departure"));
			transProject.setArrival(jsonObjectCar.getString("arrival"));
			transProject.setProjectName(jsonObjectCar.getString("projectName"));
			transProject.setProjectIntroduce(jsonObjectCar.getString("projectIntroduce"));
			transProject.setProjectUrl(jsonObjectCar.getString("projectUrl"));
			transProject.setProjectState(jsonObjectCar.getString("projectState"));
			transProject.setJoinState(jsonObjectCar.getString("joinState"));
			transProjectList.getTransProjectlist().add(transProject);
		}
		return transProjectList;
	}
}
