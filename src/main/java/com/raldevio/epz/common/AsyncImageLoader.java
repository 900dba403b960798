package com.raldevio.epz.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raldevio.epz.api.ApiClient;

import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片。已加载的图片保存在本实例的内存缓存里，并以网址中的文件名另存一份到
 * 应用的 files 目录，供离线时读取。
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 加载图片：内存缓存中有则直接返回；否则返回null，在后台线程下载，完成后在主线程回调
	 * （下载失败时回调的图片为null）。
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(Context context, String url) {
		if (StringUtils.isEmpty(url))
			return null;
		Bitmap bitmap;
		try {
			bitmap = ApiClient.getNetBitmap(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null)
			return null;
		saveToFiles(context, FileUtils.getFileName(url), bitmap);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 以文件名保存到应用的 files 目录，png 以PNG保存，其他以JPEG保存
	 */
	private static void saveToFiles(Context context, String fileName, Bitmap bitmap) {
		if (StringUtils.isEmpty(fileName))
			return;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			Bitmap.CompressFormat format = "png".equals(FileUtils.getFileFormat(fileName))
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 图片加载完成的回调，在主线程执行
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
