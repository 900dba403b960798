/*
 * Shows a modal date-picking dialog built from the datepickerdialog layout and writes the
 * confirmed date into a caller's TextView. Each time the embedded EpzDatePicker reports a change,
 * the year, month and day are stored in this object's fields and the dialog header shows the date
 * plus a Chinese weekday. The confirm button formats those same fields into the target view and
 * dismisses the dialog. The fields are shared by every dialog opened from one instance, and the
 * dialog closes only through confirm or cancel.
 */
package com.raldevio.epz.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.widget.EpzDatePicker;

public class EpzDatePickerUtils {
	
	/**
	 * Used only to construct the Dialog, so it must be a context able to show one.
	 */
	private Context context;
	/**
	 * These three are written only by onChange and read only by the confirm button. They start at
	 * 0, so a confirm before any onChange on this instance writes 0-00-00.
	 */
	private int dateYear;
	private int dateMonth;
	private int dateDay;
	
	public EpzDatePickerUtils(Context context){
		this.context = context;
	}
	
	/**
	 * This overload seeds the picker first. Each value is passed on only when in range, so a 0 or
	 * negative argument leaves the picker at its own initial value.
	 */
	public void datePickerShow(final TextView textView,int mYear, int mMonth, int mDay) {
		final Dialog dialog = new Dialog(context, R.style.EpzDialog);
		dialog.setContentView(R.layout.datepickerdialog);
		final EpzDatePicker dpicker = (EpzDatePicker) dialog.findViewById(R.id.datepicker_layout);
		// Only years above 1900 reach the picker; smaller years are ignored.
		if(mYear != 0 && mYear > 1900){
			dpicker.setmYear(mYear);
		}
		if(mMonth != 0 && mMonth > 0){
			dpicker.setmMonth(mMonth);
		}
		if(mDay != 0 && mDay > 0){
			dpicker.setmDay(mDay);
		}
		final TextView txDateAndWeekDay = (TextView) dialog.findViewById(R.id.datepicker_date_and_weekday);
		Button btBeDown = (Button)dialog.findViewById(R.id.datepicker_btsure);
		Button btCancel = (Button)dialog.findViewById(R.id.datepicker_btcancel);
		dpicker.setOnChangeListener(new EpzDatePicker.OnChangeListener(){
			@Override
			public void onChange(int year, int month, int day, int day_of_week) {
				dateYear = year;
				dateMonth = month;
				dateDay = day;
				// Month and day are zero-padded independently in four branches. For example, month
				// 3 and day 15 take the third branch and give -03-15, followed by a space, 星期 and
				// the text from getDayOfWeekCN.
				if(dateMonth < 10 && dateDay < 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-0").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else if(dateMonth >= 10 && dateDay < 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-0").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else if(dateMonth < 10 && dateDay >= 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else{
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}
			}
			
		});
		// Confirm reads the stored fields, not the picker, so it writes the last value onChange
		// delivered. The padding matches the header but has no weekday.
		btBeDown.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dateMonth < 10 && dateDay < 10){
					textView.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-0").append(dateDay));
				}else if(dateMonth >= 10 && dateDay < 10){
						textView.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-0").append(dateDay));
				}else if(dateMonth < 10 && dateDay >= 10){
						textView.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-").append(dateDay));
				}else{
					textView.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-").append(dateDay));
				}
				dialog.dismiss();
			}
			
		});
		btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// With cancelable off, neither an outside touch nor the back key cancels the dialog. The
		// key listener below also consumes back presses, leaving the two buttons as the only way
		// to close it.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                // Returns true for KEYCODE_BACK on both the down and up events, marking them
                // consumed. Every other key returns false and is handled normally.
                boolean b = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	b=true;//將按鍵攔截
                break;
                default:
                break;
                }
                return b;
			}
		});
		dialog.show();
	}
	
	/**
	 * The same dialog without seeding, so the picker opens at its own initial date. Its handlers
	 * repeat those of the other overload and share the same instance fields.
	 */
	public void datePickerShow(final TextView textView) {
		final Dialog dialog = new Dialog(context, R.style.EpzDialog);
		dialog.setContentView(R.layout.datepickerdialog);
		final EpzDatePicker dpicker = (EpzDatePicker) dialog.findViewById(R.id.datepicker_layout);
		final TextView txDateAndWeekDay = (TextView) dialog.findViewById(R.id.datepicker_date_and_weekday);
		Button btBeDown = (Button)dialog.findViewById(R.id.datepicker_btsure);
		Button btCancel = (Button)dialog.findViewById(R.id.datepicker_btcancel);
		dpicker.setOnChangeListener(new EpzDatePicker.OnChangeListener(){
			@Override
			public void onChange(int year, int month, int day, int day_of_week) {
				dateYear = year;
				dateMonth = month;
				dateDay = day;
				// The formatting is duplicated across both overloads, once in the header and once
				// in confirm, so a format change must be made in all four places.
				if(dateMonth < 10 && dateDay < 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-0").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else if(dateMonth >= 10 && dateDay < 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-0").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else if(dateMonth < 10 && dateDay >= 10){
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}else{
					txDateAndWeekDay.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-").append(dateDay).append(" 星期").append(EpzDatePicker.getDayOfWeekCN(day_of_week)));
				}
			}
			
		});
		btBeDown.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dateMonth < 10 && dateDay < 10){
					textView.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-0").append(dateDay));
				}else if(dateMonth >= 10 && dateDay < 10){
						textView.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-0").append(dateDay));
				}else if(dateMonth < 10 && dateDay >= 10){
						textView.setText(new StringBuilder().append(dateYear).append("-0").append(dateMonth).append("-").append(dateDay));
				}else{
					textView.setText(new StringBuilder().append(dateYear).append("-").append(dateMonth).append("-").append(dateDay));
				}
				dialog.dismiss();
			}
			
		});
		btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// As in the other overload, this and the key listener leave confirm and cancel as the only
		// ways to dismiss.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                boolean b = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	b=true;//將按鍵攔截
                break;
                default:
                break;
                }
                return b;
			}
		});
		dialog.show();
	}
}
