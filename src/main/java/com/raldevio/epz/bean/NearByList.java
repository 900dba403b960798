/*
 * Builds a NearByList from a JSON string whose "nearByList" array holds one object per nearby
 * entry, turning each into a NearBy and appending it to the list. parse reads only the chat id,
 * name, coordinates and car number. parseByPage also reads the paging totals and the address,
 * portrait, distance, truck and member fields. Both create a fresh instance per call and share no
 * state.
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

public class NearByList extends Entity {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 分页容量
	 */
	private int pageSize;
	
	/**
	 * 总次数
	 */
	private int NearByCount;
	/**
	 * Created empty with the object, so callers of getNearByList never get null. Both parse
	 * methods fill it by appending through that getter.
	 */
	private List<NearBy> nearByList = new ArrayList<NearBy>();
	
	public int getPageSize() {
		return pageSize;
	}
	
	public int getNearByCount() {
		return NearByCount;
	}
	
	public List<NearBy> getNearByList() {
		return nearByList;
	}
	
	/**
	 * Reads only the "nearByList" array. pageSize and NearByCount keep their field default of 0
	 * here.
	 */
	public static NearByList parse(String inputString) throws IOException, AppException,
			JSONException {
		NearByList nearByList = new NearByList();
		JSONObject jsonObject = new JSONObject(inputString);
		
		JSONArray jsonArray = jsonObject.getJSONArray("nearByList");
		
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each array element must be a JSON object. Any other element makes this cast throw
			// ClassCastException.
			JSONObject jsonObjectNearBy = (JSONObject) jsonArray.opt(i);
			NearBy nearBy = new NearBy();
			// A missing key makes getString throw JSONException. That applies to every getString
			// call in both loops, so every key read here must be present in every element.
			nearBy.setChatId(StringUtils.toInt(jsonObjectNearBy
					.getString("chatId"), 0));
			nearBy.setChatName(jsonObjectNearBy.getString("chatName"));
			// A value that is not numeric text makes Double.parseDouble throw
			// NumberFormatException. That exception is not declared and leaves the method, and no
			// NearByList is returned.
			nearBy.setLatitude(jsonObjectNearBy.getString("latitude") == null ? null : Double.valueOf(Double.parseDouble(jsonObjectNearBy.getString("latitude"))));
			nearBy.setLongitude(jsonObjectNearBy.getString("longitude") == null ? null : Double.valueOf(Double.parseDouble(jsonObjectNearBy.getString("longitude"))));
			nearBy.setCarNO(jsonObjectNearBy.getString("carNo"));
			
			nearByList.getNearByList().add(nearBy);
		}
		return nearByList;
	}
	
	public static NearByList parseByPage(String inputString) throws IOException, AppException,
			JSONException {
		NearByList nearByList = new NearByList();
		JSONObject jsonObject = new JSONObject(inputString);
		
		JSONArray jsonArray = jsonObject.getJSONArray("nearByList");
		// Both totals are read from the top-level object, not from the array elements, and both
		// keys must be present.
		nearByList.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		nearByList.NearByCount = StringUtils.toInt(jsonObject.getString("NearByCount"), 0);
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectNearBy = (JSONObject) jsonArray.opt(i);
			NearBy nearBy = new NearBy();
			nearBy.setChatId(StringUtils.toInt(jsonObjectNearBy
					.getString("chatId"), 0));
			nearBy.setChatName(jsonObjectNearBy.getString("chatName"));
			nearBy.setLatitude(jsonObjectNearBy.getString("latitude") == null ? null : Double.valueOf(Double.parseDouble(jsonObjectNearBy.getString("latitude"))));
			nearBy.setLongitude(jsonObjectNearBy.getString("longitude") == null ? null : Double.valueOf(Double.parseDouble(jsonObjectNearBy.getString("longitude"))));
			nearBy.setCarNO(jsonObjectNearBy.getString("carNo"));
			nearBy.setAddress(jsonObjectNearBy.getString("address"));
			nearBy.setUserPortrait(jsonObjectNearBy.getString("userportrait"));
			nearBy.setDistance(jsonObjectNearBy.getString("distance"));
			nearBy.setTruckType(jsonObjectNearBy.getString("truckType"));
			nearBy.setTrucklength(jsonObjectNearBy.getString("trucklength"));
			nearBy.setMemberId(jsonObjectNearBy.getString("memberId"));
			
			nearByList.getNearByList().add(nearBy);
		}
		return nearByList;
	}
}
