package com.raldevio.epz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新、滚到底加载更多的竖直布局，里面放一个TryPullToRefreshScrollView（赋给sv）。
 * 顶部有一个隐藏的头部：sv在顶部时往下拉出头部，拉过头部高度后松开即回调RefreshListener.onDownRefresh()；
 * sv滚到底时回调OnBottomListener.onBottom()。加载完由finishRefresh()收起头部、回到空闲状态。
 */
public class TryRefreshableView extends LinearLayout {

	// mRefreshState的取值
	public static final int RELEASE_TO_REFRESH = 0;		// 已拉过头部高度，松开即刷新
	public static final int PULL_TO_REFRESH = 1;		// 下拉中
	public static final int REFRESHING = 2;				// 下拉刷新中
	public static final int DONE = 3;					// 空闲
	public static final int LOADING = 4;				// 滚到底后加载中

	// 手指移动距离与头部拉出距离之比
	private static final int RATIO = 2;

	/** 里面的滚动视图，由使用者赋值 */
	public TryPullToRefreshScrollView sv;
	/** 当前状态，见上面的常量 */
	public int mRefreshState = DONE;

	private View mHeader;
	private ProgressBar mProgress;
	private ImageView mArrow;
	private TextView mText;
	private TextView mUpdatedAt;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private int mHeaderHeight;
	private float mDownY;
	private int mTouchSlop;

	private RefreshListener mRefreshListener;
	private OnBottomListener mOnBottomListener;

	public interface RefreshListener {
		void onDownRefresh();
	}

	public interface OnBottomListener {
		void onBottom();
	}

	public TryRefreshableView(Context context) {
		super(context);
		init(context);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 头部在xml里的子视图之前加入，成为第一个子视图
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, lp);

		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mText.setText(R.string.refresh_down_text);
		mProgress.setVisibility(View.GONE);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnBottomListener(OnBottomListener listener) {
		mOnBottomListener = listener;
	}

	/**
	 * sv滚到底时由它调用：回调onBottom()，之后进入加载中状态，直到finishRefresh()
	 */
	void onScrollBottom() {
		if (mOnBottomListener != null) {
			mOnBottomListener.onBottom();
			if (mRefreshState == DONE) {
				mRefreshState = LOADING;
			}
		}
	}

	/**
	 * 加载完成：收起头部，记下更新时间，回到空闲状态
	 */
	public void finishRefresh() {
		if (mRefreshState == REFRESHING) {
			mUpdatedAt.setText(getContext().getString(R.string.pull_to_refresh_update)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		}
		mRefreshState = DONE;
		mProgress.setVisibility(View.GONE);
		mArrow.clearAnimation();
		mArrow.setVisibility(View.VISIBLE);
		mText.setText(R.string.refresh_down_text);
		setHeaderTopMargin(-mHeaderHeight);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = topMargin;
		mHeader.setLayoutParams(lp);
	}

	private boolean canPull() {
		return sv != null && sv.isAtTop() && mRefreshState == DONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// sv在顶部时往下拉，由本视图接管触摸来拉出头部
			float dy = ev.getRawY() - mDownY;
			if (dy > mTouchSlop && canPull()) {
				mDownY = ev.getRawY();
				mRefreshState = PULL_TO_REFRESH;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshState != PULL_TO_REFRESH && mRefreshState != RELEASE_TO_REFRESH) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int offset = (int) ((ev.getRawY() - mDownY) / RATIO);
			if (offset < 0) {
				offset = 0;
			}
			setHeaderTopMargin(offset - mHeaderHeight);
			if (offset >= mHeaderHeight && mRefreshState == PULL_TO_REFRESH) {
				mRefreshState = RELEASE_TO_REFRESH;
				mText.setText(R.string.refresh_release_text);
				mArrow.clearAnimation();
				mArrow.startAnimation(mFlipAnimation);
			} else if (offset < mHeaderHeight && mRefreshState == RELEASE_TO_REFRESH) {
				mRefreshState = PULL_TO_REFRESH;
				mText.setText(R.string.refresh_down_text);
				mArrow.clearAnimation();
				mArrow.startAnimation(mReverseFlipAnimation);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mRefreshState == RELEASE_TO_REFRESH) {
				// 先以“松开刷新”状态回调，再进入刷新中
				if (mRefreshListener != null) {
					mRefreshListener.onDownRefresh();
				}
				mRefreshState = REFRESHING;
				setHeaderTopMargin(0);
				mArrow.clearAnimation();
				mArrow.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mText.setText(R.string.pull_to_refresh_refreshing_label);
			} else {
				mRefreshState = DONE;
				mArrow.clearAnimation();
				mText.setText(R.string.refresh_down_text);
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return true;
	}
}
