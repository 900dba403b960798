package com.raldevio.epz.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.raldevio.epz.api.ApiClient;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把网络图片异步加载到 ImageView。图片缓存和下载线程池为所有实例共用，所以每次新建的
 * 实例也能命中已下载的图片。列表行复用时只有最后一次请求的图片会显示到该 ImageView。
 */
public class BitmapManager {

	private static final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService pool = Executors.newFixedThreadPool(5);
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	/**
	 * @param def 加载过程中及加载失败时显示的默认图片
	 */
	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：缓存中有则直接显示，否则先显示默认图片，再在后台下载
	 */
	public void loadBitmap(String url, ImageView imageView) {
		if (StringUtils.isEmpty(url)) {
			imageViews.remove(imageView);
			if (defaultBmp != null)
				imageView.setImageBitmap(defaultBmp);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (defaultBmp != null)
				imageView.setImageBitmap(defaultBmp);
			queueJob(url, imageView);
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			if (ref != null) {
				Bitmap bitmap = ref.get();
				if (bitmap != null && !bitmap.isRecycled())
					return bitmap;
				cache.remove(url);
			}
		}
		return null;
	}

	private void queueJob(final String url, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				// 该 ImageView 已被复用去显示别的图片时不再设置
				if (tag != null && tag.equals(url) && msg.obj != null) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bmp = downloadBitmap(url);
				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		});
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null)
			return bitmap;
		try {
			bitmap = ApiClient.getNetBitmap(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
