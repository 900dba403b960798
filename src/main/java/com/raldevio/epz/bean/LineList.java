/*
 * Builds a page of Line records from a JSON response. parse creates a new LineList, converts the
 * top-level "pageSize" and "lineCount" strings to ints, and then appends one Line for each element
 * of the "linelist" array, in array order.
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

public class LineList  extends Entity {
	private int pageSize;

	private int lineCount;
	
	/**
	 * Starts as an empty list so parse can append to it directly, and getLinelist returns non-null
	 * unless setLinelist replaces it.
	 */
	private List<Line> linelist = new ArrayList<Line>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public List<Line> getLinelist() {
		return linelist;
	}

	public void setLinelist(List<Line> linelist) {
		this.linelist = linelist;
	}
	
	public static LineList parse(String inputString) throws IOException,
			AppException,JSONException {
		LineList linelist = new LineList();


		JSONObject jsonObject = new JSONObject(inputString);
		
		// getJSONArray and each getString throw JSONException when the key is absent, so one
		// missing field in any element aborts the whole parse and returns no partial page.
		JSONArray jsonArray = jsonObject.getJSONArray("linelist");

		linelist.pageSize = StringUtils.toInt(
				jsonObject.getString("pageSize"), 0);

		linelist.lineCount = StringUtils.toInt(
				jsonObject.getString("lineCount"), 0);

		for (int i = 0; i < jsonArray.length(); i++) {
			// opt returns a plain Object, so an element that is not a JSON object makes this cast
			// throw ClassCastException.
			JSONObject jsonObjectLine = (JSONObject) jsonArray.opt(i);
			Line line = new Line();
			// Only id is converted, with 0 passed as the fallback; the remaining fields are copied
			// as strings.
			line.setId(StringUtils.toInt(jsonObjectLine.getString("id"), 0));
			line.setDeparture(jsonObjectLine.getString("departure"));
			line.setArrival(jsonObjectLine.getString("arrival"));
			line.setTitle(jsonObjectLine.getString("title"));
			line.setIsExpress(jsonObjectLine.getString("isExpress"));
			line.setTransTime(jsonObjectLine.getString("transTime"));
			line.setDeliveryDeadline(jsonObjectLine.getString("deliveryDeadline"));
			line.setDepartureTime(jsonObjectLine.getString("departureTime"));
			line.setHeavyGoodsPrice(jsonObjectLine.getString("heavyGoodsPrice"));
			line.setLightGoodsPrice(jsonObjectLine.getString("lightGoodsPrice"));
			line.setLowestPrice(jsonObjectLine.getString("lowestPrice"));
			line.setDeliveryCosts(jsonObjectLine.getString("deliveryCosts"));
			line.setSendCosts(jsonObjectLine.getString("sendCosts"));
			linelist.getLinelist().add(line);
		}

		return linelist;
	}
}
