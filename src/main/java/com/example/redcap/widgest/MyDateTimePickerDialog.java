/*
 * Wraps an inflated date picker and 24-hour time picker in an alert dialog. The date is limited to
 * 1 January of minYear through 31 December of maxYear, and both pickers start at the given
 * calendar's fields. The positive button hands the picked values to the listener captured at
 * construction; the negative button has no listener and only dismisses.
 */
package com.example.redcap.widgest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.redcap.R;

import java.util.Calendar;

/**
 * 日期时间选择对话框，确定后回调年、月（从1开始）、日、时、分
 */
public class MyDateTimePickerDialog extends AlertDialog {
	private DatePicker datepicker;
	private TimePicker timepicker;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	public MyDateTimePickerDialog(Context context, int minYear, int maxYear, Calendar calendar,
			final OnDateTimeSetListener listener) {
		super(context);
		View view = View.inflate(context, R.layout.common_datetime, null);
		datepicker = (DatePicker) view.findViewById(R.id.datepicker);
		timepicker = (TimePicker) view.findViewById(R.id.timepicker);
		//年份范围
		Calendar min = Calendar.getInstance();
		// Clearing first zeroes the time fields, so the minimum is midnight of 1 January rather
		// than that date at the current time of day.
		min.clear();
		min.set(minYear, Calendar.JANUARY, 1);
		Calendar max = Calendar.getInstance();
		max.clear();
		max.set(maxYear, Calendar.DECEMBER, 31);
		datepicker.setMinDate(min.getTimeInMillis());
		datepicker.setMaxDate(max.getTimeInMillis());
		datepicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timepicker.setIs24HourView(true);
		timepicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timepicker.setMinute(calendar.get(Calendar.MINUTE));
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, so adding one turns December's 11 into 12, as
				// the listener's contract promises.
				listener.onDateTimeSet(datepicker.getYear(), datepicker.getMonth() + 1,
						datepicker.getDayOfMonth(), timepicker.getHour(), timepicker.getMinute());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
