/*
 * Holds one driver's profile decoded from server JSON: an id, truck number, avatar file name,
 * gender, nine document entries each made of a path string, an int id and a state string, plus
 * score, coins and a real-name flag. Two static factories build it from a JSON string. parse fills
 * the profile and document fields. parse_main fills only id, face, score, coins and isRealname, so
 * which getters return data depends on which factory produced the object. Every other member is a
 * plain accessor with no checks.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 司机信息
 *
 */
public class UserInfo extends Entity{
	
	/**
	 * Only setUid writes this, and neither factory reads a uid key, so objects from parse or
	 * parse_main keep 0 here. The id both factories fill is the separate id field inherited from
	 * Entity.
	 */
	private int uid;//司机账号
	/**
	 * score, coins and isRealname are filled only by parse_main, which reads them with getInt;
	 * parse leaves all three at 0.
	 */
	private int score;
	private int coins;
	private int isRealname;
	private String truckNo;//车牌号
	private String face;//头像文件名
	private String gender;
	private String driverUrl;//驾驶证路劲
	private String vehicleUrl;//行驶证路劲
	private String identityUrl;//身份证路劲
	private String cyzgUrl;//从业资格证路劲
	private String clxxUrl;//车辆信息路劲
	private String dlysjyUrl;//道路运输证路劲
	private String gstpUrl; //挂车通牌路劲
	private String gksqsUrl; //挂靠授权書路劲
	private String yhbhUrl; //央行编号路劲
	/**
	 * Each of these ints pairs with the path field of the same document, and parse fills it by
	 * converting the JSON text with StringUtils.toInt.
	 */
	private int driverUrlId;
	private int vehicleUrlId;
	private int identityUrlId;
	/**
	 * From here on the field names end in Id, but parse reads keys ending in UrlId such as
	 * cyzgUrlId; renaming a field or a key must keep that mapping in parse intact.
	 */
	private int cyzgId;
	private int clxxId;
	private int dlysjyId;
	private int gstpId;
	private int gksqsId;
	private int yhbhId;
	
	
	/**
	 * parse copies the state strings from the JSON unchanged, with no check or conversion of their
	 * values; parse_main leaves them null.
	 */
	private String driverState;
	private String vehicleState;
	private String identityState;
	private String cyzgState;
	private String clxxState;
	private String dlysjyState;
	private String gstpState;
	private String gksqsState;
	private String yhbhState;
	
	/**
	 * Leaves every String field null and every int 0; each factory then sets only its own subset.
	 */
	public UserInfo(){
		
	}
	
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getTruckNo() {
		return truckNo;
	}

	public void setTruckNo(String truckNo) {
		this.truckNo = truckNo;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
	
	

	public String getGender() {
		return gender;
	}


	public void setGender(String gender) {
		this.gender = gender;
	}


	public String getDriverUrl() {
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl) {
		this.driverUrl = driverUrl;
	}

	public String getVehicleUrl() {
		return vehicleUrl;
	}

	public void setVehicleUrl(String vehicleUrl) {
		this.vehicleUrl = vehicleUrl;
	}

	public String getIdentityUrl() {
		return identityUrl;
	}

	public void setIdentityUrl(String identityUrl) {
		this.identityUrl = identityUrl;
	}


	

	public int getDriverUrlId() {
		return driverUrlId;
	}


	public void setDriverUrlId(int driverUrlId) {
		this.driverUrlId = driverUrlId;
	}


	public int getVehicleUrlId() {
		return vehicleUrlId;
	}


	public void setVehicleUrlId(int vehicleUrlId) {
		this.vehicleUrlId = vehicleUrlId;
	}


	public int getIdentityUrlId() {
		return identityUrlId;
	}


	public void setIdentityUrlId(int identityUrlId) {
		this.identityUrlId = identityUrlId;
	}

	


	public String getCyzgUrl() {
		return cyzgUrl;
	}


	public void setCyzgUrl(String cyzgUrl) {
		this.cyzgUrl = cyzgUrl;
	}


	public int getCyzgId() {
		return cyzgId;
	}


	public void setCyzgId(int cyzgId) {
		this.cyzgId = cyzgId;
	}


	public String getDriverState() {
		return driverState;
	}

	public void setDriverState(String driverState) {
		this.driverState = driverState;
	}

	public String getVehicleState() {
		return vehicleState;
	}

	public void setVehicleState(String vehicleState) {
		this.vehicleState = vehicleState;
	}

	public String getIdentityState() {
		return identityState;
	}

	public void setIdentityState(String identityState) {
		this.identityState = identityState;
	}


	public String getCyzgState() {
		return cyzgState;
	}


	public void setCyzgState(String cyzgState) {
		this.cyzgState = cyzgState;
	}
	


	public String getClxxUrl() {
		return clxxUrl;
	}


	public void setClxxUrl(String clxxUrl) {
		this.clxxUrl = clxxUrl;
	}


	public String getDlysjyUrl() {
		return dlysjyUrl;
	}


	public void setDlysjyUrl(String dlysjyUrl) {
		this.dlysjyUrl = dlysjyUrl;
	}


	public String getGstpUrl() {
		return gstpUrl;
	}


	public void setGstpUrl(String gstpUrl) {
		this.gstpUrl = gstpUrl;
	}


	public String getGksqsUrl() {
		return gksqsUrl;
	}


	public void setGksqsUrl(String gksqsUrl) {
		this.gksqsUrl = gksqsUrl;
	}


	public String getYhbhUrl() {
		return yhbhUrl;
	}


	public void setYhbhUrl(String yhbhUrl) {
		this.yhbhUrl = yhbhUrl;
	}


	public int getClxxId() {
		return clxxId;
	}


	public void setClxxId(int clxxId) {
		this.clxxId = clxxId;
	}


	public int getDlysjyId() {
		return dlysjyId;
	}


	public void setDlysjyId(int dlysjyId) {
		this.dlysjyId = dlysjyId;
	}


	public int getGstpId() {
		return gstpId;
	}


	public void setGstpId(int gstpId) {
		this.gstpId = gstpId;
	}


	public int getGksqsId() {
		return gksqsId;
	}


	public void setGksqsId(int gksqsId) {
		this.gksqsId = gksqsId;
	}


	public int getYhbhId() {
		return yhbhId;
	}


	public void setYhbhId(int yhbhId) {
		this.yhbhId = yhbhId;
	}


	public String getClxxState() {
		return clxxState;
	}


	public void setClxxState(String clxxState) {
		this.clxxState = clxxState;
	}


	public String getDlysjyState() {
		return dlysjyState;
	}


	public void setDlysjyState(String dlysjyState) {
		this.dlysjyState = dlysjyState;
	}


	public String getGstpState() {
		return gstpState;
	}


	public void setGstpState(String gstpState) {
		this.gstpState = gstpState;
	}


	public String getGksqsState() {
		return gksqsState;
	}


	public void setGksqsState(String gksqsState) {
		this.gksqsState = gksqsState;
	}


	public String getYhbhState() {
		return yhbhState;
	}


	public void setYhbhState(String yhbhState) {
		this.yhbhState = yhbhState;
	}


	/**
	 * Description ：获得 UserInfo
	 */
	public static UserInfo parse(String inputString) throws IOException, AppException, JSONException { 
		// getString throws JSONException when a key is absent, so the input must carry every key
		// read below, including all nine paths, ids and states, or no object is returned at all;
		// malformed text already fails in the JSONObject constructor.
		UserInfo userInfo = new UserInfo();
		JSONObject jsonObjectUserInfo = new JSONObject(inputString);
		// No setter is used here, so id is written straight to the field inherited from Entity;
		// the value is read as text and then passed through StringUtils.toInt.
		userInfo.id = StringUtils.toInt(jsonObjectUserInfo.getString("id"));
		userInfo.setTruckNo(jsonObjectUserInfo.getString("truckNo"));
		userInfo.setFace(jsonObjectUserInfo.getString("face"));
		userInfo.setDriverUrl(jsonObjectUserInfo.getString("driverUrl"));
		userInfo.setVehicleUrl(jsonObjectUserInfo.getString("vehicleUrl"));
		userInfo.setIdentityUrl(jsonObjectUserInfo.getString("identityUrl"));
		userInfo.setCyzgUrl(jsonObjectUserInfo.getString("cyzgUrl"));
		userInfo.setClxxUrl(jsonObjectUserInfo.getString("clxxUrl"));
		userInfo.setDlysjyUrl(jsonObjectUserInfo.getString("dlysjyUrl"));
		userInfo.setGstpUrl(jsonObjectUserInfo.getString("gstpUrl"));
		userInfo.setGksqsUrl(jsonObjectUserInfo.getString("gksqsUrl"));
		userInfo.setYhbhUrl(jsonObjectUserInfo.getString("yhbhUrl"));
		
		// The ids are read with getString and converted afterwards rather than read with getInt,
		// so the conversion from the server's text is left to StringUtils.toInt.
		userInfo.setDriverUrlId(StringUtils.toInt(jsonObjectUserInfo.getString("driverUrlId")));
		userInfo.setVehicleUrlId(StringUtils.toInt(jsonObjectUserInfo.getString("vehicleUrlId")));
		userInfo.setIdentityUrlId(StringUtils.toInt(jsonObjectUserInfo.getString("identityUrlId")));
		// The JSON key cyzgUrlId feeds setCyzgId. The next five lines follow the same pattern of
		// an UrlId key feeding an Id field.
		userInfo.setCyzgId(StringUtils.toInt(jsonObjectUserInfo.getString("cyzgUrlId")));
		userInfo.setClxxId(StringUtils.toInt(jsonObjectUserInfo.getString("clxxUrlId")));
		userInfo.setDlysjyId(StringUtils.toInt(jsonObjectUserInfo.getString("dlysjyUrlId")));
		userInfo.setGstpId(StringUtils.toInt(jsonObjectUserInfo.getString("gstpUrlId")));
		userInfo.setGksqsId(StringUtils.toInt(jsonObjectUserInfo.getString("gksqsUrlId")));
		userInfo.setYhbhId(StringUtils.toInt(jsonObjectUserInfo.getString("yhbhUrlId")));
		
		
		// The state values are stored exactly as received, one key per document, in the same order
		// as the paths and ids above.
		userInfo.setDriverState(jsonObjectUserInfo.getString("driverState"));
		userInfo.setVehicleState(jsonObjectUserInfo.getString("vehicleState"));
		userInfo.setIdentityState(jsonObjectUserInfo.getString("identityState"));
		userInfo.setCyzgState(jsonObjectUserInfo.getString("cyzgState"));
		userInfo.setClxxState(jsonObjectUserInfo.getString("clxxState"));
		userInfo.setDlysjyState(jsonObjectUserInfo.getString("dlysjyState"));
		userInfo.setGstpState(jsonObjectUserInfo.getString("gstpState"));
		userInfo.setGksqsState(jsonObjectUserInfo.getString("gksqsState"));
		userInfo.setYhbhState(jsonObjectUserInfo.getString("yhbhState"));
		
		userInfo.setGender(jsonObjectUserInfo.getString("gender"));

		
		return userInfo;
	}
	
	/**
	 * Description ：获得 UserInfo主界面所需要的
	 */
	public static UserInfo parse_main(String inputString) throws IOException, AppException, JSONException { 
		// Builds a partial object: only id, face, score, coins and isRealname are set, so truck
		// number, gender and every document field stay null or 0.
		UserInfo userInfo = new UserInfo();
		JSONObject jsonObjectUserInfo = new JSONObject(inputString);
		userInfo.id = StringUtils.toInt(jsonObjectUserInfo.getString("id"));
		userInfo.setFace(jsonObjectUserInfo.getString("face"));
		// getInt throws JSONException if the key is missing or its value cannot be coerced to an
		// int, unlike id, which is read as text and converted.
		userInfo.setScore(jsonObjectUserInfo.getInt("score"));
		userInfo.setCoins(jsonObjectUserInfo.getInt("coins"));
		userInfo.setIsRealname(jsonObjectUserInfo.getInt("isRealname"));
		return userInfo;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getIsRealname() {
		return isRealname;
	}

	public void setIsRealname(int isRealname) {
		this.isRealname = isRealname;
	}

	
	
	
}
