/*
 * Stand-in for the Baidu map search result type MKBusLineResult (公交线路详情). Only named in MKSearchListener; the
 * stand-in search never produces one, so it carries no data.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
