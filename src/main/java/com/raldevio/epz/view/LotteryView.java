package com.raldevio.epz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 抽奖转盘：圆盘按奖项等分成扇形，扇形上写奖项文字，正上方是指针位置。
 * rotateEnable()后按setDirection给的速度一直转；setAwards(奖项序号)再setRoating(true)后减速，
 * 正好停在该奖项上，然后回调RotateListener.showEndRotate(奖项文字)。
 */
public class LotteryView extends View {

	/** 帧间隔(ms) */
	private static final int FRAME_DELAY = 30;
	/** 减速到停下时每帧最少转的角度 */
	private static final float MIN_STEP = 0.5f;

	private int[] itemColor;
	private String[] itemText;
	private int radius;
	private int textSize;
	private int centerRadius;

	/** 每帧转的角度，正为顺时针 */
	private float speed;
	/** 每行最多字数，更长的奖项文字折行 */
	private int textNumber = 4;
	/** 圆心是否显示指针下的奖项 */
	private boolean isCenterShowText;

	/** 转盘当前角度 */
	private float angle = 0;
	private boolean started;
	private boolean rotateEnabled;
	/** 是否正在减速停向奖项 */
	private boolean roating;
	private int awards;
	/** 减速开始时离停点还有的角度，和当前剩余角度 */
	private float stopDistance;
	private float remaining;

	private RotateListener rotateListener;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public LotteryView(Context context) {
		super(context);
	}

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LotteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param itemColor 各扇形颜色
	 * @param itemText 各奖项文字，第0项的扇形起初在正上方
	 * @param radius 转盘半径(px)
	 * @param textSize 奖项字号(px)
	 * @param centerRadius 圆心白圈半径(px)，奖项文字写在它和外圈之间
	 */
	public void initAll(int[] itemColor, String[] itemText, int radius, int textSize, int centerRadius) {
		this.itemColor = itemColor;
		this.itemText = itemText;
		this.radius = radius;
		this.textSize = textSize;
		this.centerRadius = centerRadius;
		arcPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(Math.max(2, textSize / 4));
		requestLayout();
		invalidate();
	}

	public void setRotateListener(RotateListener rotateListener) {
		this.rotateListener = rotateListener;
	}

	/**
	 * 开始显示转盘，之后rotateEnable()才会转动
	 */
	public void start() {
		started = true;
		invalidate();
		if (rotateEnabled) {
			scheduleFrame();
		}
	}

	/**
	 * @param speed 每帧转的角度，正为顺时针，负为逆时针
	 * @param textNumber 奖项文字每行最多字数
	 * @param isCenterShowText 圆心是否显示指针下的奖项
	 */
	public void setDirection(float speed, int textNumber, boolean isCenterShowText) {
		this.speed = speed;
		if (textNumber > 0) {
			this.textNumber = textNumber;
		}
		this.isCenterShowText = isCenterShowText;
		invalidate();
	}

	/**
	 * 开始匀速转动
	 */
	public void rotateEnable() {
		rotateEnabled = true;
		roating = false;
		scheduleFrame();
	}

	/**
	 * 立即停止转动，不回调
	 */
	public void rotateDisable() {
		rotateEnabled = false;
		roating = false;
		removeCallbacks(frame);
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	/**
	 * 是否正在减速停向奖项
	 */
	public boolean isRoating() {
		return roating;
	}

	/**
	 * 设为true时开始减速，停在setAwards给的奖项上
	 */
	public void setRoating(boolean roating) {
		if (roating && !this.roating && rotateEnabled) {
			stopDistance = distanceToAward();
			remaining = stopDistance;
		}
		this.roating = roating;
	}

	/**
	 * 要停在的奖项序号
	 */
	public void setAwards(int awards) {
		this.awards = awards;
	}

	private int getItemCount() {
		return itemText == null ? 0 : itemText.length;
	}

	private float sweep() {
		return 360f / getItemCount();
	}

	/**
	 * 按转动方向转到奖项awards对准指针还要转的角度，至少多转一整圈
	 */
	private float distanceToAward() {
		int count = getItemCount();
		if (count == 0) {
			return 0;
		}
		int index = Math.max(0, Math.min(awards, count - 1));
		// 奖项i对准指针时角度为 -i*sweep（模360）
		float target = -index * sweep();
		float diff;
		if (speed >= 0) {
			diff = mod360(target - angle);
		} else {
			diff = mod360(angle - target);
		}
		return diff + 360;
	}

	private static float mod360(float a) {
		float r = a % 360;
		return r < 0 ? r + 360 : r;
	}

	private void scheduleFrame() {
		removeCallbacks(frame);
		if (started && rotateEnabled) {
			postDelayed(frame, FRAME_DELAY);
		}
	}

	private final Runnable frame = new Runnable() {
		public void run() {
			if (!rotateEnabled) {
				return;
			}
			float dir = speed >= 0 ? 1 : -1;
			if (!roating) {
				angle = (angle + speed) % 360;
			} else {
				// 匀减速：速度与剩余角度的平方根成正比，剩余为0时正好停下
				float v = (float) (Math.abs(speed) * Math.sqrt(remaining / stopDistance));
				float step = Math.max(v, MIN_STEP);
				if (step >= remaining) {
					angle = mod360(angle + dir * remaining);
					remaining = 0;
					finishRotate();
					return;
				}
				angle = mod360(angle + dir * step);
				remaining -= step;
			}
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	private void finishRotate() {
		rotateEnabled = false;
		roating = false;
		invalidate();
		if (rotateListener != null && getItemCount() > 0) {
			rotateListener.showEndRotate(itemText[getCurrentIndex()]);
		}
	}

	/**
	 * 指针（正上方）下的奖项序号
	 */
	private int getCurrentIndex() {
		int count = getItemCount();
		int index = Math.round(mod360(-angle) / sweep());
		return index % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = radius * 2;
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemCount();
		if (count == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(radius, Math.min(getWidth(), getHeight()) / 2f);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float sweep = sweep();
		for (int i = 0; i < count; i++) {
			// 奖项i的扇形中线在角度 angle + i*sweep，从正上方(-90°)量起
			float start = angle + i * sweep - 90 - sweep / 2;
			arcPaint.setColor(itemColor != null && itemColor.length > 0
					? itemColor[i % itemColor.length] : Color.GRAY);
			canvas.drawArc(oval, start, sweep, true, arcPaint);
		}
		canvas.drawCircle(cx, cy, r, borderPaint);

		// 奖项文字沿扇形中线写在圆心白圈和外圈之间，字头朝外
		float textRadius = (r + Math.min(centerRadius, r)) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		for (int i = 0; i < count; i++) {
			canvas.save();
			canvas.rotate(angle + i * sweep, cx, cy);
			String[] lines = splitLines(itemText[i]);
			float top = cy - textRadius - lines.length * lineHeight / 2f;
			for (int j = 0; j < lines.length; j++) {
				canvas.drawText(lines[j], cx, top + j * lineHeight - fm.ascent, textPaint);
			}
			canvas.restore();
		}

		if (centerRadius > 0) {
			float cr = Math.min(centerRadius, r);
			canvas.drawCircle(cx, cy, cr, centerPaint);
			if (isCenterShowText) {
				Paint centerText = new Paint(textPaint);
				centerText.setColor(itemColor != null && itemColor.length > 0
						? itemColor[getCurrentIndex() % itemColor.length] : Color.BLACK);
				canvas.drawText(itemText[getCurrentIndex()], cx, cy - (fm.ascent + fm.descent) / 2f, centerText);
			}
		}
	}

	/**
	 * 按每行最多textNumber个字把文字折成几行
	 */
	private String[] splitLines(String text) {
		if (text == null) {
			return new String[0];
		}
		int lineCount = Math.max(1, (text.length() + textNumber - 1) / textNumber);
		String[] lines = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			lines[i] = text.substring(i * textNumber, Math.min(text.length(), (i + 1) * textNumber));
		}
		return lines;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}
}
