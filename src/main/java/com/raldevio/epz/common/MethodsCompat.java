package com.raldevio.epz.common;

import android.content.Context;

import java.io.File;

/**
 * 高版本系统才有的方法，调用前由 AppContext.isMethodsCompat 判断系统版本。
 */
public class MethodsCompat {

	/**
	 * 外部存储上的应用缓存目录（API 8 起），外部存储不可用时为null
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
