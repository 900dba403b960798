/*
 * Stand-in for the Baidu map search result type MKDrivingRouteResult (驾车路线). Only named in MKSearchListener; the
 * stand-in search never produces one, so it carries no data.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
