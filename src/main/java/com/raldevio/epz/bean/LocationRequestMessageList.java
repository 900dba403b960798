/*
 * Builds a page of LocationRequestMessage records from a JSON response. parse converts the
 * top-level "pageSize" and "count" strings to ints and appends one message for each element of
 * "locationRequestList", in array order, trimming each request time to a fixed length first.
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

public class LocationRequestMessageList extends Entity {
	public final static int CATALOG_ALL = 1;

	private int pageSize;

	private int count;

	/**
	 * Starts empty so parse can append to it directly; only the setter replaces it.
	 */
	private List<LocationRequestMessage> locationRequestMessageList = new ArrayList<LocationRequestMessage>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public static LocationRequestMessageList parse(String inputString)
			throws IOException, AppException, JSONException {
		LocationRequestMessageList list = new LocationRequestMessageList();
		JSONObject jsonObject = new JSONObject(inputString);
		// A missing "locationRequestList", or any required key missing from an element, throws
		// JSONException, so no partial list is returned.
		JSONArray jsonArray = jsonObject.getJSONArray("locationRequestList");
		list.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		list.count = StringUtils.toInt(
				jsonObject.getString("count"), 0);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectLocationRequest = (JSONObject) jsonArray.opt(i);
			LocationRequestMessage message = new LocationRequestMessage();
			message.setId(StringUtils.toInt(jsonObjectLocationRequest.getString("id"), 0));
			message.setCompanyName(jsonObjectLocationRequest.getString("companyName"));
			message.setRequestPhone(jsonObjectLocationRequest.getString("requestPhone"));
			// requestStatus, like id, is converted with 0 passed as the fallback; the other fields
			// are copied as strings.
			message.setRequestStatus(StringUtils.toInt(jsonObjectLocationRequest.getString("requestStatus"), 0));
			message.setChatId(jsonObjectLocationRequest.getString("chatId"));
			message.setChatName(jsonObjectLocationRequest.getString("chatName"));
			String requestTime = jsonObjectLocationRequest.getString("requestTime");
			// keep only "yyyy-MM-dd HH:mm"
			if(requestTime.length() > 16){
				requestTime = requestTime.substring(0, 16);
			}
			message.setRequestTime(requestTime);
			list.getLocationRequestMessageList().add(message);
		}

		return list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	} 

	public List<LocationRequestMessage> getLocationRequestMessageList() {
		return locationRequestMessageList;
	}

	public void setLocationRequestMessageList(List<LocationRequestMessage> locationRequestMessageList) {
		this.locationRequestMessageList = locationRequestMessageList;
	}
}
