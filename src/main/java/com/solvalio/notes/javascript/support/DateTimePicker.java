package com.solvalio.notes.javascript.support;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.notes.javascript.DateTimeField;
import com.solvalio.notes.javascript.DateTimeField.JSFormatType;
import com.solvalio.viewer.dialogs.DateTimeListener;
import com.solvalio.viewer.dialogs.DateTimePickerDialog;
import com.solvalio.viewer.search.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows date and/or time pickers for a date/time field and stores the selection in it.
 *
 */
public class DateTimePicker implements OnDateSetListener, OnTimeSetListener, DateTimeListener
{
	/**
	 * The field that is bound to this date picker.
	 */
	private DateTimeField dateTimeField;
	
	/**
	 * The context to use for the picker dialogs.
	 */
	private Context context;
	
	/**
	 * Instantiate this date/time picker for the specified field.
	 * 
	 * @param dateTimeField the date/time field this picker is associated with
	 * @param context the context that is being used with this picker
	 */
	public DateTimePicker(DateTimeField dateTimeField, Context context)
	{
		this.dateTimeField = dateTimeField;
		this.context = context;
	}
	
	/**
	 * Returns the formatter needed to interpret the date or time value of the specified type.
	 * @param type the type of the date or time
	 * @return the formatter to use to interpret the date or time value
	 */
	private SimpleDateFormat formatterFor(JSFormatType type)
	{
		// These patterns are used to read the field's current value back into a calendar.
		SimpleDateFormat formatter;
		switch (type)
		{
			case DATE_DM:
				formatter = new SimpleDateFormat("dd/MM");
				break;
			case DATE_MD:
				formatter = new SimpleDateFormat("MM/dd");
				break;
			case DATE_MY:
				formatter = new SimpleDateFormat("MM/yyyy");
				break;
			case DATE_YMD:
				formatter = new SimpleDateFormat("yyyy/MM/dd");
				break;
			case DATE_DMY:
				formatter = new SimpleDateFormat("dd/MM/yyyy");
				break;
			case DATE_MDY:
				formatter = new SimpleDateFormat("MM/dd/yyyy");
				break;
			case TIME:
				formatter = new SimpleDateFormat("HH:mm");
				break;
			case DATETIME:
				formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				break;
			// Types without a pattern give null, and calendarFromValue then keeps the current
			// time.
			default:
				formatter = null;
				break;
		}
		return formatter;
	}
	
	/**
	 * Returns a calendar that represents the value of the date/time field that is associated with this component.
	 * @return the field's value, or the current time if it cannot be parsed
	 */
	private Calendar calendarFromValue()
	{
		Calendar calendar = Calendar.getInstance();
		String value = dateTimeField.getValue();
		SimpleDateFormat formatter = formatterFor(dateTimeField.getJSFormat());
		if (value != null && formatter != null)
		{
			System.out.println(value);
			// An unparseable value is ignored, leaving the calendar at the current time.
			try {
				calendar.setTime(formatter.parse(value));
			} catch (ParseException e) {}
		}
		
		return calendar;
	}
	
	@Override
	public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour)
	{
		try
		{
			Calendar cal = Calendar.getInstance();
			// monthOfYear is zero-based as in Calendar, so the text below adds 1. Seconds are
			// zeroed.
			cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, 0);
			
			// Parts are not zero-padded, so hour 9 and minute 5 are written as "9:5".
			dateTimeField.setDateTime((monthOfYear + 1) + "/" + dayOfMonth + "/" + year + " " + hourOfDay + ":" + minuteOfHour, cal);
		}
		catch (PdfException e)
		{
			// Errors are shown as a toast only when the context is an Activity; otherwise they are
			// dropped.
			if (context instanceof Activity)
			{
				ViewUtils.showLongToast((Activity) context, e.getMessage());
			}
		}
	}

	/**
	 * Shows the picker that fits the field's format, starting at the given
	 * calendar, or at the field's current value when it is null.
	 */
	public void showPicker(Calendar cal)
	{
		if (cal == null)
		{
			cal = calendarFromValue();
		}

		// Convert to a 24-hour value.
		int hour = cal.get(Calendar.HOUR);
		if (cal.get(Calendar.AM_PM) == Calendar.PM)
			hour = hour + 12;
		
		if (dateTimeField.getJSFormat().equals(JSFormatType.DATETIME))
		{
			new DateTimePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), hour, cal.get(Calendar.MINUTE)).show();
		}
		else if (dateTimeField.getJSFormat().equals(JSFormatType.TIME))
		{
			TimePickerDialog timePickerDialog = new TimePickerDialog(context, this, hour, cal.get(Calendar.MINUTE), true);
			timePickerDialog.setCanceledOnTouchOutside(true);
			timePickerDialog.show();
		}
		else
		{
			// All remaining format types get a date-only picker.
			new DatePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// DateFormatter receives a one-based month, while Calendar.set below takes the zero-based
		// one.
		String value = DateFormatter.formatDate(dateTimeField.getJSFormat(), year, monthOfYear + 1, dayOfMonth);
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Only the date fields are set, so the time of day stays at the current time.
			calendar.set(year, monthOfYear, dayOfMonth);
			dateTimeField.setDateTime(value, calendar);
		}
		catch (PdfException e)
		{
			if (context instanceof Activity)
			{
				ViewUtils.showLongToast((Activity) context, e.getMessage());
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Year, month and day are zero placeholders; only hour and minute carry the picked
			// value.
			calendar.set(0, 0, 0, hourOfDay, minute);
			dateTimeField.setDateTime(hourOfDay + ":" + minute, calendar);
		}
		catch (PdfException e)
		{
			if (context instanceof Activity)
			{
				ViewUtils.showLongToast((Activity) context, e.getMessage());
			}
		}
	}
}
