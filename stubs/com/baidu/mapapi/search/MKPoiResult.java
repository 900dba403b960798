/*
 * Stand-in for the Baidu map search result type MKPoiResult (兴趣点检索). Only named in MKSearchListener; the
 * stand-in search never produces one, so it carries no data.
 */
package com.baidu.mapapi.search;

public class MKPoiResult {
}
