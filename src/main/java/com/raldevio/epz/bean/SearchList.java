/*
 * Turns a JSON search response into a SearchList holding a page size and a list of Result records.
 * Each static parser creates a new SearchList, reads the top-level pageSize and the "searchlist"
 * array, and appends one Result per array element in array order. parse and parse_my differ only
 * in which per-record keys they read. A Result filled by one of them therefore leaves the fields
 * only the other reads as null. Neither parser keeps state between calls.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchList extends Entity {

	/**
	 * String catalog codes offered to callers; the parsers store each record's catalogType exactly
	 * as received and never compare it with these.
	 */
	public final static String CATALOG_ALL = "all";
	public final static String CATALOG_CARSOURCE = "carsource";
	public final static String CATALOG_GOODSSOURCE = "goodssource";
	public final static String CATALOG_LINESOURCE = "linesource";

	public final static String CATALOG_SHORTTRANSPORT = "shorttransportsource";
	public final static String CATALOG_CARMAPSOURCE = "carmapsource";

	/**
	 * Set only by the two parsers from the response's pageSize string; the class has no setter, so
	 * a SearchList built any other way reports 0.
	 */
	private int pageSize;
	/**
	 * Starts as an empty list so the parsers can append without a null check; setResultlist swaps
	 * in the caller's list reference.
	 */
	private List<Result> resultlist=new ArrayList<Result>();

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Returns the live list rather than a copy, so adding or removing through it changes this
	 * object.
	 */
	public List<Result> getResultlist() {
		return resultlist;
	}

	public void setResultlist(List<Result> resultlist) {
		this.resultlist = resultlist;
	}

	/**
	 * Builds the page from the "searchlist" array, including goodsCdesc and categoryName, which
	 * parse_my does not read. Only longitude, latitude, currentAddress and the four is-flags may
	 * be absent; any other missing key makes getString throw JSONException and the whole call
	 * fails with no partial list.
	 */
	public static SearchList parse(String inputString) throws IOException,
			AppException, JSONException {
		SearchList searchList = new SearchList();
		// The JSONObject constructor throws JSONException if inputString is not a well-formed JSON
		// object.
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("searchlist");
		// pageSize arrives as a string and is converted by StringUtils.toInt, which is given 0 as
		// its fallback.
		searchList.pageSize = StringUtils.toInt(jsonObject
				.getString("pageSize"), 0);
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast throws ClassCastException for any array element that is not a JSON object,
			// including a JSON null.
			JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
			Result res = new Result();
			// The outer class may assign the nested class's private field directly; toInt again
			// receives 0 as its fallback for the id.
			res.objid = StringUtils.toInt(jsonObjectGoods.getString("id"), 0);
			res.setPubDate(jsonObjectGoods.getString("publishDate"));
			// The key is read as spelled, "departrue", so the response must use that exact
			// spelling.
			res.setDeparture(jsonObjectGoods.getString("departrue"));
			res.setArrival(jsonObjectGoods.getString("arrival"));
			String publishman = jsonObjectGoods.getString("publishman");
			res.setAuthor(publishman);
			res.setCatalogType(jsonObjectGoods.getString("catalogType"));
			res.setGoodsCdesc(jsonObjectGoods.getString("goodsCdesc"));
			res.setGoodsWeight(jsonObjectGoods.getString("goodsWeight"));
			res.setCategoryName(jsonObjectGoods.getString("categoryName"));
			res.setTruckNo(jsonObjectGoods.getString("truckNo"));
			// Location keys are optional: when a key is absent the field is set to null, so
			// callers must null-check before using coordinates.
			res.setLongitude(jsonObjectGoods.has("longitude")?jsonObjectGoods.getString("longitude"):null);
			res.setLatitude(jsonObjectGoods.has("latitude")?jsonObjectGoods.getString("latitude"):null);
			res.setCurrentAddress(jsonObjectGoods.has("currentAddress")?jsonObjectGoods.getString("currentAddress"):null);
			// Absent flags default to the string "0". For example, a record without isRealnameAuto
			// ends up with getIsRealnameAuto() returning "0" rather than null.
			res.setIsRealnameAuto(jsonObjectGoods.has("isRealnameAuto")?jsonObjectGoods.getString("isRealnameAuto"):"0");
			// The three price keys and transTime are required here, unlike the optional location
			// keys above.
			res.setHeavyGoodsPrice(jsonObjectGoods.getString("heavyGoodsPrice"));
			res.setLightGoodsPrice(jsonObjectGoods.getString("lightGoodsPrice"));
			res.setLowestPrice(jsonObjectGoods.getString("lowestPrice"));
			res.setTransTime(jsonObjectGoods.getString("transTime"));
			res.setIsHonesty(jsonObjectGoods.has("isHonesty")?jsonObjectGoods.getString("isHonesty"):"0");
			res.setIsPerson(jsonObjectGoods.has("isPerson")?jsonObjectGoods.getString("isPerson"):"0");
			res.setIsHavePic(jsonObjectGoods.has("isHavePic")?jsonObjectGoods.getString("isHavePic"):"0");

			// Appending in loop order keeps results in the same order as the JSON array.
			searchList.getResultlist().add(res);
		}
		return searchList;
	}
	
	/**
	 * Same framing as parse, but reads a wider record: truckType, truckLength, price, limit, age,
	 * ageUnit, frequence, status and remark in addition to the shared keys, and skips goodsCdesc
	 * and categoryName. The same keys are optional as in parse, and any other missing key throws
	 * JSONException.
	 */
	public static SearchList parse_my(String inputString) throws IOException,
	AppException, JSONException {
SearchList searchList = new SearchList();
JSONObject jsonObject = new JSONObject(inputString);
JSONArray jsonArray = jsonObject.getJSONArray("searchlist");
searchList.pageSize = StringUtils.toInt(jsonObject
		.getString("pageSize"), 0);
for (int i = 0; i < jsonArray.length(); i++) {
	JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
	Result res = new Result();
	res.objid = StringUtils.toInt(jsonObjectGoods.getString("id"), 0);
	res.setCatalogType(jsonObjectGoods.getString("catalogType"));
	res.setDeparture(jsonObjectGoods.getString("departrue"));
	res.setArrival(jsonObjectGoods.getString("arrival"));
	// The four flags default to "0" when absent, matching parse.
	res.setIsRealnameAuto(jsonObjectGoods.has("isRealnameAuto")?jsonObjectGoods.getString("isRealnameAuto"):"0");
	res.setIsHonesty(jsonObjectGoods.has("isHonesty")?jsonObjectGoods.getString("isHonesty"):"0");
	res.setIsPerson(jsonObjectGoods.has("isPerson")?jsonObjectGoods.getString("isPerson"):"0");
	res.setIsHavePic(jsonObjectGoods.has("isHavePic")?jsonObjectGoods.getString("isHavePic"):"0");
	res.setTruckNo(jsonObjectGoods.getString("truckNo"));
	// These keys are read only by this parser, so each must be present in this response shape.
	res.setTruckType(jsonObjectGoods.getString("truckType"));
	res.setTruckLength(jsonObjectGoods.getString("truckLength"));
	res.setGoodsWeight(jsonObjectGoods.getString("goodsWeight"));
	res.setAuthor(jsonObjectGoods.getString("publishman"));
	res.setPubDate(jsonObjectGoods.getString("publishDate"));
	res.setPrice(jsonObjectGoods.getString("price"));
	res.setTransTime(jsonObjectGoods.getString("transTime"));
	res.setHeavyGoodsPrice(jsonObjectGoods.getString("heavyGoodsPrice"));
	res.setLightGoodsPrice(jsonObjectGoods.getString("lightGoodsPrice"));
	res.setLowestPrice(jsonObjectGoods.getString("lowestPrice"));
	res.setLimit(jsonObjectGoods.getString("limit"));
	res.setAge(jsonObjectGoods.getString("age"));
	res.setAgeUnit(jsonObjectGoods.getString("ageUnit"));
	res.setFrequence(jsonObjectGoods.getString("frequence"));
	// Absent location keys leave null here too.
	res.setLongitude(jsonObjectGoods.has("longitude")?jsonObjectGoods.getString("longitude"):null);
	res.setLatitude(jsonObjectGoods.has("latitude")?jsonObjectGoods.getString("latitude"):null);
	res.setCurrentAddress(jsonObjectGoods.has("currentAddress")?jsonObjectGoods.getString("currentAddress"):null);
	// status and remark are required; a record lacking either aborts the whole parse.
	res.setStatus(jsonObjectGoods.getString("status"));
	res.setRemark(jsonObjectGoods.getString("remark"));
	searchList.getResultlist().add(res);
}
return searchList;
}

	/**
	 * One search hit. Every field is set either from a parser or from its setter; neither parser
	 * sets type or title, so those stay 0 and null unless a caller sets them. Fields not read by
	 * the parser that built the record remain null.
	 */
	public static class Result implements Serializable {
		private int objid;
		private int type;
		private String title;
		private String pubDate;
		private String author;
		private String departure;
		private String arrival;
		private String catalogType;
		private String goodsCdesc;
		private String categoryName;
		private String truckNo;
		private String truckType;
		private String truckLength;
		private String limit;
		private String age;
		private String ageUnit;		
		private String frequence;
		private String remark;
		
		private String price;
		private String transTime;//时效
		private String heavyGoodsPrice;//整车价格
		private String lightGoodsPrice;//拼车价格
		private String lowestPrice;//最低价格
		private String status;

		private String goodsWeight;

		private String latitude;
		private String longitude;
		private String currentAddress;
		
		/**
		 * Flag values are kept as the received strings; the parsers put "0" here when the key is
		 * absent.
		 */
		private String isRealnameAuto;
		private String isHonesty;
		private String isPerson;
		private String isHavePic;

		public int getObjid() {
			return objid;
		}

		public void setObjid(int objid) {
			this.objid = objid;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPubDate() {
			return pubDate;
		}

		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getDeparture() {
			return departure;
		}

		public void setDeparture(String departure) {
			this.departure = departure;
		}

		public String getArrival() {
			return arrival;
		}

		public void setArrival(String arrival) {
			this.arrival = arrival;
		}

		public String getCatalogType() {
			return catalogType;
		}

		public void setCatalogType(String catalogType) {
			this.catalogType = catalogType;
		}

		public String getGoodsCdesc() {
			return goodsCdesc;
		}

		public void setGoodsCdesc(String goodsCdesc) {
			this.goodsCdesc = goodsCdesc;
		}

		public String getGoodsWeight() {
			return goodsWeight;
		}

		public void setGoodsWeight(String goodsWeight) {
			this.goodsWeight = goodsWeight;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getTruckNo() {
			return truckNo;
		}

		public void setTruckNo(String truckNo) {
			this.truckNo = truckNo;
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

		public String getIsHonesty() {
			return isHonesty;
		}

		public void setIsHonesty(String isHonesty) {
			this.isHonesty = isHonesty;
		}

		public String getIsRealnameAuto() {
			return isRealnameAuto;
		}

		public void setIsRealnameAuto(String isRealnameAuto) {
			this.isRealnameAuto = isRealnameAuto;
		}

		public String getIsPerson() {
			return isPerson;
		}

		public void setIsPerson(String isPerson) {
			this.isPerson = isPerson;
		}

		public String getIsHavePic() {
			return isHavePic;
		}

		public void setIsHavePic(String isHavePic) {
			this.isHavePic = isHavePic;
		}

		public String getHeavyGoodsPrice() {
			return heavyGoodsPrice;
		}

		public void setHeavyGoodsPrice(String heavyGoodsPrice) {
			this.heavyGoodsPrice = heavyGoodsPrice;
		}

		public String getLightGoodsPrice() {
			return lightGoodsPrice;
		}

		public void setLightGoodsPrice(String lightGoodsPrice) {
			this.lightGoodsPrice = lightGoodsPrice;
		}

		public String getLowestPrice() {
			return lowestPrice;
		}

		public void setLowestPrice(String lowestPrice) {
			this.lowestPrice = lowestPrice;
		}

		public String getTransTime() {
			return transTime;
		}

		public void setTransTime(String transTime) {
			this.transTime = transTime;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getTruckType() {
			return truckType;
		}

		public void setTruckType(String truckType) {
			this.truckType = truckType;
		}

		public String getTruckLength() {
			return truckLength;
		}

		public void setTruckLength(String truckLength) {
			this.truckLength = truckLength;
		}

		public String getLimit() {
			return limit;
		}

		public void setLimit(String limit) {
			this.limit = limit;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getAgeUnit() {
			return ageUnit;
		}

		public void setAgeUnit(String ageUnit) {
			this.ageUnit = ageUnit;
		}

		public String getFrequence() {
			return frequence;
		}

		public void setFrequence(String frequence) {
			this.frequence = frequence;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
