/*
 * Parses a list of road-condition items from a JSON string. Each element of the roadconditionList
 * array becomes a Roadcondition with its id, title, link and description set, and is appended to
 * this object's list. parse sets only the list contents.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadconditionList extends Entity{

	private static final long serialVersionUID = 1L;

	
	private int pageSize;
	private int roadconditionCount;
	private List<Roadcondition> roadconditionlist = new ArrayList<Roadcondition>();
	
	public int getPageSize() {
		return pageSize;
	}
	public int getRoadconditionCount() {
		return roadconditionCount;
	}
    public List<Roadcondition> getRoadconditionlist() {
		return roadconditionlist;
	}
    
    /**
     * Only JSONException is declared; a missing key in any element aborts the whole parse, and a
     * non-object element makes the cast throw ClassCastException.
     */
    public static RoadconditionList parse(String str)throws JSONException{
    	RoadconditionList roadconditionList = new RoadconditionList();
    	 JSONObject jsonObject = new JSONObject(str);
    	 // The key is roadconditionList with a capital L, while the getter is named
    	 // getRoadconditionlist.
    	 JSONArray jsonArray = jsonObject.getJSONArray("roadconditionList");
    	
    	 for(int i=0;i<jsonArray.length();i++){
    		 JSONObject jsonObjectCoupons = (JSONObject) jsonArray.opt(i);
             Roadcondition roadcondition = new Roadcondition();
             // Writes the id field the element inherits from Entity, converting the string through
             // StringUtils.toInt with 0 as its second argument.
             roadcondition.id = StringUtils.toInt(jsonObjectCoupons.getString("id"), 0);
             roadcondition.setTitle(jsonObjectCoupons.getString("title"));
             roadcondition.setLink(jsonObjectCoupons.getString("link"));
             roadcondition.setDescription(jsonObjectCoupons.getString("description"));
             roadconditionList.getRoadconditionlist().add(roadcondition);
    	 }
    	 
    	 
		return roadconditionList;
    	
    }
}
