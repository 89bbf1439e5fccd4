/*
 * Alert dialog that shows a DatePicker above a TimePicker in one scrollable column. The
 * constructor seeds both pickers with the given values and shows the time in 12-hour form.
 * Pressing OK reports the chosen year, month, day, hour and minute to the listener. Cancel has no
 * listener and only closes the dialog.
 */
package com.solvalio.viewer.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.solvalio.viewer.search.ViewUtils;

/**
 * Simple dialog which bundles the Android DatePicker and TimePicker
 * together.
 * 
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private final DateTimeListener listener;

	public DateTimePickerDialog(Context context, DateTimeListener callBack, int year, int month, int day, int hour, int minute) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		listener = callBack;
		setButton(context.getString(android.R.string.ok), this);
		// A null listener means Cancel just dismisses the dialog, with no callback.
		setButton2(context.getString(android.R.string.cancel), (OnClickListener) null);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// buildLayout creates both pickers, so it must run before the init and setter calls below.
		View timeLayout = buildLayout(context);
		setView(timeLayout);

		// Registers this class for date changes, but onDateChanged does nothing; the values are
		// read only when OK is pressed.
		datePicker.init(year, month, day, this);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setIs24HourView(false);
	}

	/**
	 * Builds a scrollable layout with the date picker above the time picker.
	 * 
	 * @param c
	 * @return
	 */
	private View buildLayout(Context c) {

		// Five dp of side margin, converted to pixels for the current screen density.
		int pad = ViewUtils.dpToPx(5, c);

		datePicker = new DatePicker(c);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(pad, 0, pad, 0);
		datePicker.setLayoutParams(lp);
		timePicker = new TimePicker(c);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.setMargins(pad, 0, pad, 0);
		timePicker.setLayoutParams(lp);

		LinearLayout ll = new LinearLayout(c);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(datePicker);
		ll.addView(timePicker);

		// Wrapping the pickers in a ScrollView keeps both reachable on screens too short for the
		// two stacked pickers.
		ScrollView sc = new ScrollView(c);
		sc.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		sc.addView(ll);
		return sc;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// Clearing focus applies any value still being typed into a picker field before the
			// getters read it.
			datePicker.clearFocus();
			timePicker.clearFocus();
			// TimePicker's getCurrentHour reports 0 to 23 even though the picker shows 12-hour
			// time.
			listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int month, int monthDay) {
		// not needed
	}

}
