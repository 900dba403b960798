/*
 * Parses one page of bonus records from a JSON string: the catalog, page size and total record
 * count are read from the top level, and each element of the rewardlist array becomes a Reward
 * appended to the list. There are no setters, so parse is the only shown code that sets these
 * values.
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

public class RewardList extends Entity{
	/**
	 * The value 1 is the catalog number meaning all records.
	 */
	public final static int CATALOG_ALL = 1;
	
	private int catalog;
	private int pageSize; 
	/**
	 * Read from the JSON, not counted from the list, so it may be larger than the number of
	 * records on this page.
	 */
	private int rewardCount; 
	private List<Reward> rewardlist = new ArrayList<Reward>();
	
	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public int getRewardCount() {
		return rewardCount;
	}
	
	public List<Reward> getRewardlist() {
		return rewardlist;
	}
	
    public static RewardList parse(String str) throws IOException,
                    AppException, JSONException {
        RewardList rewardlist = new RewardList();
        JSONObject jsonObject = new JSONObject(str);
        // A missing or non-array rewardlist key throws JSONException before the paging fields are
        // read.
        JSONArray jsonArray = jsonObject.getJSONArray("rewardlist");
        rewardlist.catalog = StringUtils.toInt(jsonObject.getString("catalog"),
			    		0);
		rewardlist.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"),
			    		0);
        rewardlist.rewardCount = StringUtils.toInt(jsonObject.getString("rewardCount"),
	    		0);
        for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectCar = (JSONObject) jsonArray.opt(i);
					Reward reward = new Reward();
					// The id goes through toIntwithString, unlike the other numeric fields, which
					// use the one-argument toInt.
					reward.id = StringUtils.toIntwithString(jsonObjectCar.getString("id"));
					reward.setOperation(jsonObjectCar.getString("operation"));
					// The JSON key for the phone is phoneNum, and type comes from recordType, so
					// the keys differ from the Reward field names.
					reward.setPhone(jsonObjectCar.getString("phoneNum"));
					reward.setRecordTime(jsonObjectCar.getString("recordTime"));
					reward.setType(jsonObjectCar.getString("recordType"));
					reward.setIsDelete(StringUtils.toInt(jsonObjectCar.getString("isDelete")));
					reward.setIsRegister(StringUtils.toInt(jsonObjectCar.getString("isRegister")));
					reward.setLoginUid(jsonObjectCar.getString("loginUid"));
					reward.setLeftMoney(StringUtils.toInt(jsonObjectCar.getString("leftMoney")));
					reward.setTotalMoney(StringUtils.toInt(jsonObjectCar.getString("totalMoney")));
					rewardlist.getRewardlist().add(reward);
        }
        return rewardlist;
    }
	
}
