/*
 * Decodes the widgetList array of a JSON object into WidgetContent items, kept in an internal list
 * in array order. parse builds a new instance and fills that list. getWidgetContentList hands out
 * the live list, so anything added through it changes this object.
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

public class WidgetContentList extends Entity {
	
	private List<WidgetContent> widgetContentList = new ArrayList<WidgetContent>();

	public List<WidgetContent> getWidgetContentList() {
		return widgetContentList;
	}

	/**
	 * Description ：获得 WidgetContentList
	 */
	public static WidgetContentList parse(String inputString) throws IOException, AppException, JSONException { 
		WidgetContentList widgetContentList = new WidgetContentList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("widgetList");
		for (int i = 0; i < jsonArray.length(); i++) {
			// The element is cast to JSONObject, so a non-object entry throws ClassCastException,
			// and a missing key in any entry aborts the whole parse with JSONException.
			JSONObject jsonObjectOnroad = (JSONObject) jsonArray.opt(i);
			WidgetContent widgetContent = new WidgetContent();
	        // The text id is converted by StringUtils.toInt with 0 as the second argument and
	        // stored as the bill id.
	        widgetContent.setBillID(StringUtils.toInt(jsonObjectOnroad.getString("id"), 0));
	        widgetContent.setType(jsonObjectOnroad.getString("type"));
	        widgetContent.setContent(jsonObjectOnroad.getString("content"));
	        widgetContent.setContentSupplement(jsonObjectOnroad.getString("contentSupplement"));
	        widgetContent.setTitle(jsonObjectOnroad.getString("title"));
	        widgetContent.setDate(jsonObjectOnroad.getString("date"));
	        widgetContentList.getWidgetContentList().add(widgetContent);
		}
		return widgetContentList;
	}
	
	
}
