/*
 * Parses a response that carries a year string and a "carLocationInfolist" array of address/date
 * pairs into a CarLocation. parse builds the whole list and attaches it with the setter at the
 * end. A CarLocation created any other way has a null list until setCarLocationInfoList is called.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarLocation extends Entity {

    private String year;

	/**
	 * Not initialized here, so it stays null until set.
	 */
	private List<CarLocationInfo> carLocationInfoList;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<CarLocationInfo> getCarLocationInfoList() {
		return carLocationInfoList;
	}

	public void setCarLocationInfoList(List<CarLocationInfo> carLocationInfoList) {
		this.carLocationInfoList = carLocationInfoList;
	}

	public static CarLocation parse(String inputString) throws IOException,
			AppException, JSONException {
		List<CarLocationInfo> carLocationInfoList = new ArrayList<CarLocationInfo>();
		JSONObject jsonObject = new JSONObject(inputString);
		CarLocation carLocation = new CarLocation();
		// year is read before the array, so a missing "year" fails the parse even when the array
		// is present.
		carLocation.setYear(jsonObject.getString("year"));
		JSONArray jsonArrayLocationList = jsonObject
				.getJSONArray("carLocationInfolist");
		JSONObject jsonObjectLocation;
		for (int i = 0; i < jsonArrayLocationList.length(); i++) {
			jsonObjectLocation = (JSONObject) jsonArrayLocationList.opt(i);
			CarLocationInfo carLocationInfo = new CarLocationInfo();
			carLocationInfo.setAddress(jsonObjectLocation.getString("address"));
			carLocationInfo.setDate(jsonObjectLocation.getString("date"));
			carLocationInfoList.add(carLocationInfo);
		}
		// Attached only after the loop finishes; if any element throws, the exception leaves parse
		// and no CarLocation is returned.
		carLocation.setCarLocationInfoList(carLocationInfoList);
		return carLocation;
	}
	
	/**
	 * A plain address/date pair; both values are kept as the raw strings from the JSON.
	 */
	public static class CarLocationInfo implements Serializable {
	    private String address;
	    private String date;
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}

	}
}
