/*
 * Collects the "month" string of each element of the "onroadMonthList" array, in array order, into
 * codeList. Duplicates are kept as given.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在途运单月份信息
 * 
 */
public class OnroadMonthList extends Entity {
	private List<String> codeList = new ArrayList<String>();

	public List<String> getCodeList() {
		return codeList;
	}

	public void setCodeList(List<String> codeList) {
		this.codeList = codeList;
	}

	public static OnroadMonthList parse(String inputString) throws IOException, AppException,
			JSONException {
		OnroadMonthList onroadMonthList = new OnroadMonthList();

		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("onroadMonthList");

		for (int i = 0; i < jsonArray.length(); i++) {
			// A missing "month" key throws JSONException, and a non-object element throws
			// ClassCastException, ending the parse.
			JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
			
			onroadMonthList.getCodeList().add(
					jsonObjectGoods.getString("month"));
		}
		
		return onroadMonthList;
	}
}
