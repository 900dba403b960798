/*
 * Parses a JSON short-transport listing into paging figures plus a list of ShortTransport records.
 * parse reads pageSize and count from the top level, then builds one ShortTransport from each
 * element of the "shorttransportlist" array and appends it in array order. Every per-record key is
 * required, and two of them must also be numeric.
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

public class ShortTransportList  extends Entity {
	
	public final static int CATALOG_ALL = 1;
	
	private int pageSize;
	/**
	 * Taken from the response's count value, separately from how many records the array actually
	 * holds.
	 */
	private int count;
	/**
	 * Initialized empty so parse can append directly; the getter returns this live list.
	 */
	private List<ShortTransport> shortTransportlist=new ArrayList<ShortTransport>();
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public List<ShortTransport> getShortTransportlist() {
		return shortTransportlist;
	}
	
	public void setShortTransportlist(List<ShortTransport> shortTransportlist) {
		this.shortTransportlist = shortTransportlist;
	}
	
	/**
	 * Any missing key throws JSONException, and a non-numeric truckWeight or beginPrice throws
	 * NumberFormatException. In either case the whole call fails with no partial list.
	 */
	public static ShortTransportList parse(String inputString) throws IOException,
	AppException, JSONException {
		ShortTransportList list = new ShortTransportList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("shorttransportlist");
		list.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		// Both top-level numbers arrive as strings and go through toInt with 0 as the fallback.
		list.count = StringUtils.toInt(jsonObject.getString("count"), 0);
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast throws ClassCastException if an element is not a JSON object.
			JSONObject jsonObjectShortTransport = (JSONObject) jsonArray.opt(i);
			ShortTransport shortTranspost = new ShortTransport();
			shortTranspost.setId(StringUtils.toInt(jsonObjectShortTransport.getString("id"), 0));
			shortTranspost.setContactName(jsonObjectShortTransport.getString("contactName"));
			shortTranspost.setContactMobile(jsonObjectShortTransport.getString("contactMobile"));
			// isRealnameAuto is mandatory here and has no "0" default.
			shortTranspost.setIsRealnameAuto(jsonObjectShortTransport.getString("isRealnameAuto"));
			shortTranspost.setTruckNo(jsonObjectShortTransport.getString("truckNo"));
			shortTranspost.setTruckLength(jsonObjectShortTransport.getString("truckLength"));
			// parseDouble accepts decimal text such as "12.5" and throws NumberFormatException for
			// any text that is not a number.
			shortTranspost.setTruckWeight(Double.parseDouble(jsonObjectShortTransport.getString("truckWeight")));
			shortTranspost.setTruckType(jsonObjectShortTransport.getString("truckType"));
			shortTranspost.setPublishDate(jsonObjectShortTransport.getString("publishDate"));
			shortTranspost.setDistance(jsonObjectShortTransport.getString("distance"));
			shortTranspost.setCurrentAddress(jsonObjectShortTransport.getString("currentAddress"));
			shortTranspost.setChatId(jsonObjectShortTransport.getString("chatId"));
			// beginPrice uses the same conversion, so one record with a non-numeric price aborts
			// the whole parse.
			shortTranspost.setBeginPrice(Double.parseDouble(jsonObjectShortTransport.getString("beginPrice")));
			shortTranspost.setIsTeam(jsonObjectShortTransport.getString("isTeam"));
			list.getShortTransportlist().add(shortTranspost);
		}	
		return list;
	}
}
