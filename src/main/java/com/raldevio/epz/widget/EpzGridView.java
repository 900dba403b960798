package com.raldevio.epz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 把所有行都量出来的GridView，放在ScrollView里时整块显示、不自己滚动
 */
public class EpzGridView extends GridView {

	public EpzGridView(Context context) {
		super(context);
	}

	public EpzGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpzGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给到最大，GridView就按全部行的高度测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
