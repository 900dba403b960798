/*
 * Holds one waybill record as strings read from JSON, plus a nested TrackInfo type for its
 * tracking points. The static parse turns an "onroadDetaillist" array into a list of Onroad
 * objects. It attaches the entries of a separate "onroadTracklist" array only to the first of
 * them. OnroadList builds Onroad objects from its own payloads and fills a different set of
 * fields, so which getters return null depends on the parser that made the object.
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

/**
 * 在途运单
 * 
 */
public class Onroad extends Entity{
	//发货批次
	private String sendLot;
	//始发地
	private String departure;
	//始发日期
	private String departureDate;
	//到达站
	private String destination;
	//交货人
	private String contact;
	//交货人电话
	private String contactPhone;
	//运单号
	private String transNo;
	//中转站
	private String transferStation;
	/**
	 * Kept exactly as received. No field from here down is converted to a number, so quantity,
	 * weight and volume are compared or formatted only as text.
	 */
	private String consignee;
	private String goodsName;
	private String quantity;
	private String weight;
	private String volume;
	private String address;
	private String billState;
	private String billType;

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public void setBillState(String billState) {
		this.billState = billState;
	}

	/**
	 * Defaults to 0 when no parser sets it.
	 */
	private int loadId;
	private String location;
	private String locationDate;
	/**
	 * Only OnroadList.parse sets this, and only when the element has an "overdue" key. Otherwise
	 * it stays null.
	 */
	private String overdue;

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getOverdue() {
		return overdue;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSendLot() {
		return sendLot;
	}

	public void setSendLot(String sendLot) {
		this.sendLot = sendLot;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransferStation() {
		return transferStation;
	}

	public void setTransferStation(String transferStation) {
		this.transferStation = transferStation;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public int getLoadId() {
		return loadId;
	}

	public void setLoadId(int loadId) {
		this.loadId = loadId;
	}

	public String getBillType() {
		return billType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationDate() {
		return locationDate;
	}

	public void setLocationDate(String locationDate) {
		this.locationDate = locationDate;
	}

	public String getBillState() {
		return billState;
	}

 
	/**
	 * Stored as text. The JSON "price" value is not checked to be numeric.
	 */
	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Onroad.parse sets this only on the first record it builds, and every later record keeps
	 * null. Objects built by OnroadList also keep null.
	 */
	private List<TrackInfo> trackinfoList;

	public List<TrackInfo> getTrackinfoList() {
		return trackinfoList;
	}

	public void setTrackinfoList(List<TrackInfo> trackinfoList) {
		this.trackinfoList = trackinfoList;
	}

	/**
	 * Both top-level arrays must exist, even when the detail array is empty. A missing key throws
	 * JSONException before any record is built.
	 */
	public static List<Onroad> parse(String inputString) throws IOException, AppException,
			JSONException {
		List<Onroad> onroadlist = new ArrayList<Onroad>();
		// Created once outside the loop and handed to a single record, so no two records share the
		// same list. For example, three detail entries and two track entries yield one record
		// holding two TrackInfo objects and two records with null.
		List<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();

		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("onroadDetaillist");
		//运踪
		JSONArray jsonArrayTrack = jsonObject.getJSONArray("onroadTracklist");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectOnroad = (JSONObject) jsonArray.opt(i);
			Onroad onroad = new Onroad();

			// Writes this class's own id field through setId, not a field of Entity.
			onroad.setId(StringUtils.toInt(jsonObjectOnroad.getString("id"), 0));
			onroad.setTransNo(jsonObjectOnroad.getString("transNo"));
			onroad.setDeparture(jsonObjectOnroad.getString("departure"));
			onroad.setDestination(jsonObjectOnroad.getString("destination"));
			onroad.setTransferStation(jsonObjectOnroad
					.getString("transferStation"));
			onroad.setConsignee(jsonObjectOnroad.getString("consignee"));
			onroad.setGoodsName(jsonObjectOnroad.getString("goodsName"));
			onroad.setQuantity(jsonObjectOnroad.getString("quantity"));
			onroad.setWeight(jsonObjectOnroad.getString("weight"));
			onroad.setVolume(jsonObjectOnroad.getString("volume"));
			onroad.setSendLot(jsonObjectOnroad.getString("sendLot"));
			onroad.setPrice(jsonObjectOnroad.getString("price"));
			// The "consigneePhone" key is required here, although no OnroadList parser reads it.
			onroad.setConsigneePhone(jsonObjectOnroad
					.getString("consigneePhone"));
			onroad.setAddress(jsonObjectOnroad.getString("address"));

			// 资源锁ID
			onroad.setLoadId(StringUtils.toInt(jsonObjectOnroad
					.getString("loadId")));

			// 运单状态
			onroad.setBillState(jsonObjectOnroad.getString("billState"));
			
			// 运踪信息只挂在第一条运单上
			if (i == 0) {
				// Runs only while i is 0. If the detail array is empty, the track array is never
				// read past its length check.
				for (int j = 0; j < jsonArrayTrack.length(); j++) {

					// Track elements must be JSON objects, or the cast throws ClassCastException.
					JSONObject jsonObjectTrack = (JSONObject) jsonArrayTrack.opt(j);
					TrackInfo trackInfo = new TrackInfo();

					// The track element's "create" key fills trackCreateTime, and "url" and
					// "larurl" fill the two image URLs.
					trackInfo.setTrackId(StringUtils.toInt(jsonObjectTrack
							.getString("id"), 0));
					trackInfo.setAddress(jsonObjectTrack.getString("address"));
					trackInfo.setTrackCreateTime(jsonObjectTrack
							.getString("create"));
					trackInfo.setTrackdate(jsonObjectTrack.getString("trackdate"));
					trackInfo.setTrackstate(jsonObjectTrack
							.getString("trackstate"));
					trackInfo
							.setTrackUrl(jsonObjectTrack.getString("url"));
					trackInfo
							.setTrackLarUrl(jsonObjectTrack.getString("larurl"));
					// The longitude key is spelled "longitudel" in the JSON. Only the value must
					// parse as a number.
					String lg = jsonObjectTrack.getString("longitudel");
					// 获取追踪经度
					if (lg.equals("")) {
						// An empty string gives 0 rather than an exception.
						trackInfo.setLongitudel(0);
					} else {
						// Any parse failure is caught and gives 0, so for example "116.4" stores
						// 116.4 while "abc" stores 0. This is unlike NearByList, where a bad
						// coordinate ends the parse.
						try {
							trackInfo.setLongitudel(Double.parseDouble(lg));
						} catch (Exception e) {
							trackInfo.setLongitudel(0);
						}
					}
					// Latitude follows the same rule: an empty or unparseable value gives 0.
					String lat = jsonObjectTrack.getString("latitude");
					// 获取追踪纬度
					if (lat.equals("")) {
						trackInfo.setLatitude(0);
					} else {
						try {
							trackInfo.setLatitude(Double.parseDouble(lat));
						} catch (Exception e) {
							trackInfo.setLatitude(0);
						}
					}

					

					trackInfoList.add(trackInfo);
				}
				// Assigned after the inner loop finishes, so the record gets the list with every
				// track entry already in it.
				onroad.setTrackinfoList(trackInfoList);
			}
			onroadlist.add(onroad);
		}
		return onroadlist;
	}

	/**
	 * A nullable Boolean that no parser sets, so it reads null until setSelectState is called.
	 */
	private Boolean selectState;

	public Boolean getSelectState() {
		return selectState;
	}

	public void setSelectState(Boolean selectState) {
		this.selectState = selectState;
	}

	/**
	 * A single tracking point. Because it is a static nested class, it can be created without an
	 * Onroad, as parse does. Coordinates are primitive doubles, so an absent or bad value is
	 * stored as 0, not null.
	 */
	public static class TrackInfo implements Serializable {
		private int trackId;
		private String address;
		private String trackdate;
		private String trackstate;
		private String trackCreateTime;
		private String trackUrl;// 图片URL
		private String trackLarUrl;
		private double longitudel;

		public double getLongitudel() {
			return longitudel;
		}

		public void setLongitudel(double longitudel) { 
			this.longitudel = longitudel;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		private double latitude;

		public String getTrackLarUrl() {
			return trackLarUrl;
		}

		public void setTrackLarUrl(String trackLarUrl) {
			this.trackLarUrl = trackLarUrl;
		}

		public int getTrackId() {
			return trackId;
		}

		public void setTrackId(int trackId) {
			this.trackId = trackId;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getTrackdate() { 
			return trackdate;
		}

		public void setTrackdate(String trackdate) {
			this.trackdate = trackdate;
		}

		public String getTrackstate() {
			return trackstate;
		}

		public void setTrackstate(String trackstate) {
			this.trackstate = trackstate;
		}

		public String getTrackCreateTime() {
			return trackCreateTime;
		}

		public void setTrackCreateTime(String trackCreateTime) {
			this.trackCreateTime = trackCreateTime;
		}

		public String getTrackUrl() {
			return trackUrl;
		}

		public void setTrackUrl(String trackUrl) {
			this.trackUrl = trackUrl;
		}

	}

	/**
	 * Returns the id field declared in this class. setId below is the only writer shown.
	 */
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private int id;
	/**
	 * Only OnroadList.parse_mybill fills this.
	 */
	private String companyName;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	/**
	 * Only Onroad.parse fills this.
	 */
	private String consigneePhone;
}
