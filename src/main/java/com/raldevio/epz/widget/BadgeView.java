package com.raldevio.epz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldevio.epz.R;

/**
 * 贴在目标视图一角的小红圈数字（如未读条数）。
 * 创建时把目标视图放进一个FrameLayout，徽标叠在它上面；默认隐藏，show()后显示。
 * 同一目标上新建的徽标替换旧的。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_POSITION = POSITION_TOP_RIGHT;

	private int badgePosition = DEFAULT_POSITION;

	public BadgeView(Context context, View target) {
		super(context);
		setBackgroundResource(R.drawable.badge_ifaux);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		int padH = dipToPixels(5);
		setPadding(padH, 0, padH, 0);
		setMinWidth(dipToPixels(16));
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	/**
	 * 把目标视图换成一个装着目标和徽标的FrameLayout；目标已在这样的容器里时直接放进去，替掉旧徽标
	 */
	private void applyTo(View target) {
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof BadgeContainer) {
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView) {
					parent.removeViewAt(i);
				}
			}
			parent.addView(this);
		} else {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			BadgeContainer container = new BadgeContainer(getContext());
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
		applyLayoutParams();
	}

	/**
	 * 徽标位置，取POSITION_*常量之一
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 显示着就隐藏，隐藏着就显示
	 */
	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	private int dipToPixels(int dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 装目标视图和徽标的容器
	 */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
