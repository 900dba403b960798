/*
 * Stand-in for the Baidu map search result type MKAddrInfo (地址解析). Only named in MKSearchListener; the
 * stand-in search never produces one, so it carries no data.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
