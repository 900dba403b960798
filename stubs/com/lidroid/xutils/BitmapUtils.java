/*
 * Stand-in for the xUtils BitmapUtils: hands image loading on to Universal Image Loader.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	private final DisplayImageOptions options;

	public BitmapUtils(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (loader) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		// 内存与磁盘都缓存，同一张图再次显示时不必重新下载
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** 异步加载 uri 指向的图片并显示到 imageView 上。 */
	public void display(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
