/*
 * Parses a paged car-listing response. The top-level object supplies catalog, page size and total
 * count, and each element of the "carlist" array becomes a Car appended in order. Those three
 * counters and the list have only getters, so parse is the only code here that writes them.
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

public class CarList extends Entity {
	public final static int CATALOG_ALL = 1;
	private int catalog;
	private int pageSize;
	private int carCount;
	/**
	 * Initialized empty, so a response whose "carlist" array is empty gives an empty list rather
	 * than null.
	 */
	private List<Car> carlist = new ArrayList<Car>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCarCount() {
		return carCount;
	}

	public List<Car> getCarlist() {
		return carlist;
	}

	public static CarList parse(String inputString) throws IOException,
			AppException, JSONException {
		CarList carlist = new CarList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("carlist");
		// The three header values are read as strings and converted with StringUtils.toInt,
		// fallback argument 0; getString still throws JSONException when a key is absent, so all
		// three keys are required.
		carlist.catalog = StringUtils.toInt(jsonObject.getString("catalog"), 0);
		carlist.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"),
				0);
		carlist.carCount = StringUtils.toInt(jsonObject.getString("carCount"),
				0);

		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast throws ClassCastException if an array element is not a JSON object.
			JSONObject jsonObjectCar = (JSONObject) jsonArray.opt(i);
			Car car = new Car();
			car.setId(StringUtils.toInt(jsonObjectCar.getString("id"), 0));
			car.setCarNo(jsonObjectCar.getString("carNo"));
			car.setWeight(jsonObjectCar.getString("weight"));
			car.setMobilePhone(jsonObjectCar.getString("mobilePhone"));
			car.setCarLength(jsonObjectCar.getString("carLength"));
			car.setGoodsTypeName(jsonObjectCar.getString("goodsTypeName"));
			car.setDeparture(jsonObjectCar.getString("departure"));
			car.setArrival(jsonObjectCar.getString("arrival"));
			// The same "linkman" key also fills author a few lines down, so both fields always
			// hold the same string.
			car.setLinkMan(jsonObjectCar.getString("linkman"));
			car.setCarTypeName(jsonObjectCar.getString("carTypeName"));
			car.setPubDate(jsonObjectCar.getString("publishDate"));
			car.setAuthor(jsonObjectCar.getString("linkman"));
			car.setPrice(jsonObjectCar.getString("price")); // 运费
			car.setLimit(jsonObjectCar.getString("limit")); // 运费单位
			car.setFrequenceValue(jsonObjectCar.getString("frequence")); // 计价单位数值
			car.setAgeUnit(jsonObjectCar.getString("ageUnit")); // 车龄
			car.setAge(jsonObjectCar.getString("age")); // 车龄
			car.setStatus(jsonObjectCar.getString("status")); // 状态
			// Only these two keys are optional. When one is absent, the Car keeps whatever its
			// constructor left in that field; every other key in this loop is required.
			if (jsonObjectCar.has("isRealnameAuto")) {
				car.setIsRealnameAuto(jsonObjectCar
						.getString("isRealnameAuto")); // 是否审核状态
			}
			if (jsonObjectCar.has("viewCount")) {
				car.setViewCount(jsonObjectCar.getString("viewCount")); // 浏览量
			}
			carlist.getCarlist().add(car);
		}
		return carlist;
	}

}
