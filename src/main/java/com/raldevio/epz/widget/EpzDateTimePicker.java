package com.raldevio.epz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 月、日、时、分四个滚轮组成的日期时间选择器，初始为现在。
 * 没有年滚轮：报告的年份是当前年（或setmYear设的年），跨年由调用者自己处理。
 */
public class EpzDateTimePicker extends LinearLayout {

	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	private int mYear;
	private int mMonth;	// 1～12
	private int mDay;
	private int mHour;
	private int mMinute;

	private OnChangeListener onChangeListener;

	/**
	 * 日期时间变化时回调；month为1～12，day_of_week同Calendar.DAY_OF_WEEK（1为星期日）
	 */
	public interface OnChangeListener {
		void onChange(int year, int month, int day, int hour, int min, int day_of_week);
	}

	public EpzDateTimePicker(Context context) {
		super(context);
		init(context);
	}

	public EpzDateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);

		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		int additionalWidth = textSize;

		monthWheel = new WheelView(context, textSize, additionalWidth);
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(EpzDatePicker.numbers(1, 12, "月")));
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(mMonth - 1);

		dayWheel = new WheelView(context, textSize, additionalWidth);
		dayWheel.setCyclic(true);
		updateDays();

		hourWheel = new WheelView(context, textSize, additionalWidth);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(EpzDatePicker.numbers(0, 23, "时")));
		hourWheel.setCyclic(true);
		hourWheel.setCurrentItem(mHour);

		minuteWheel = new WheelView(context, textSize, additionalWidth);
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(EpzDatePicker.numbers(0, 59, "分")));
		minuteWheel.setCyclic(true);
		minuteWheel.setCurrentItem(mMinute);

		addView(monthWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(hourWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(minuteWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		monthWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mMonth = newValue + 1;
				updateDays();
				notifyChange();
			}
		});
		dayWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mDay = newValue + 1;
				notifyChange();
			}
		});
		hourWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mHour = newValue;
				notifyChange();
			}
		});
		minuteWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mMinute = newValue;
				notifyChange();
			}
		});
	}

	/**
	 * 按当前年月重设日滚轮，原来的日超过当月天数时取当月最后一天
	 */
	private void updateDays() {
		int maxDay = EpzDatePicker.daysOfMonth(mYear, mMonth);
		if (mDay > maxDay) {
			mDay = maxDay;
		}
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(EpzDatePicker.numbers(1, maxDay, "日")));
		dayWheel.setCurrentItem(mDay - 1);
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(mYear, mMonth, mDay, mHour, mMinute,
					EpzDatePicker.getDayOfWeek(mYear, mMonth, mDay));
		}
	}

	/**
	 * 设置监听器，并立即把当前日期时间报告给它
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
		notifyChange();
	}

	/**
	 * 年份只决定每月天数和星期，没有滚轮显示
	 */
	public void setmYear(int year) {
		mYear = year;
		updateDays();
		notifyChange();
	}

	/**
	 * @param month 1～12
	 */
	public void setmMonth(int month) {
		if (month < 1 || month > 12) {
			return;
		}
		mMonth = month;
		monthWheel.setCurrentItem(month - 1);
		updateDays();
		notifyChange();
	}

	public void setmDay(int day) {
		if (day < 1 || day > EpzDatePicker.daysOfMonth(mYear, mMonth)) {
			return;
		}
		mDay = day;
		dayWheel.setCurrentItem(day - 1);
		notifyChange();
	}
}
