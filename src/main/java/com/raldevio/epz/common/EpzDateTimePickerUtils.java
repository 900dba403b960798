/*
 * Shows a full-width dialog built from a date-time picker layout and writes the picked date, or
 * date and time, into a caller's TextView as zero-padded text. Each picker onChange callback
 * copies its values into the instance fields and refreshes a preview label. The confirm button
 * later formats from those same fields, so it writes whatever the most recent onChange stored.
 * Both methods share the fields, so an instance reused across dialogs carries earlier values into
 * the next one.
 */
package com.raldevio.epz.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.widget.EpzDatePicker;
import com.raldevio.epz.widget.EpzDateTimePicker;

import java.util.Calendar;

/**
 * 
 * 显示日期 date(YYYY-MM-DD")和时间(hh-MM) 选择器对话框
 * 
 */
public class EpzDateTimePickerUtils {
	/**
	 * Taken once at construction; only the second method reads it, to learn the month current at
	 * that moment.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * These fields hold the values from the last picker callback and are read by the confirm
	 * button, not taken from the picker at click time.
	 */
	private int dateYear;
	private int dateMonth;
	private int dateDay;
	private int dateHour;
	private int dateMin;
	private Context context;
	public EpzDateTimePickerUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * 用户定义日期的时候用此方法
	 */
	public void datePickerShow(final TextView textView, int mYear, int mMonth, int mDay) {
		final Dialog dialog  = new Dialog(context, R.style.EpzDialog);
		dialog.setContentView(R.layout.datetimepickerdialog);		
		final EpzDateTimePicker dpicker = (EpzDateTimePicker) dialog.findViewById(R.id.datepicker_layout);
		// A value is applied only when positive, and the year only when above 1900, so passing 0
		// leaves the picker's own starting value.
		if(mYear != 0 && mYear > 1900) {
			dpicker.setmYear(mYear);
		}
		
		if(mMonth != 0 && mMonth > 0) {
			dpicker.setmMonth(mMonth);
		}
		
		if(mDay != 0 && mDay > 0){
			dpicker.setmDay(mDay);
		}
		
		final TextView txDateAndWeekDay = (TextView) dialog.findViewById(R.id.datepicker_date_and_weekday);
		
		final Button btBeDown = (Button) dialog.findViewById(R.id.datepicker_btsure);
		final Button btCancel  = (Button) dialog.findViewById(R.id.datepicker_btcancel);
		
		// Only year, month, day and weekday are used here; the hour and second arguments are
		// ignored.
		dpicker.setOnChangeListener(new EpzDateTimePicker.OnChangeListener(){
		    public void onChange(int year, int month, int day, int hour, int sec, int day_of_week)
		    {
		    	dateYear = year;
		    	dateMonth = month;
				dateDay = day;
				// The four branches zero-pad month and day independently, e.g. month 3 and day 12
				// give "-03-12", then the Chinese weekday from getDayOfWeekCN follows "星期".
				if ((dateMonth < 10) && (dateDay < 10)) {
					txDateAndWeekDay.setText(dateYear + "-0" + dateMonth + "-0"+ dateDay + " " + "星期" + EpzDatePicker.getDayOfWeekCN(day_of_week));
				} else if ((dateMonth >= 10) && (dateDay < 10)) {
					txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-0"+ dateDay + " " + "星期" + EpzDatePicker.getDayOfWeekCN(day_of_week));
				} else if ((dateMonth < 10) && (dateDay >= 10)) {
					txDateAndWeekDay.setText(dateYear + "-0" + dateMonth + "-"+ dateDay + " " + "星期" + EpzDatePicker.getDayOfWeekCN(day_of_week));
				} else {
					txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-"+ dateDay + " " + "星期" + EpzDatePicker.getDayOfWeekCN(day_of_week));
				}
		    }
		});
		
		//按完成按钮所做的动作
		btBeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same padding as the preview but without the weekday, so the TextView gets only
				// the date part.
				if ((dateMonth < 10) && (dateDay < 10)) {
					textView.setText(dateYear + "-0" + dateMonth + "-0"+ dateDay);	
				} else if ((dateMonth >= 10) && (dateDay < 10)) {
					textView.setText(dateYear + "-" + dateMonth + "-0"+ dateDay);	
				} else if ((dateMonth < 10) && (dateDay >= 10)) {
					textView.setText(dateYear + "-0" + dateMonth + "-"+ dateDay);	
				} else {
					textView.setText(dateYear + "-" + dateMonth + "-"+ dateDay);	
				}
				dialog.dismiss();
			}
			
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable plus the key listener returning true for BACK means only the two buttons
		// can close the dialog; the volume keys fall through to false and keep their default
		// handling.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	          @Override
	          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	              switch (keyCode) {
	              case KeyEvent.KEYCODE_VOLUME_UP:
	                  break;
	              case KeyEvent.KEYCODE_VOLUME_DOWN:
	                  break;
	              case KeyEvent.KEYCODE_BACK:
	                  return true;
	              }
	              return false;
	          }
	      });
		dialog.show();
		// The width can only be set once show() has run; it becomes the screen width minus 10
		// pixels.
		int width =context.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp;
		lp = dialog.getWindow().getAttributes();
		lp.width = width - 10; 
        dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * 显示日期 date(YYYY-MM-DD")和时间(hh-MM) 选择器的默认系统日期对话框
	 * 
	 * @param textView : 在哪个控件上显示日期选择对话框
	 */
	public void datePickerShow(final TextView textView) {
		// Same dialog as the other overload, but nothing is preset on the picker and the text
		// includes hour and minute.
		final Dialog dialog  = new Dialog(context, R.style.EpzDialog);
		dialog.setContentView(R.layout.datetimepickerdialog);		
		final EpzDateTimePicker dpicker = (EpzDateTimePicker) dialog.findViewById(R.id.datepicker_layout);
		
		final TextView txDateAndWeekDay = (TextView) dialog.findViewById(R.id.datepicker_date_and_weekday);
		
		final Button btBeDown = (Button) dialog.findViewById(R.id.datepicker_btsure);
		final Button btCancel  = (Button) dialog.findViewById(R.id.datepicker_btcancel);
		
		dpicker.setOnChangeListener(new EpzDateTimePicker.OnChangeListener(){
		    public void onChange(int year, int month, int day, int hour, int min, int day_of_week)
		    {		    	
		    	// Calendar.MONTH is zero-based, hence the +1; when construction fell in December
		    	// and the picked month is below 12, the reported year is raised by one, e.g.
		    	// picked month 1 with year Y stores Y+1.
		    	if (calendar.get(Calendar.MONTH) + 1 == 12 && month < 12) {
		    		dateYear = year + 1;
		    	} else {
		    		dateYear = year;
		    	}
		    	
		    	dateMonth = month;
				dateDay = day;
				dateHour = hour;
				dateMin = min;
				
				String strHour;
				String strMin;
				
				// Hour and minute are padded to two digits for the preview, e.g. 9 and 5 give
				// "09:05".
				if (hour < 10) {
					strHour = "0" + hour;
				} else {
					strHour = String.valueOf(hour);
				}
				
				if (min < 10) {
					strMin = "0" + min;
				} else {
					strMin = String.valueOf(min);
				}
				
				// Same month and day padding as the date-only preview, with " hh:mm" appended in
				// place of the weekday.
				if ((dateMonth < 10) && (dateDay < 10)) {
					txDateAndWeekDay.setText(dateYear + "-0" + dateMonth + "-0"+ dateDay + " " + strHour + ":" + strMin);
				} else if ((dateMonth >= 10) && (dateDay < 10)) {
					txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-0"+ dateDay + " " + strHour + ":" + strMin);
				} else if ((dateMonth < 10) && (dateDay >= 10)) {
					txDateAndWeekDay.setText(dateYear + "-0" + dateMonth + "-"+ dateDay + " " + strHour + ":" + strMin);
				} else {
					txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-"+ dateDay + " " + strHour + ":" + strMin);
				}
		    }
		});	
		
		//按完成按钮所做的动作
		btBeDown.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String hour;
				String min;
				
				// Padding is redone from the stored dateHour and dateMin rather than from the
				// preview strings, which are local to the callback.
				if (dateHour < 10) {
					hour = "0" + dateHour;
				} else {
					hour = String.valueOf(dateHour);
				}
				
				if (dateMin < 10) {
					min = "0" + dateMin;
				} else {
					min = String.valueOf(dateMin);
				}
				
				// The text written matches the preview, e.g. month 11, day 4, hour 9, minute 30
				// give "-11-04 09:30" after the year.
				if ((dateMonth < 10) && (dateDay < 10)) {
					textView.setText(dateYear + "-0" + dateMonth + "-0"+ dateDay +  " " + hour + ":" + min);
				} else if ((dateMonth >= 10) && (dateDay < 10)) {
					textView.setText(dateYear + "-" + dateMonth + "-0"+ dateDay +  " " + hour + ":" + min);
				} else if ((dateMonth < 10) && (dateDay >= 10)) {
					textView.setText(dateYear + "-0" + dateMonth + "-"+ dateDay +  " " + hour + ":" + min);
				} else {
					textView.setText(dateYear + "-" + dateMonth + "-"+ dateDay +  " " + hour + ":" + min);					
				}
				dialog.dismiss();
			}
			
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Same back-key and cancel rules as the date-only dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	          @Override
	          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	              switch (keyCode) {
	              case KeyEvent.KEYCODE_VOLUME_UP:
	                  break;
	              case KeyEvent.KEYCODE_VOLUME_DOWN:
	                  break;
	              case KeyEvent.KEYCODE_BACK:
	                  return true;
	              }
	              return false;
	          }
	      });
		dialog.show();
		// Set after show(), as in the first method, to widen the dialog to the screen width less
		// 10 pixels.
		int width =context.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp;
		lp = dialog.getWindow().getAttributes();
		lp.width = width - 10;
        dialog.getWindow().setAttributes(lp);
	}


}
