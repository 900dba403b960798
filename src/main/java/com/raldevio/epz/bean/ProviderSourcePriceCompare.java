/*
 * Holds one price-comparison entry for a route between a departure and an arrival, with price,
 * goods, member, reply and chat details. The static parse method builds an instance from a JSON
 * object string but fills only eight of the fields; the others stay null until their setters are
 * called. This class keeps its own Integer id, which getId reads in place of the int id inherited
 * from Entity.
 */
package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSourcePriceCompare extends Entity {
    private static final long serialVersionUID = 1L;
    private String url;
    private String status;
    /**
     * Hides the id field inherited from Entity, so code that sets the inherited field directly is
     * not seen by this class's getId.
     */
    private Integer id;
    private String departure;
    private String arrival;
    private Integer priceId;
    /**
     * The asking price is kept as the raw string from the JSON, while replyPrice is a Double that
     * parse never sets.
     */
    private String price;
    private Double replyPrice;

    private String sender;
    private String chatUid;

    private String meberLevel;
    
    private String memberName;
    private String creatTime;
    private String replyTime;
    private String goodsDesc;
    private String transLimit;
    private String truckDesc;
    private String owner;
    private Integer isRealnameAuto;
  
    private String publishDate;
     
    private String mobile;
    
    public String getPublishDate() {
        return publishDate;
    }
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
    /**
     * Unboxes the Integer field, so calling this before any setId, or after setId(null), throws
     * NullPointerException; parse always sets a value first.
     */
    @Override
    public int getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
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
    public Integer getPriceId() {
        return priceId;
    }
    public void setPriceId(Integer priceId) {
        this.priceId = priceId;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public Double getReplyPrice() {
        return replyPrice;
    }
    public void setReplyPrice(Double replyPrice) {
        this.replyPrice = replyPrice;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getSender() {
        return sender;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public String getChatUid() {
        return chatUid;
    }
    public void setChatUid(String chatUid) {
        this.chatUid = chatUid;
    }
      
    
    public String getMeberLevel() {
        return meberLevel;
    }
    public void setMeberLevel(String meberLevel) {
        this.meberLevel = meberLevel;
    }
    public String getMemberName() {
        return memberName;
    }
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
    public String getCreatTime() {
        return creatTime;
    }
    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }
    public String getReplyTime() {
        return replyTime;
    }
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
    public String getGoodsDesc() {
        return goodsDesc;
    }
    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }
    public String getTransLimit() {
        return transLimit;
    }
    public void setTransLimit(String transLimit) {
        this.transLimit = transLimit;
    }
    public String getTruckDesc() {
        return truckDesc;
    }
    public void setTruckDesc(String truckDesc) {
        this.truckDesc = truckDesc;
    }
    public String getOwner() {
        return owner;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public Integer getIsRealnameAuto() {
        return isRealnameAuto;
    }
    public void setIsRealnameAuto(Integer isRealnameAuto) {
        this.isRealnameAuto = isRealnameAuto;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Reads the keys with getString, so each of the eight keys read here must be present, or a
     * JSONException is thrown and no object is returned.
     */
    public static ProviderSourcePriceCompare parse(String str) throws IOException,
    AppException, JSONException {
        ProviderSourcePriceCompare providerSourcePriceCompare = new ProviderSourcePriceCompare(); 
        JSONObject jsonObjectResult = new JSONObject(str);
        // The string id is converted through StringUtils.toInt with 0 as its second argument, then
        // boxed into the Integer field by setId.
        providerSourcePriceCompare.setId(StringUtils.toInt(jsonObjectResult.getString("id"), 0));
        providerSourcePriceCompare.setDeparture(jsonObjectResult.getString("departure"));
        providerSourcePriceCompare.setArrival(jsonObjectResult.getString("arrival"));
        providerSourcePriceCompare.setMemberName(jsonObjectResult.getString("memberName"));
        providerSourcePriceCompare.setGoodsDesc(jsonObjectResult.getString("goodsDesc"));
        providerSourcePriceCompare.setPrice(jsonObjectResult.getString("price"));
        providerSourcePriceCompare.setTransLimit(jsonObjectResult.getString("transLimit"));
        providerSourcePriceCompare.setPublishDate(jsonObjectResult.getString("publishDate")); 
        // status, url, sender, chatUid, owner, mobile, the reply fields and the other fields not
        // read above are still null here.
        return providerSourcePriceCompare;
    }

}
