/*
 * Builds a dialog holding a date picker, a time picker and cancel/set buttons, all created in code
 * and wrapped in a ScrollView so they fit short screens. Pressing set dismisses the dialog, and
 * onSet reads both pickers into one Calendar and hands the listener many derived fields. Pressing
 * cancel or the back key goes through Dialog.cancel, so the cancel listener is the single path to
 * onCancel. Callers construct it, optionally call set24HourFormat, then showDialog.
 */
package com.dalvatra.tzn.gctools.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期+时间选择对话框：“设置” → onSet（monthNumber 从 0 开始），“取消” → onCancel
 */
public class DateTimePicker {

	private ICustomDateTimeListener mListener;
	private Dialog mDialog;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	public DateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		mListener = listener;
		mDialog = new Dialog(activity);
		mDialog.setTitle("选择日期和时间");
		mDatePicker = new DatePicker(activity);
		mTimePicker = new TimePicker(activity);

		Button set = new Button(activity);
		set.setText("设置");
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not fire the cancel listener, so a confirmed choice
				// never also reports onCancel.
				mDialog.dismiss();
				onSet();
			}
		});
		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		LinearLayout buttons = new LinearLayout(activity);
		// Zero width with weight 1 gives the two buttons equal halves of the row, cancel on the
		// left.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(set, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(mDatePicker);
		content.addView(mTimePicker);
		content.addView(buttons);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(content);
		mDialog.setContentView(scrollView);
		// 返回键关掉也算取消
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});
	}

	public void set24HourFormat(boolean is24Hour) {
		mTimePicker.setIs24HourView(is24Hour);
	}

	public void showDialog() {
		mDialog.show();
	}

	private void onSet() {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed so the result is exactly the chosen minute; getMonth
		// is 0-based and passes through unchanged.
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date = calendar.getTime();
		Locale locale = Locale.getDefault();
		// Calendar.HOUR reports 0 for both midnight and noon, mapped to 12 below: 00:30 gives
		// hour12 12 with AM, 12:30 gives 12 with PM, and 13:05 gives 1 with PM.
		int hour12 = calendar.get(Calendar.HOUR);
		// Month and weekday names come from SimpleDateFormat in the default locale, so they are
		// localized text, while the AM/PM string is always the fixed "AM" or "PM".
		mListener.onSet(calendar, date, calendar.get(Calendar.YEAR),
				new SimpleDateFormat("MMMM", locale).format(date), new SimpleDateFormat("MMM", locale).format(date),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("EEEE", locale).format(date), new SimpleDateFormat("EEE", locale).format(date),
				calendar.get(Calendar.HOUR_OF_DAY), hour12 == 0 ? 12 : hour12, calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}

	/**
	 * monthNumber runs 0 to 11 and sec is always 0, since onSet zeroes it.
	 */
	public interface ICustomDateTimeListener {
		public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
				int hour24, int hour12, int min, int sec, String AM_PM);

		public void onCancel();
	}
}
