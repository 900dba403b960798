package com.raldevio.epz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * 报告滚动位置的ScrollView，放在TryRefreshableView里用：
 * 每次滚动回调OnScrollListener.onAutoScroll，滚到底时告诉外面的TryRefreshableView。
 */
public class TryPullToRefreshScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public TryPullToRefreshScrollView(Context context) {
		super(context);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滚动回调，参数同View.onScrollChanged：新、旧的横向和纵向滚动位置
	 */
	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		if (t > oldt && isAtBottom()) {
			ViewParent parent = getParent();
			while (parent != null && !(parent instanceof TryRefreshableView)) {
				parent = parent.getParent();
			}
			if (parent != null) {
				((TryRefreshableView) parent).onScrollBottom();
			}
		}
	}

	/**
	 * 是否在顶部
	 */
	boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/**
	 * 是否已滚到内容底部
	 */
	boolean isAtBottom() {
		View child = getChildAt(0);
		return child != null && getScrollY() + getHeight() >= child.getMeasuredHeight();
	}
}
