/*
 * Builds date and date-time picker dialogs and reports the chosen value as text to a registered
 * OnDateTimeViewListening, together with the view the dialog was opened for. initDateView and
 * initTimeView create pickers preset from a text value and store the activity, the text and the
 * view in fields. The dialog builders place the pickers in a vertical layout inside an AlertDialog
 * whose positive button reads them back. Because these fields are shared across calls,
 * showDateTimeView depends on context, currTime and inView having been set by an earlier init or
 * showDateView call.
 */
package com.lormelio.App.Control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.Tools.Trans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeView {
	/**
	 * Public so callers can read the last created date picker; a dialog click reads whichever
	 * picker this field holds at that moment.
	 */
	public DatePicker CurrDatePicker;
	public static interface OnDateTimeViewListening {
		void OnReceiveDate(String DateTime,View v);
	}
	
	private OnDateTimeViewListening mOnDateTimeViewListening = null;
	private Activity context;
	private String currTime;
	private View inView;
	TimePicker CurrTimePicker;
	
	/**
	 * currTime1 should begin with yyyy-MM-dd. parse(String) ignores any trailing text, so a full
	 * date-time string also works.
	 */
	public DatePicker initDateView(Activity context1,String currTime1,View inView1) {
		this.inView=inView1;
		this.currTime = currTime1;
		this.context = context1;
		CurrDatePicker = new DatePicker(context);
		CurrDatePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// A text that does not parse leaves the picker at today.
		Date date = new Date();
		try {
			date = simpleDateFormat.parse(currTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date.getYear counts from 1900, and getMonth is zero-based like DatePicker, so the month
		// passes through unchanged; for example 2015-03-08 parses to 115, 2 and 8 and presets
		// 2015, March, 8.
		CurrDatePicker.init(date.getYear() + 1900, date.getMonth(), date.getDate(), null);
		return CurrDatePicker;
	}
	
	public TimePicker initTimeView(Activity context1,String currTime1,View inView1) {
		this.inView=inView1;
		this.currTime = currTime1;
		this.context = context1;
		CurrTimePicker = new TimePicker(context);
		CurrTimePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		CurrTimePicker.setIs24HourView(true);
		// Here the full "yyyy-MM-dd HH:mm:ss" form is read, though only hour and minute reach
		// the picker.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A text that does not parse, such as a date alone, leaves the picker at the present time.
		Date date = new Date();
		try {
			date = simpleDateFormat.parse(currTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CurrTimePicker.setCurrentHour(date.getHours());
		CurrTimePicker.setCurrentMinute(date.getMinutes());
		return CurrTimePicker;
	}
	
	public void showDateView(Activity context1,String currTime1,final View inView1) {
		try {
			DialogInterface.OnClickListener datetimelsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is closed on either button, and only the negative button skips
					// the callback.
					dialog.cancel();
					if (which != DialogInterface.BUTTON_NEGATIVE) {
						// DatePicker months start at 0, so 1 is added: picking March gives
						// getMonth 2, and the text carries 3 between the year and the day.
						String DateTime =Trans.TransDate(4, CurrDatePicker.getYear())+ "-"+ Trans.TransDate(2,CurrDatePicker.getMonth() + 1)+ "-"+ Trans.TransDate(2,CurrDatePicker.getDayOfMonth());
						// The view passed to showDateView, captured as final, goes back with the
						// text, so one listener can serve several fields.
						if(mOnDateTimeViewListening != null)mOnDateTimeViewListening.OnReceiveDate(DateTime,inView1);
					}
				}
			};
			CurrDatePicker = initDateView(context1,currTime1,inView1);
			CurrDatePicker.setCalendarViewShown(false);
			LinearLayout datetimeLL =new LinearLayout(context);
			LinearLayout.LayoutParams Llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			datetimeLL.setLayoutParams(Llp);
			datetimeLL.setGravity(Gravity.CENTER_HORIZONTAL);
			datetimeLL.setOrientation(LinearLayout.VERTICAL);
			datetimeLL.addView(CurrDatePicker);
			new AlertDialog.Builder(context).setView(datetimeLL)
			.setPositiveButton("\t确定\t", datetimelsn)
			.setNegativeButton("\t取消 \t", datetimelsn)
			.setTitle("请选择日期").create().show();
		} catch (Exception ex) {
			// Any exception while building the dialog is shown as a long toast instead of
			// propagating to the caller.
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void showDateTimeView() {
		try {
			DialogInterface.OnClickListener datetimelsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (which != DialogInterface.BUTTON_NEGATIVE) {
						String DateTime =Trans.TransDate(4, CurrDatePicker.getYear())+ "-"+ Trans.TransDate(2,CurrDatePicker.getMonth() + 1)+ "-"+ Trans.TransDate(2, CurrDatePicker.getDayOfMonth());
						// Seconds are always written as 00, since the time picker offers only
						// hours and minutes; hour 14 and minute 5 end the text with the hour, then
						// the minute, then ":00".
						DateTime=DateTime+" "+Trans.TransDate(2, CurrTimePicker.getCurrentHour())+":"+Trans.TransDate(2, CurrTimePicker.getCurrentMinute())+":00";
						// Unlike showDateView, this reports the inView field, which is the view
						// from the last init or showDateView call.
						if(mOnDateTimeViewListening != null)mOnDateTimeViewListening.OnReceiveDate(DateTime,inView);
					}
				}
			};
			// Both pickers are rebuilt from the stored currTime, so the date picker is preset from
			// its yyyy-MM-dd start, and the time picker is preset only when currTime holds a full
			// date-time.
			CurrDatePicker = initDateView(context,currTime,inView);
			CurrDatePicker.setCalendarViewShown(false);
			CurrTimePicker = initTimeView(context,currTime,inView);
			LinearLayout datetimeLL =new LinearLayout(context);
			LinearLayout.LayoutParams Llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			datetimeLL.setLayoutParams(Llp);
			datetimeLL.setGravity(Gravity.CENTER_HORIZONTAL);
			datetimeLL.setOrientation(LinearLayout.VERTICAL);
			datetimeLL.addView(CurrDatePicker);
			datetimeLL.addView(CurrTimePicker);
			new AlertDialog.Builder(context).setView(datetimeLL)
			.setPositiveButton("\t确定\t", datetimelsn)
			.setNegativeButton("\t取消 \t", datetimelsn)
			.setTitle("请选择日期时间").create().show();
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void setNowDateTime(Button inButton)
	{
		// Writes the present moment in the same yyyy-MM-dd HH:mm:ss form that initTimeView parses,
		// so the button text can later preset both pickers.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		inButton.setText(formatter.format(curDate));
	}
	
	public void setOnDateTimeViewListening(OnDateTimeViewListening e)
	{
		// A null listener is allowed; the dialogs then close without reporting a value.
		mOnDateTimeViewListening=e;
	}
}
