/*
 * Parses one page of freight listings from a JSON string. The top-level catalog, pageSize and
 * goodsCount strings are converted to ints, and each element of the "goodslist" array becomes a
 * Goods. Those Goods are filled inline through setters rather than through Goods.parse. Entries
 * keep the array order, and getGoodslist returns the same list the parser appends to.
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

public class GoodsList  extends Entity {
	
	public final static int CATALOG_ALL         = 1;
	public final static int CATALOG_AROUND      = 2;
	/**
	 * CATALOG_INTEGRATION equals 2 and CATALOG_SOFTWARE equals 3, the same as CATALOG_AROUND and
	 * CATALOG_RECOMMEND. A switch over these constants therefore cannot list both an alias and its
	 * target.
	 */
	public final static int CATALOG_INTEGRATION = CATALOG_AROUND;
	public final static int CATALOG_RECOMMEND   = 3;
	public final static int CATALOG_SOFTWARE    = CATALOG_RECOMMEND;
	
	private int catalog;
	private int pageSize;
	private int goodsCount;

	private List<Goods> goodslist = new ArrayList<Goods>();
	
	public int getCatalog() {
		return catalog;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	
	public List<Goods> getGoodslist() {
		return goodslist;
	}
	
	/**
	 * The array is fetched before the counts, so a response without "goodslist" throws
	 * JSONException before any field is set. Inside each item, every key is required except
	 * pushType and pushGoodsId.
	 */
	public static GoodsList parse(String inputString) throws IOException, AppException, JSONException {
		GoodsList goodslist = new GoodsList();
		
		JSONObject jsonObject = new JSONObject(inputString);
		
		JSONArray jsonArray = jsonObject.getJSONArray("goodslist");
		
		goodslist.catalog = StringUtils.toInt(jsonObject.getString("catalog"), 0);
		goodslist.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0);
		goodslist.goodsCount = StringUtils.toInt(jsonObject.getString("goodsCount"), 0);
		
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is cast to JSONObject, so a non-object element throws
			// ClassCastException.
			JSONObject jsonObjectGoods = (JSONObject) jsonArray.opt(i);
			
			Goods goods = new Goods();
			 //开始解析
			 goods.setId(StringUtils.toInt(jsonObjectGoods.getString("id"), 0));
			 goods.setUrl(jsonObjectGoods.getString("url"));
			 goods.setPubDate(jsonObjectGoods.getString("publishDate"));
			 goods.setCdesc(jsonObjectGoods.getString("cdesc"));
			 goods.setDeparture(jsonObjectGoods.getString("departrue"));
			 goods.setArrival(jsonObjectGoods.getString("arrival"));
			 goods.setWeight(jsonObjectGoods.getString("weight"));
			 jsonObjectGoods.getString("publishman");//原先发布人
			 // Unlike Goods.parse, linkman is stored as author without trimming.
			 String linkman= jsonObjectGoods.getString("linkman"); 
			 goods.setAuthor(linkman);
			 goods.setCategory(jsonObjectGoods.getString("category"));
			 goods.setPackageSize(jsonObjectGoods.getString("packageSize"));
			 goods.setRemark(jsonObjectGoods.getString("remark"));
			 goods.setPublishManId(jsonObjectGoods.getString("publishmanid"));
			 goods.setIsRead(jsonObjectGoods.getString("isRead"));
			 goods.setIsRecommend(jsonObjectGoods.getString("isRecommend"));
			 goods.setEndDate(jsonObjectGoods.getString("endDate"));
			 goods.setStatus(jsonObjectGoods.getString("status"));
			 goods.setPushType(jsonObjectGoods.has("pushType") ? jsonObjectGoods.getString("pushType") : "");
			 // An absent key gives 0, but a present value goes through Integer.parseInt.
			 // Non-numeric text, such as "", therefore throws NumberFormatException out of parse.
			 goods.setPushGoodsId(jsonObjectGoods.has("pushGoodsId") ? Integer.parseInt(jsonObjectGoods.getString("pushGoodsId")) : 0);

			 goodslist.getGoodslist().add(goods);
			}
		return goodslist;
	}
	
}
