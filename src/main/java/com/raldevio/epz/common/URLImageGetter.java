package com.raldevio.epz.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.raldevio.epz.api.ApiClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Html.fromHtml 的图片获取器：先返回一个空的占位图，在后台下载图片，下载完成后填入占位图，
 * 按 TextView 的宽度缩放并刷新 TextView。已下载的图片按地址缓存，所有实例共用。
 */
public class URLImageGetter implements Html.ImageGetter {

	private static final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	private final TextView textView;
	private final Context context;
	/** 本次解析的内容。TextView 的 tag 仍是这段内容时才刷新，列表行被复用后不会刷到别的内容上。 */
	private final String content;

	public URLImageGetter(TextView textView, Context context, String content) {
		this.textView = textView;
		this.context = context;
		this.content = content;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		Bitmap cached = getFromCache(source);
		if (cached != null) {
			urlDrawable.setBitmap(context, cached, textView.getWidth());
			return urlDrawable;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = ApiClient.getNetBitmap(source);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap == null)
					return;
				synchronized (cache) {
					cache.put(source, new SoftReference<Bitmap>(bitmap));
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						urlDrawable.setBitmap(context, loaded, textView.getWidth());
						Object tag = textView.getTag();
						if (tag == null || content == null
								|| content.equals(tag.toString().trim())) {
							// 重新设置文字，使 TextView 按图片的新尺寸重新排版
							textView.setText(textView.getText());
						}
					}
				});
			}
		}.start();
		return urlDrawable;
	}

	private static Bitmap getFromCache(String source) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(source);
			if (ref == null)
				return null;
			Bitmap bitmap = ref.get();
			if (bitmap == null || bitmap.isRecycled()) {
				cache.remove(source);
				return null;
			}
			return bitmap;
		}
	}

	/**
	 * 占位图，图片下载完成前尺寸为0
	 */
	static class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		@SuppressWarnings("deprecation")
		URLDrawable() {
			super();
			setBounds(0, 0, 0, 0);
		}

		/**
		 * 填入图片：宽度超过 maxWidth（大于0时）按比例缩小
		 */
		void setBitmap(Context context, Bitmap bitmap, int maxWidth) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (maxWidth > 0 && width > maxWidth) {
				height = (int) ((long) height * maxWidth / width);
				width = maxWidth;
			}
			drawable.setBounds(0, 0, width, height);
			setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
