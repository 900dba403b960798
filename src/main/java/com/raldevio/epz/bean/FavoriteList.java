/*
 * Holds one page of favorites plus the paging numbers the server reports, built by the static
 * parse method from a JSON reply. parse reads the items from the "memCollectionList" array and the
 * two numbers from top-level keys, and creates one Favorite per element.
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

public class FavoriteList extends Entity{

	private static final long serialVersionUID = 1L;
	private int pageSize;	
	private int favoriteCount;	
	/**
	 * Starts empty, and parse appends to it through getFavoritelist, which returns this live list.
	 */
	private List<Favorite> favoritelist = new ArrayList<Favorite>();
	
	public FavoriteList(){
		
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public List<Favorite> getFavoritelist() {
		return favoritelist;
	}

	public void setFavoritelist(List<Favorite> favoritelist) {
		this.favoritelist = favoritelist;
	}

	public static FavoriteList parse(String inputString)throws IOException, AppException, JSONException {
		FavoriteList favoritelist = new FavoriteList();
		JSONObject jsonObject = new JSONObject(inputString);
		JSONArray jsonArray = jsonObject.getJSONArray("memCollectionList");
		
		JSONObject jsonObjectFavorite;
		Favorite favorite;				
		// Both numbers are read as strings and converted by StringUtils.toInt. favoriteCount is
		// the value the server sends and need not equal the number of elements in this page.
		favoritelist.pageSize = StringUtils.toInt(jsonObject.getString("pageSize"), 0); 
		favoritelist.favoriteCount = StringUtils.toInt(jsonObject.getString("favoriteCount"), 0);
						
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			jsonObjectFavorite = (JSONObject) jsonArray.opt(i);
			favorite = new Favorite();	
			favorite.id = StringUtils.toInt(jsonObjectFavorite.getString("id"), 0);
			favorite.setInfoId(StringUtils.toInt(jsonObjectFavorite.getString("infoId"), 0));
			favorite.setTitle(jsonObjectFavorite.getString("title"));
			// The JSON key is "favoriteName", while the value goes in through setName.
			favorite.setName(jsonObjectFavorite.getString("favoriteName"));
			favorite.setUrl(jsonObjectFavorite.getString("url"));
			favorite.setCollectiondate(jsonObjectFavorite.getString("collectiondate"));
			favoritelist.getFavoritelist().add(favorite);
		}
		return favoritelist;
	}
}
