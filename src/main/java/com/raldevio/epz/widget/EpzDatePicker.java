package com.raldevio.epz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮组成的日期选择器，初始为今天。
 * 月份按1～12报告；日滚轮的天数随年月变化。
 */
public class EpzDatePicker extends LinearLayout {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;
	private static final String[] WEEKDAYS_CN = { "日", "一", "二", "三", "四", "五", "六" };

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	private int mYear;
	private int mMonth;	// 1～12
	private int mDay;

	private OnChangeListener onChangeListener;

	/**
	 * 日期变化时回调；month为1～12，day_of_week同Calendar.DAY_OF_WEEK（1为星期日）
	 */
	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	public EpzDatePicker(Context context) {
		super(context);
		init(context);
	}

	public EpzDatePicker(Context context, AttributeSet attrs) {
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

		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		int additionalWidth = textSize * 2;

		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (START_YEAR + i) + "年";
		}
		yearWheel = new WheelView(context, textSize, additionalWidth);
		yearWheel.setAdapter(new ArrayWheelAdapter<String>(years));
		yearWheel.setCurrentItem(mYear - START_YEAR);

		monthWheel = new WheelView(context, textSize, additionalWidth);
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, 12, "月")));
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(mMonth - 1);

		dayWheel = new WheelView(context, textSize, additionalWidth);
		dayWheel.setCyclic(true);
		updateDays();

		addView(yearWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));
		addView(monthWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));

		yearWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mYear = START_YEAR + newValue;
				updateDays();
				notifyChange();
			}
		});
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
	}

	/**
	 * 按当前年月重设日滚轮，原来的日超过当月天数时取当月最后一天
	 */
	private void updateDays() {
		int maxDay = daysOfMonth(mYear, mMonth);
		if (mDay > maxDay) {
			mDay = maxDay;
		}
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(1, maxDay, "日")));
		dayWheel.setCurrentItem(mDay - 1);
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(mYear, mMonth, mDay, getDayOfWeek(mYear, mMonth, mDay));
		}
	}

	/**
	 * 设置监听器，并立即把当前日期报告给它
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
		notifyChange();
	}

	public void setmYear(int year) {
		if (year < START_YEAR || year > END_YEAR) {
			return;
		}
		mYear = year;
		yearWheel.setCurrentItem(year - START_YEAR);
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
		if (day < 1 || day > daysOfMonth(mYear, mMonth)) {
			return;
		}
		mDay = day;
		dayWheel.setCurrentItem(day - 1);
		notifyChange();
	}

	/**
	 * 星期的中文写法，day_of_week同Calendar.DAY_OF_WEEK：1为“日”，2为“一”……7为“六”
	 */
	public static String getDayOfWeekCN(int day_of_week) {
		if (day_of_week < 1 || day_of_week > 7) {
			return "";
		}
		return WEEKDAYS_CN[day_of_week - 1];
	}

	static int getDayOfWeek(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	static int daysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * from～to的数字加上单位，如“1月”…“12月”
	 */
	static String[] numbers(int from, int to, String unit) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = (from + i) + unit;
		}
		return items;
	}
}
