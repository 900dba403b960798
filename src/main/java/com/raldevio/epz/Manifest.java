/*
 * Permission name constants: an app-scoped push-message permission string and a location service
 * permission string.
 */
package com.raldevio.epz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.raldevio.epz.permission.JPUSH_MESSAGE";
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
