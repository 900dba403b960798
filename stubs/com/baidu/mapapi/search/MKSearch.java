/*
 * Stand-in for the Baidu MKSearch (a map service). Suggestion search answers at once, on the
 * calling thread, from the small list of place names below: the places whose name contains the
 * keyword (and that lie in the given city, when one is given), error code 0; none found, or a
 * blank keyword, gives a null result and ERROR_RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {

	/** 检索无结果时的错误码 */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	/** 地名、城市、区县 */
	private static final String[][] PLACES = {
			{ "人民广场", "上海市", "黄浦区" },
			{ "外滩", "上海市", "黄浦区" },
			{ "陆家嘴", "上海市", "浦东新区" },
			{ "上海虹桥站", "上海市", "闵行区" },
			{ "上海南站", "上海市", "徐汇区" },
			{ "浦东国际机场", "上海市", "浦东新区" },
			{ "天安门广场", "北京市", "东城区" },
			{ "王府井", "北京市", "东城区" },
			{ "中关村", "北京市", "海淀区" },
			{ "北京西站", "北京市", "丰台区" },
			{ "首都国际机场", "北京市", "顺义区" },
			{ "广州南站", "广州市", "番禺区" },
			{ "天河体育中心", "广州市", "天河区" },
			{ "白云国际机场", "广州市", "花都区" },
			{ "深圳北站", "深圳市", "龙华区" },
			{ "华强北", "深圳市", "福田区" },
			{ "宝安国际机场", "深圳市", "宝安区" },
			{ "西湖", "杭州市", "西湖区" },
			{ "杭州东站", "杭州市", "上城区" },
			{ "萧山国际机场", "杭州市", "萧山区" },
	};

	private MKSearchListener listener;

	/** 设置检索结果的监听者。 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return listener != null;
	}

	/**
	 * 联想词检索：结果立即交给监听者的 onGetSuggestionResult。
	 * @param key 关键字
	 * @param city 城市，可为空（不限城市）；"上海" 与 "上海市" 都可
	 * @return 0 已检索；-1 未 init
	 */
	public int suggestionSearch(String key, String city) {
		if (listener == null) {
			return -1;
		}
		List<MKSuggestionInfo> found = new ArrayList<MKSuggestionInfo>();
		String keyword = key == null ? "" : key.trim();
		String inCity = city == null ? "" : cityName(city);
		if (keyword.length() > 0) {
			for (String[] place : PLACES) {
				if (place[0].contains(keyword)
						&& (inCity.length() == 0 || cityName(place[1]).equals(inCity))) {
					found.add(new MKSuggestionInfo(place[0], place[1], place[2]));
				}
			}
		}
		if (found.isEmpty()) {
			listener.onGetSuggestionResult(null, ERROR_RESULT_NOT_FOUND);
		} else {
			listener.onGetSuggestionResult(new MKSuggestionResult(found), 0);
		}
		return 0;
	}

	/** 去掉末尾的 "市"，使 "上海" 与 "上海市" 相同。 */
	private static String cityName(String city) {
		String name = city.trim();
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}
}
