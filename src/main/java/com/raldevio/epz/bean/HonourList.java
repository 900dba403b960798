/*
 * Parses the honour page from JSON. The top-level "rewardTitle" and "rewardDetail" strings are
 * read, along with a "honourList" array. Each array element becomes one Honour holding number,
 * mobile and reward, appended in array order.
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
 * 我的荣誉
 */
public class HonourList extends Entity{
	
	public final static int CATALOG_ALL         = 1;

	private String rewardTitle;
	private String rewardDetail;
	
	private List<Honour> honourList = new ArrayList<Honour>();

	
	public static int getCatalogAll() {
		return CATALOG_ALL;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public String getRewardDetail() {
		return rewardDetail;
	}

	public List<Honour> getHonourList() {
		return honourList;
	}

	
	public static HonourList parse(String inputString) throws IOException, AppException, JSONException {
		HonourList honourlist = new HonourList();
		
		JSONObject jsonObject = new JSONObject(inputString);
		
		// Every key here and in each element is required; a missing one throws JSONException and
		// no list is returned. An array element that is not an object fails the JSONObject cast.
		JSONArray jsonArray = jsonObject.getJSONArray("honourList");

		honourlist.rewardDetail = jsonObject.getString("rewardDetail");
		honourlist.rewardTitle = jsonObject.getString("rewardTitle");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectCar = (JSONObject) jsonArray.opt(i);
			Honour honour = new Honour();
			honour.setNumber(jsonObjectCar.getString("number"));
			honour.setMobile(jsonObjectCar.getString("mobile"));
			honour.setReward(jsonObjectCar.getString("reward"));
			
			honourlist.getHonourList().add(honour);
		}
		
		return honourlist;
	}
	
	
}
