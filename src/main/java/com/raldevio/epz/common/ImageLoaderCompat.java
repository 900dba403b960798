package com.raldevio.epz.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 取全局的 ImageLoader：第一次取时用默认配置初始化，之后直接返回同一个实例。
 */
public class ImageLoaderCompat {

	/**
	 * 已初始化的 ImageLoader。默认显示选项为 getOptions()，所以不带选项的加载也使用内存和磁盘缓存。
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.defaultDisplayImageOptions(getOptions())
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 显示选项：缓存到内存和磁盘
	 */
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
}
