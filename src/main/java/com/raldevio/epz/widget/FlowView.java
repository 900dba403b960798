package com.raldevio.epz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流里的一张图片：记着图片地址和所在列，滚出可见范围时放掉位图，滚回来时按地址重新加载。
 */
public class FlowView extends ImageView {

	/** 当前显示的位图，放掉后为null */
	public Bitmap bitmap;
	private String _url;
	private int columnIndex;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setImageBitmap也经过这里，bitmap跟着显示的图片走
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * 放掉位图，只留地址。位图可能还在图片缓存里被别处用，所以不调用Bitmap.recycle()
	 */
	public void recycle() {
		setImageDrawable(null);
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
}
