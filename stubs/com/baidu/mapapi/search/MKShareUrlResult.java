/*
 * Stand-in for the Baidu map search result type MKShareUrlResult (短串分享). Only named in MKSearchListener; the
 * stand-in search never produces one, so it carries no data.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
