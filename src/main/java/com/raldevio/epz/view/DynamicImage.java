package com.raldevio.epz.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 能轮换显示几张图片的ImageView（如转盘指针闪烁）：startRoation开始按间隔轮换，stopRotation停下并恢复原图
 */
public class DynamicImage extends ImageView {

	private int[] frames;
	private int interval;
	private int frameIndex;
	private boolean running;
	private Drawable original;

	public DynamicImage(Context context) {
		super(context);
	}

	public DynamicImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按顺序循环显示这些图片
	 * 
	 * @param resIds 图片资源
	 * @param interval 每张显示的毫秒数
	 */
	public void startRoation(int[] resIds, int interval) {
		if (resIds == null || resIds.length == 0) {
			return;
		}
		if (!running) {
			original = getDrawable();
		}
		removeCallbacks(nextFrame);
		this.frames = resIds;
		this.interval = interval;
		this.frameIndex = 0;
		this.running = true;
		setImageResource(frames[0]);
		postDelayed(nextFrame, interval);
	}

	/**
	 * 停止轮换，恢复开始前的图片
	 */
	public void stopRotation() {
		removeCallbacks(nextFrame);
		if (running) {
			running = false;
			setImageDrawable(original);
		}
	}

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (!running) {
				return;
			}
			frameIndex = (frameIndex + 1) % frames.length;
			setImageResource(frames[frameIndex]);
			postDelayed(this, interval);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		running = false;
		super.onDetachedFromWindow();
	}
}
