/*
 * Reads paged lists of waybill records from JSON into Onroad objects gathered in onroadlist,
 * alongside paging totals. parse handles the general listing, reading catalog, page size and
 * count, with four optional per-record keys. parse_mybill handles a bill summary: it reads a month
 * and month and year sums, and per record a smaller set of keys, all of them required. Each call
 * returns a new instance.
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

public class OnroadList extends Entity {
	/**
	 * 私有运单
	 */
	public final static int CATALOG_PRIVATE = 1;
	/**
	 * 公有运单
	 */
	public final static int CATALOG_PUBLIC = 2;

	/**
	 * Stored as whatever number the payload gives. It is not checked against CATALOG_PRIVATE or
	 * CATALOG_PUBLIC, and parse_mybill leaves it 0.
	 */
	private int catalog;
	/**
	 * 分页容量
	 */
	private int pageSize;
	/**
	 * 运单计数
	 */
	private int onroadCount;

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getOnroadCount() {
		return onroadCount;
	}

	/**
	 * Created empty with the object. The parsers append to it through getOnroadlist.
	 */
	private List<Onroad> onroadlist = new ArrayList<Onroad>();

	public List<Onroad> getOnroadlist() {
		return onroadlist;
	}

	/**
	 * "onroadlist", "catalog", "pageSize" and "onroadCount" are required at the top level. Per
	 * record, every key except the four guarded by has() below is required, or getString throws
	 * JSONException.
	 */
	public static OnroadList parse(String inputString) throws IOException, AppException,
			JSONException {
		OnroadList onroadList = new OnroadList();

		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("onroadlist");
		onroadList.catalog = StringUtils.toInt(jsonObject.getString("catalog"),
				0);
		onroadList.pageSize = StringUtils.toInt(jsonObject
				.getString("pageSize"), 0);
		onroadList.onroadCount = StringUtils.toInt(jsonObject
				.getString("onroadCount"), 0);

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObjectOnroad = (JSONObject) jsonArray.opt(i);
			Onroad onroad = new Onroad();
			onroad.setId(StringUtils
					.toInt(jsonObjectOnroad.getString("id"), 0));
			onroad
					.setSendLot(jsonObjectOnroad.getString("sendLot"));
			onroad
					.setDeparture(jsonObjectOnroad
							.getString("departure"));
			onroad.setDepartureDate(jsonObjectOnroad
					.getString("departureDate"));
			onroad
					.setDestination(jsonObjectOnroad
							.getString("destination"));
			onroad.setContact(jsonObjectOnroad.getString("contact"));
			onroad.setContactPhone(jsonObjectOnroad
					.getString("contactPhone"));
			onroad.setBillType(jsonObjectOnroad.getString("billType"));
			onroad.setLocation(jsonObjectOnroad.getString("location"));
			// The JSON "create" value goes into locationDate. parse_mybill fills locationDate from
			// "departureDate" instead, so its meaning depends on the parser.
			onroad.setLocationDate(jsonObjectOnroad.getString("create"));
			// Read from "billStatus", while Onroad.parse reads "billState" for the same field.
			onroad.setBillState(jsonObjectOnroad.getString("billStatus"));
			onroad.setLoadId(StringUtils.toInt(jsonObjectOnroad.getString("loadId"),0));
			onroad.setPrice(jsonObjectOnroad.getString("price"));
			// These four keys may be absent. The matching Onroad fields then stay null.
			if(jsonObjectOnroad.has("goodsName")){
				onroad.setGoodsName(jsonObjectOnroad.getString("goodsName"));
			}
			if(jsonObjectOnroad.has("weight")){
				onroad.setWeight(jsonObjectOnroad.getString("weight"));
			}
			if(jsonObjectOnroad.has("volume")){
				onroad.setVolume(jsonObjectOnroad.getString("volume"));
			}
			if (jsonObjectOnroad.has("overdue")) {
				onroad.setOverdue(jsonObjectOnroad.getString("overdue"));
			}

			onroadList.getOnroadlist().add(onroad);
		}
		return onroadList;
	}

	/**
	 * Requires "month", "monthSum" and "yearSum" at the top level in addition to the array and the
	 * paging totals. It does not read catalog, contact or location fields.
	 */
	public static OnroadList parse_mybill(String inputString)
			throws IOException, AppException, JSONException {
		OnroadList onroadList = new OnroadList();

		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("onroadlist");

		onroadList.month = jsonObject.getString("month");
		onroadList.setMonthSum(jsonObject.getString("monthSum"));
		onroadList.setYearSum(jsonObject.getString("yearSum"));
		onroadList.pageSize = StringUtils.toInt(jsonObject
				.getString("pageSize"), 0);
		onroadList.onroadCount = StringUtils.toInt(jsonObject
				.getString("onroadCount"), 0);

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObjectOnroad = (JSONObject) jsonArray.opt(i);
			Onroad onroad = new Onroad();
			onroad.setId(StringUtils.toInt(jsonObjectOnroad.getString("id"),
					0));
			onroad.setSendLot(jsonObjectOnroad.getString("sendLot"));

			onroad.setPrice(jsonObjectOnroad.getString("price"));
			onroad.setBillType(jsonObjectOnroad.getString("billType"));
			// departureDate is copied into locationDate, and the departureDate field itself stays
			// null here.
			onroad.setLocationDate(jsonObjectOnroad.getString("departureDate"));
			onroad.setBillState(jsonObjectOnroad.getString("billStatus"));

			onroad.setDeparture(jsonObjectOnroad.getString("departure"));
			onroad.setDestination(jsonObjectOnroad.getString("destination"));

			// Unlike parse, these keys are not guarded, so a record missing any of them makes the
			// whole call throw.
			onroad.setGoodsName(jsonObjectOnroad.getString("goodsName"));
			onroad.setWeight(jsonObjectOnroad.getString("weight"));
			onroad.setVolume(jsonObjectOnroad.getString("volume"));
			onroad.setCompanyName(jsonObjectOnroad.getString("companyName"));

			onroadList.getOnroadlist().add(onroad);
		}
		return onroadList;
	}

	/**
	 * month, monthSum and yearSum are set only by parse_mybill and stay null after parse.
	 */
	private String month;
	private String monthSum;

	public String getMonthSum() {
		return monthSum;
	}

	public void setMonthSum(String monthSum) {
		this.monthSum = monthSum;
	}

	public String getYearSum() {
		return yearSum;
	}

	public void setYearSum(String yearSum) {
		this.yearSum = yearSum;
	}

	private String yearSum;
}
