/*
 * Builds lists of truck or goods postings from JSON responses, in a summary form and a detail
 * form. parse reads the "searchlist" array into LiveActionTruckSource items that carry the summary
 * fields. parseDetail reads the same array plus top-level publisher and truck fields and a
 * "picList" array, fills extra fields on each item and attaches pictures to it. Each call returns
 * a new object, so the two methods share no state. A missing required key makes either method
 * throw JSONException instead of returning a partial list.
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

public class LiveActionTruckSourceList  extends Entity {
	   
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by both parse methods from the top-level "pageSize" string.
	 */
	private int pageSize;
	
	/**
	 * This field and the publisher and truck fields below it are filled only by parseDetail, from
	 * the top level of the response; after parse they stay null.
	 */
	private String chatId;
	
	private String chatName;
	
	private String ContactMobile;
	
	private String longitude;
	
	private String latitude;
	
	private String truckType;
	
	private String currentAddress;
	
	private String authorImg;
	
	private String isRealnameAuto;
	
	private String signInStr;
	
	private String memType;
	
	private String author;
	
	private String truckNo;
	
	private String truckWeight;
	
	private String truckLength;
	
	/**
	 * Starts empty so both parse methods can append to it directly; items keep the order of
	 * "searchlist".
	 */
	private List<LiveActionTruckSource> liveActionTruckSourcelist = new ArrayList<LiveActionTruckSource>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	 
	public List<LiveActionTruckSource> getLiveActionTruckSourcelist() {
		return liveActionTruckSourcelist;
	}

	public void setLiveActionTruckSourcelist(
			List<LiveActionTruckSource> liveActionTruckSourcelist) {
		this.liveActionTruckSourcelist = liveActionTruckSourcelist;
	}	
	/**
	 * Summary parse: each item gets identity, route, goods, publisher, location, picture URL and
	 * chat fields, but no price, transDays, type, memType or pictures.
	 */
	public static LiveActionTruckSourceList parse(String inputString) throws IOException,
	AppException,JSONException {
    LiveActionTruckSourceList liveActionTruckSourceList = new LiveActionTruckSourceList();
    JSONObject jsonObject = new JSONObject(inputString);
    // Thrown before any item is read if "searchlist" is absent or not an array. An empty array
    // gives an empty list with pageSize still set.
    JSONArray jsonArray = jsonObject.getJSONArray("searchlist");
    liveActionTruckSourceList.pageSize = StringUtils.toInt(
			jsonObject.getString("pageSize"), 0);
    for (int i = 0; i < jsonArray.length(); i++) {
        // opt returns a plain Object, so an element that is not a JSON object makes this cast
        // throw ClassCastException.
        JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
        LiveActionTruckSource liveActionTruckSource = new LiveActionTruckSource();
        // The id string is converted with 0 passed as the fallback.
        liveActionTruckSource.setObjid(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));

        liveActionTruckSource.setPubDate(jsonObjectGoods.getString("publishDate"));
        liveActionTruckSource.setDeparture(jsonObjectGoods.getString("departrue"));
        liveActionTruckSource.setArrival(jsonObjectGoods.getString("arrival"));
        String publishman = jsonObjectGoods.getString("publishman");
        liveActionTruckSource.setAuthor(publishman);
        liveActionTruckSource.setCatalogType(jsonObjectGoods.getString("catalogType"));
        liveActionTruckSource.setGoodsCdesc(jsonObjectGoods.getString("goodsCdesc"));
        liveActionTruckSource.setGoodsWeight(jsonObjectGoods.getString("goodsWeight"));
        liveActionTruckSource.setCategoryName(jsonObjectGoods.getString("categoryName"));
        liveActionTruckSource.setTruckNo(jsonObjectGoods.getString("truckNo"));
        // Only the three location keys are optional here. has guards getString, so an absent key
        // gives null, while every other key read in the loop is required.
        liveActionTruckSource.setLongitude(jsonObjectGoods.has("longitude") ? jsonObjectGoods.getString("longitude")
				: null);
        liveActionTruckSource.setLatitude(jsonObjectGoods.has("latitude") ? jsonObjectGoods.getString("latitude")
				: null);
        liveActionTruckSource.setCurrentAddress(jsonObjectGoods.has("currentAddress") ? jsonObjectGoods.getString("currentAddress")
				: null);
        liveActionTruckSource.setPublishUid(jsonObjectGoods.getString("publishMemId"));
        liveActionTruckSource.setsTruckUrl(jsonObjectGoods.getString("sUrl"));
        liveActionTruckSource.setbTruckUrl(jsonObjectGoods.getString("bUrl"));
        liveActionTruckSource.setChatId(jsonObjectGoods.getString("chatId"));
        liveActionTruckSource.setChatName(jsonObjectGoods.getString("chatName"));
        // The item is appended only after all of its required keys have been read, so an exception
        // partway through an element never leaves a half-filled item in the list.
        liveActionTruckSource.setContactMobile(jsonObjectGoods.getString("contactMobile"));

        liveActionTruckSourceList.getLiveActionTruckSourcelist().add(liveActionTruckSource);
    }
  
    return liveActionTruckSourceList;
}

	 
	/**
	 * Detail parse: top-level values describe one publisher and truck and go on the list object,
	 * while per-item price fields and a picture list go on each LiveActionTruckSource.
	 */
	public static LiveActionTruckSourceList parseDetail(String inputString) throws IOException,
		AppException,JSONException {
	    LiveActionTruckSourceList liveActionTruckSourceList = new LiveActionTruckSourceList();
	    JSONObject jsonObject = new JSONObject(inputString);
	    JSONArray jsonArray = jsonObject.getJSONArray("searchlist");
	    // "picList" is required even when "searchlist" is empty, because it is read before the
	    // loop starts.
	    JSONArray jsonPicArray = jsonObject.getJSONArray("picList");
	    // These top-level keys are all required except the three location keys, which are guarded
	    // by has.
	    liveActionTruckSourceList.setChatId(jsonObject.getString("chatId"));
	    liveActionTruckSourceList.setChatName(jsonObject.getString("chatName"));
	    liveActionTruckSourceList.setContactMobile(jsonObject.getString("contactMobile"));
	    liveActionTruckSourceList.setLongitude(jsonObject.has("longitude") ? jsonObject.getString("longitude")
				: null);
	    liveActionTruckSourceList.setLatitude(jsonObject.has("latitude") ? jsonObject.getString("latitude")
				: null);
	    liveActionTruckSourceList.setCurrentAddress(jsonObject.has("currentAddress") ? jsonObject.getString("currentAddress")
				: null);
	    // The JSON key is "signinStr", with a lower-case i, while the setter is setSignInStr.
	    liveActionTruckSourceList.setSignInStr(jsonObject.getString("signinStr"));
	    liveActionTruckSourceList.setMemType(jsonObject.getString("memType"));
	    liveActionTruckSourceList.setIsRealnameAuto(jsonObject.getString("isRealnameAuto"));
	    liveActionTruckSourceList.setAuthorImg(jsonObject.getString("authorImg"));
	    liveActionTruckSourceList.setAuthor(jsonObject.getString("author"));
	    liveActionTruckSourceList.setTruckNo(jsonObject.getString("truckNo"));
	    liveActionTruckSourceList.setTruckType(jsonObject.getString("truckType"));
	    liveActionTruckSourceList.setTruckLength(jsonObject.getString("truckLength"));
	    liveActionTruckSourceList.setTruckWeight(jsonObject.getString("truckWeight"));
	    liveActionTruckSourceList.pageSize = StringUtils.toInt(
				jsonObject.getString("pageSize"), 0);
	    for (int i = 0; i < jsonArray.length(); i++) {
	        JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
	        LiveActionTruckSource liveActionTruckSource = new LiveActionTruckSource();
	        liveActionTruckSource.setObjid(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));

	        liveActionTruckSource.setPubDate(jsonObjectGoods.getString("publishDate"));
	        liveActionTruckSource.setDeparture(jsonObjectGoods.getString("departrue"));
	        liveActionTruckSource.setArrival(jsonObjectGoods.getString("arrival"));
	        String publishman = jsonObjectGoods.getString("publishman");
	        liveActionTruckSource.setAuthor(publishman);
	        liveActionTruckSource.setCatalogType(jsonObjectGoods.getString("catalogType"));
	        liveActionTruckSource.setGoodsCdesc(jsonObjectGoods.getString("goodsCdesc"));
	        liveActionTruckSource.setGoodsWeight(jsonObjectGoods.getString("goodsWeight"));
	        liveActionTruckSource.setCategoryName(jsonObjectGoods.getString("categoryName"));
	        liveActionTruckSource.setTruckNo(jsonObjectGoods.getString("truckNo"));
	        liveActionTruckSource.setLongitude(jsonObjectGoods.has("longitude") ? jsonObjectGoods.getString("longitude")
					: null);
	        liveActionTruckSource.setLatitude(jsonObjectGoods.has("latitude") ? jsonObjectGoods.getString("latitude")
					: null);
	        liveActionTruckSource.setCurrentAddress(jsonObjectGoods.has("currentAddress") ? jsonObjectGoods.getString("currentAddress")
					: null);
	        liveActionTruckSource.setPublishUid(jsonObjectGoods.getString("publishMemId"));
	        liveActionTruckSource.setsTruckUrl(jsonObjectGoods.getString("sUrl"));
	        liveActionTruckSource.setbTruckUrl(jsonObjectGoods.getString("bUrl"));
	        liveActionTruckSource.setPrice(jsonObjectGoods.getString("price"));
	        liveActionTruckSource.setTransDays(jsonObjectGoods.getString("transDays"));
	        // Unlike the StringUtils.toInt calls, Integer.parseInt takes no fallback, so a
	        // non-numeric "sourceType" throws NumberFormatException. That exception is unchecked
	        // and not among the declared ones.
	        liveActionTruckSource.setType(Integer.parseInt(jsonObjectGoods.getString("sourceType")));
	        liveActionTruckSource.setCategoryName(jsonObjectGoods.getString("categoryName"));
	        liveActionTruckSource.setHeavyGoodPrice(jsonObjectGoods.getString("heavyGoodsPrice"));
	        liveActionTruckSource.setLightGoodsPrice(jsonObjectGoods.getString("lightGoodsPrice"));
	        liveActionTruckSource.setLowestPrice(jsonObjectGoods.getString("lowestPrice"));
	        liveActionTruckSource.setMemType(jsonObjectGoods.getString("memType"));
	        // A new list and new EpzBitmap objects are built for each item from the same top-level
	        // picList, so items never share picture objects. For example, 2 items and 3 pictures
	        // make the loops create 6 EpzBitmap objects, 3 per item.
	        List<EpzBitmap> epzBitmapList = new ArrayList<EpzBitmap>();
	        for(int j =0; j < jsonPicArray.length(); j++){
	        	JSONObject jsonObjectPics = (JSONObject) jsonPicArray.opt(j);
	        	EpzBitmap epzBitmap = new EpzBitmap();
	        	// The picture id is written straight to the field, converted with 0 as the
	        	// fallback; name and both URLs go through setters.
	        	epzBitmap.id = StringUtils.toInt(jsonObjectPics.getString("id"), 0);
	        	epzBitmap.setName(jsonObjectPics.getString("name"));
	        	epzBitmap.setsUrl(jsonObjectPics.getString("sUrl"));
	        	epzBitmap.setbUrl(jsonObjectPics.getString("bUrl"));
	        	epzBitmapList.add(epzBitmap);
	        	
	        }
	        liveActionTruckSource.setEpzBitmapList(epzBitmapList);

	        liveActionTruckSourceList.getLiveActionTruckSourcelist().add(liveActionTruckSource);
	    }
	  
	    return liveActionTruckSourceList;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getContactMobile() {
		return ContactMobile;
	}

	public void setContactMobile(String contactMobile) {
		ContactMobile = contactMobile;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}
	
	public String getAuthorImg() {
		return authorImg;
	}

	public void setAuthorImg(String authorImg) {
		this.authorImg = authorImg;
	}

	public String getIsRealnameAuto() {
		return isRealnameAuto;
	}

	public void setIsRealnameAuto(String isRealnameAuto) {
		this.isRealnameAuto = isRealnameAuto;
	}

	public String getMemType() {
		return memType;
	}

	public void setMemType(String memType) {
		this.memType = memType;
	}

	public String getSignInStr() {
		return signInStr;
	}

	public void setSignInStr(String signInStr) {
		this.signInStr = signInStr;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getTruckType() {
		return truckType;
	}

	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}

	public String getTruckWeight() {
		return truckWeight;
	}

	public void setTruckWeight(String truckWeight) {
		this.truckWeight = truckWeight;
	}

	public String getTruckLength() {
		return truckLength;
	}

	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}

	 
}
