/*
 * Stand-in for the afinal FinalBitmap: hands image loading on to Universal Image Loader.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final Context context;
	private DisplayImageOptions options;

	public FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 准备图片加载器（尚未初始化时以默认配置初始化），返回自身。 */
	public FinalBitmap init() {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (loader) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
		}
		// 不放内存缓存：调用方会回收不在屏幕附近的图片，重新加载时须得到新的位图；磁盘缓存免去重新下载
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
		return this;
	}

	/** 重新加载 uri 指向的图片并显示到 imageView 上（用于位图已被回收的视图）。须先调用 init()。 */
	public void reload(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
