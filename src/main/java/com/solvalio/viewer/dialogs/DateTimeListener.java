/*
 * Callback for the date and time chosen in DateTimePickerDialog; month uses DatePicker's
 * zero-based numbering.
 */
package com.solvalio.viewer.dialogs;

public interface DateTimeListener {
	public void onDateTimeSet(int year, int month, int day, int hour, int minute);
}
