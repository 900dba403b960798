package com.raldevio.epz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.raldevio.epz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排着几项文字，中间一项是选中项，上下拖动或甩动选择，松手后停在最近的一项上。
 * 可设为循环滚动（滚过最后一项接着第一项）。
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 一项的高度是字号的这么多倍 */
	private static final float ITEM_HEIGHT_RATIO = 2.2f;
	/** 帧间隔(ms) */
	private static final int FRAME_DELAY = 16;

	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int VALUE_TEXT_COLOR = 0xFF111111;
	private static final int CENTER_LINE_COLOR = 0xFF3A9BD9;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private int textSize;
	private int additionalWidth;
	private int itemHeight;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;

	/** 相对当前项的滚动偏移(px)，正值表示内容往上移了 */
	private int scrollingOffset;
	private float lastTouchY;
	private boolean isDragging;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int lastScrollerY;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * @param textSize 字号(px)
	 * @param additionalWidth 最宽一项文字之外再加的宽度(px)
	 */
	public WheelView(Context context, int textSize, int additionalWidth) {
		super(context);
		this.textSize = textSize;
		this.additionalWidth = additionalWidth;
		this.itemHeight = Math.max(1, (int) (textSize * ITEM_HEIGHT_RATIO));

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, textSize / 12));

		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		setBackgroundResource(R.drawable.epz_wheel_bg);
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据；当前项超出新数据范围时回到第一项
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= getItemsCount()) {
			currentItem = 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第index项（循环时越界的index按项数取模）
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 当前项变化时回调
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * 最宽一项文字的宽度
	 */
	private int getMaxTextWidth() {
		float max = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				max = Math.max(max, valuePaint.measureText(text));
			}
		}
		return (int) Math.ceil(max);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getMaxTextWidth() + additionalWidth + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		if (count > 0) {
			Paint.FontMetrics fm = valuePaint.getFontMetrics();
			// 文字基线相对项中心的偏移
			float baseline = -(fm.ascent + fm.descent) / 2;
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight - scrollingOffset;
				canvas.drawText(text, centerX, y + baseline, i == 0 ? valuePaint : itemsPaint);
			}
		}
		// 中间选中区的上下两条线
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			lastTouchY = event.getY();
			isDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				float y = event.getY();
				int delta = (int) (lastTouchY - y);
				if (delta != 0) {
					doScroll(delta);
					lastTouchY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				fling(-velocityY);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 内容上移delta像素；越过半项时切换当前项。不循环时停在首尾项，最多拉出半项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		// 最靠近中线的一项成为当前项
		int steps = (int) Math.floor((scrollingOffset + itemHeight / 2f) / itemHeight);
		int pos = currentItem + steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			if (pos < 0) {
				steps = -currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = count - 1 - currentItem;
				pos = count - 1;
			}
		}
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// 首尾项之外最多拉出半项
			if (pos == 0 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			}
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void fling(int velocity) {
		lastScrollerY = 0;
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		post(scrollRunnable);
	}

	/**
	 * 把当前项滚回正中
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			return;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
		post(scrollRunnable);
	}

	private final Runnable scrollRunnable = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!more || scroller.isFinished()) {
				if (scrollingOffset != 0) {
					justify();
				}
				return;
			}
			// 不循环时滚到头就不再甩
			if (!isCyclic) {
				int count = getItemsCount();
				if ((currentItem == 0 && scrollingOffset <= -itemHeight / 2)
						|| (currentItem == count - 1 && scrollingOffset >= itemHeight / 2)) {
					scroller.forceFinished(true);
					justify();
					return;
				}
			}
			postDelayed(this, FRAME_DELAY);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}
}
