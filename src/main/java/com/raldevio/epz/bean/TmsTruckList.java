/*
 * Parses a JSON truck listing into paging figures plus a list of TmsTruck records. parse reads
 * pageSize and truckCount, then maps each element of "tmsTruckList" to a TmsTruck, converting
 * numeric fields with toInt and trimming the publish time. All keys are required; any one missing
 * throws JSONException and fails the whole call.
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

public class TmsTruckList  extends Entity {
	
	public final static int CATALOG_ALL = 1;
	
	private int pageSize;
	/**
	 * Read from the response's truckCount value; it is separate from the number of records
	 * actually parsed.
	 */
	private int truckCount;
	private List<TmsTruck> trucklist=new ArrayList<TmsTruck>();
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTruckCount() {
		return truckCount;
	}
	
	public void setTruckCount(int truckCount) {
		this.truckCount = truckCount;
	}

	public List<TmsTruck> getTrucklist() {
		return trucklist;
	}
	
	public void setTrucklist(List<TmsTruck> trucklist) {
		this.trucklist = trucklist;
	}
	
	public static TmsTruckList parse(String inputString) throws IOException,
	AppException, JSONException {
		TmsTruckList trucklist = new TmsTruckList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("tmsTruckList");
		// Both top-level numbers go through toInt with 0 as the fallback.
		trucklist.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		trucklist.truckCount = StringUtils.toInt(jsonObject.getString("truckCount"), 0);
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast throws ClassCastException if an element is not a JSON object.
			JSONObject jsonObjectTruck = (JSONObject) jsonArray.opt(i);
			TmsTruck tmsTruck = new TmsTruck();
			tmsTruck.setId(StringUtils.toInt(jsonObjectTruck.getString("id"), 0));
			// Any nonzero integer becomes true and 0 becomes false. For example, "1" and "2" both
			// give true, while "0" gives false.
			tmsTruck.setOnroadLoad(StringUtils.toInt(jsonObjectTruck.getString("onroadLoad"), 0)==0?false:true);
			// Source and status are kept as integers, using toInt with 0 as the fallback.
			tmsTruck.setLocationSource(StringUtils.toInt(jsonObjectTruck.getString("locationSource"), 0));
			tmsTruck.setLocationStatus(StringUtils.toInt(jsonObjectTruck.getString("locationStatus"), 0));
			tmsTruck.setCurrentAddress(jsonObjectTruck.getString("currentAddress"));
			tmsTruck.setLatitude(jsonObjectTruck.getString("latitude"));
			tmsTruck.setLongitude(jsonObjectTruck.getString("longitude"));
			tmsTruck.setMemberId(StringUtils.toInt(jsonObjectTruck.getString("memberId"), 0));
			tmsTruck.setCurrentTime(jsonObjectTruck.getString("currentTime"));
			tmsTruck.setTruckNo(jsonObjectTruck.getString("truckNo"));
			tmsTruck.setWeight(jsonObjectTruck.getString("weight"));
			tmsTruck.setMobilePhone(jsonObjectTruck.getString("mobilePhone"));
			tmsTruck.setTruckLength(jsonObjectTruck.getString("truckLength"));
			tmsTruck.setGoodsTypeName(jsonObjectTruck.getString("goodsTypeName"));
			// The JSON key here is lowercase "linkman".
			tmsTruck.setLinkMan(jsonObjectTruck.getString("linkman"));
			tmsTruck.setTruckTypeName(jsonObjectTruck.getString("truckTypeName"));
			// keep only "yyyy-MM-dd HH:mm"
			String publishDate=jsonObjectTruck.getString("publishDate");
			// The length check matters because substring(0, 16) throws
			// StringIndexOutOfBoundsException on a shorter string. A 19-character value with
			// seconds is cut to its first 16 characters, and a value of 16 characters or fewer is
			// kept unchanged.
			if(publishDate.length()>16)
				publishDate=publishDate.substring(0, 16);
			tmsTruck.setPubDate(publishDate);
			// The response's chatId is stored as the truck's chat UId, and chatName follows as a
			// separate required key.
			tmsTruck.setChatUId(jsonObjectTruck.getString("chatId"));
			tmsTruck.setChatName(jsonObjectTruck.getString("chatName"));
			trucklist.getTrucklist().add(tmsTruck);
		}	
		return trucklist;
	}
}
