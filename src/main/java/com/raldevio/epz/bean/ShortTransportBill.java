package com.raldevio.epz.bean;

import com.raldevio.epz.AppException;
import com.raldevio.epz.common.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查货投定班车的发货单：由发布界面填写后提交（isBook 为 1 时带班车日期 bookDate），详情由 parse 填写。
 */
public class ShortTransportBill extends Entity {

	private static final long serialVersionUID = 1L;

	private String city; // 出发省、城市
	private String departure; // 出发区县
	private String arrival; // 到达区县
	private String goodsInfo; // 货物名称及数量
	private Double amount; // 总吨数
	private String contactName; // 联系人
	private String contactMobile; // 联系电话
	private String remark; // 发货信息
	private String bookDate; // 班车日期
	private int isBook; // 是否预约班车
	private String publishDate; // 发布时间
	private String endDate; // 截止时间
	private String senderChatId; // 发货人聊天ID

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public int getIsBook() {
		return isBook;
	}

	public void setIsBook(int isBook) {
		this.isBook = isBook;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getSenderChatId() {
		return senderChatId;
	}

	public void setSenderChatId(String senderChatId) {
		this.senderChatId = senderChatId;
	}

	/**
	 * 解析查货投定班车详情（short_transport_bill_detail）的 JSON 对象。id、departure、arrival、goodsInfo、
	 * amount、publishDate、contactName、contactMobile、remark、endDate、senderChatId 都必须有，缺了抛
	 * JSONException；amount 须为数字（或数字文字）。
	 */
	public static ShortTransportBill parse(String inputString) throws IOException, AppException, JSONException {
		JSONObject jsonObjectBill = new JSONObject(inputString);
		ShortTransportBill bill = new ShortTransportBill();
		bill.id = StringUtils.toInt(jsonObjectBill.getString("id"), 0);
		bill.setDeparture(jsonObjectBill.getString("departure"));
		bill.setArrival(jsonObjectBill.getString("arrival"));
		bill.setGoodsInfo(jsonObjectBill.getString("goodsInfo"));
		bill.setAmount(jsonObjectBill.getDouble("amount"));
		bill.setPublishDate(jsonObjectBill.getString("publishDate"));
		bill.setContactName(jsonObjectBill.getString("contactName"));
		bill.setContactMobile(jsonObjectBill.getString("contactMobile"));
		bill.setRemark(jsonObjectBill.getString("remark"));
		bill.setEndDate(jsonObjectBill.getString("endDate"));
		// 发货人的聊天ID，"0" 表示无
		bill.setSenderChatId(jsonObjectBill.getString("senderChatId"));
		return bill;
	}
}
