/*
 * Stand-in for the Baidu MKSearchListener: the callbacks of MKSearch, one per kind of search.
 * The stand-in search answers only suggestion searches.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int iError);

	/** 联想词检索结果；iError 为 0 时 result 带有结果。 */
	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
