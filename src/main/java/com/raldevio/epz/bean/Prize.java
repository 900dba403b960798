/*
 * Builds a lottery summary from a JSON string: user name, score and links, draw rules, draw
 * eligibility and counts, the last draw result, and the list of prizes on offer. The static parse
 * method reads every top-level value as a required string key and then turns each element of the
 * prizeDetailList array into a PrizeDetail, appending it to this object's list. Every value except
 * the id is stored as the raw string from the JSON.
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

public class Prize extends Entity {
    
    /**
     * Together with prizeItemId and prizeItemName, this describes a single draw result, copied by
     * parse from keys of the same names.
     */
    private String lotteryResultsId; //抽奖结果id
    private String prizeItemId;
    private String prizeItemName;
    private String prizeId; //抽奖次数规则id
    private String userName; //用户呢称
    private String userScore; //用户积分
    private String userUrl; //用户中心跳转Url
    private String prizeRule; //抽奖规则
    private String prizeUrl; //立即抽奖跳转Url
    /**
     * This field and the three after it hold eligibility, total chances, chances used today and
     * score cost as strings, with no numeric conversion, so callers must convert them before
     * comparing or doing arithmetic.
     */
    private String prizeChanceFlag; //抽奖资格
    private String prizeChanceStr; //抽奖次数总量
    private String prizeGetPrizeOfDay; //抽奖次数今日已用
    private String prizeNeedCostScore; //抽奖消耗积分    
    /**
     * Starts as an empty list so that parse can append to it straight away; setPrizeDetailList
     * swaps in a different list object, which later appends then go to.
     */
    private List<PrizeDetail> prizeDetailList = new ArrayList<PrizeDetail>();
    
    
    public String getPrizeId() {
        return prizeId;
    }
    
    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getUserScore() {
        return userScore;
    }
    
    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }
    
    public String getUserUrl() {
        return userUrl;
    }
    
    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }
    
    public String getPrizeRule() {
        return prizeRule;
    }
    
    public void setPrizeRule(String prizeRule) {
        this.prizeRule = prizeRule;
    }
    
    public String getPrizeUrl() {
        return prizeUrl;
    }
    
    public void setPrizeUrl(String prizeUrl) {
        this.prizeUrl = prizeUrl;
    }
    
    public String getPrizeChanceFlag() {
        return prizeChanceFlag;
    }
    
    public void setPrizeChanceFlag(String prizeChanceFlag) {
        this.prizeChanceFlag = prizeChanceFlag;
    }
    
    public String getPrizeChanceStr() {
        return prizeChanceStr;
    }
    
    public void setPrizeChanceStr(String prizeChanceStr) {
        this.prizeChanceStr = prizeChanceStr;
    }
    
    public String getPrizeGetPrizeOfDay() {
        return prizeGetPrizeOfDay;
    }
    
    public void setPrizeGetPrizeOfDay(String prizeGetPrizeOfDay) {
        this.prizeGetPrizeOfDay = prizeGetPrizeOfDay;
    }
    
    public String getPrizeNeedCostScore() {
        return prizeNeedCostScore;
    }
    
    public void setPrizeNeedCostScore(String prizeNeedCostScore) {
        this.prizeNeedCostScore = prizeNeedCostScore;
    }
    
    public String getLotteryResultsId() {
        return lotteryResultsId;
    }
    
    public void setLotteryResultsId(String lotteryResultsId) {
        this.lotteryResultsId = lotteryResultsId;
    }
    
    public String getPrizeItemId() {
        return prizeItemId;
    }
    
    public void setPrizeItemId(String prizeItemId) {
        this.prizeItemId = prizeItemId;
    }
    
    public String getPrizeItemName() {
        return prizeItemName;
    }
    
    public void setPrizeItemName(String prizeItemName) {
        this.prizeItemName = prizeItemName;
    }
    
    public List<PrizeDetail> getPrizeDetailList() {
        return prizeDetailList;
    }
    
    public void setPrizeDetailList(List<PrizeDetail> prizeDetailList) {
        this.prizeDetailList = prizeDetailList;
    }
    
    /**
     * Each key is read with getString, so a missing key throws JSONException and no partial Prize
     * is returned; the input must be a JSON object, otherwise the JSONObject constructor throws
     * first.
     */
    public static Prize parse(String inputString) throws IOException, AppException, JSONException {
        Prize prize = new Prize(); 
        JSONObject jsonObject = new JSONObject(inputString);
        // The array is fetched before any scalar field, so a missing or non-array prizeDetailList
        // fails the whole parse before anything is read.
        JSONArray jsonArray = jsonObject.getJSONArray("prizeDetailList");
        
        // Sets the id field inherited from Entity directly, converting the string value through
        // StringUtils.toInt with 0 as its second argument.
        prize.id = StringUtils.toInt(jsonObject.getString("id"), 0);
        prize.setUserName(jsonObject.getString("userName"));
        prize.setUserScore(jsonObject.getString("userScore"));
        prize.setUserUrl(jsonObject.getString("userUrl"));
        prize.setPrizeUrl(jsonObject.getString("prizeUrl"));
        prize.setPrizeRule(jsonObject.getString("prizeRule"));
        prize.setPrizeChanceFlag(jsonObject.getString("prizeChanceFlag"));
        prize.setPrizeChanceStr(jsonObject.getString("prizeChanceStr"));
        prize.setPrizeGetPrizeOfDay(jsonObject.getString("prizeGetPrizeOfDay"));
        prize.setPrizeNeedCostScore(jsonObject.getString("prizeNeedCostScore"));
        
        // The result keys are just as mandatory as the user keys above, so the JSON must carry all
        // three even when no draw has happened.
        prize.setLotteryResultsId(jsonObject.getString("lotteryResultsId"));
        prize.setPrizeItemId(jsonObject.getString("prizeItemId"));
        prize.setPrizeItemName(jsonObject.getString("prizeItemName"));
        
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each array element must be a JSON object; any other element type, including JSON
            // null, makes this cast throw ClassCastException.
            JSONObject jsonObjectprizeDetail = (JSONObject) jsonArray.opt(i);
            PrizeDetail prizeDetail = new PrizeDetail();  
            // The detail id comes from the JSON key basPrizeDetailId even though the field and
            // setter drop the bas prefix; the other three keys match their field names.
            prizeDetail.setPrizeDetailId(jsonObjectprizeDetail.getString("basPrizeDetailId"));
            prizeDetail.setBasPrizeDetailName(jsonObjectprizeDetail.getString("basPrizeDetailName"));
            prizeDetail.setBasPrizeDetailPic(jsonObjectprizeDetail.getString("basPrizeDetailPic"));
            prizeDetail.setBasPrizeDetailWinDesc(jsonObjectprizeDetail.getString("basPrizeDetailWinDesc"));
            // Appended in array order, so index i of the list matches element i of the JSON array.
            prize.getPrizeDetailList().add(prizeDetail);            
        }
        
        return prize;
    }
}
