/*
 * Lets the user edit a text form field with a picker chosen by the field's format. DATE, TIME and
 * DATETIME fields get a native date, time or combined picker. Fields with a script date format get
 * the scripting picker, and all other fields get a text input dialog. applyEdit, reached from a
 * long press or showContents, opens the dialog with this object as its listener. The three
 * callbacks then write the chosen values back through setDateTimeFields, and any PdfException is
 * shown as an error toast.
 */
package com.solvalio.notes.views.actions;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.TextFieldAnnotation;
import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.upload.FieldFormat;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.dialogs.DateTimeListener;
import com.solvalio.viewer.dialogs.TextInputDialog;
import com.solvalio.viewer.dialogs.DateTimePickerDialog;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

import java.util.Calendar;

/**
 * One instance implements all three listener interfaces, so it receives the result of whichever
 * picker applyEdit opened.
 */
public class DateTimeAction extends AnnotationAction implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DateTimeListener {

	public DateTimeAction(PdfAnnotation _annot, PageView _host) {
		super(_annot, _host);
	}

	/**
	 * Pickers start at the field's current calculated value, or at the current time when
	 * runCalculation gives null, so every dialog has a Calendar to read.
	 */
	private Calendar getCalendarFor(TextFieldAnnotation p_formField) {
		Calendar cal = p_formField.getTextField().runCalculation();
		
		return cal == null ? Calendar.getInstance() : cal;
	}

	@Override
	public void onDateTimeSet(int p_year, int p_month, int p_day, int p_hour, int p_min) {
		try {
			((TextFieldAnnotation) getAnnotation()).getTextField().setDateTimeFields(p_day, p_month, p_year, p_hour, p_min, 0);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getDocument().getActivity(), e);
		}		
	}

	@Override
	protected void applyEdit() {

		TextFieldAnnotation formField = (TextFieldAnnotation) getAnnotation();

		FormTextField textField = formField.getTextField();
		FieldFormat typ = textField.findRealField();

		// Checked in order: the field kind, then a script date format, then plain text input.
		if (typ == FieldFormat.DATE || typ==FieldFormat.TIME || typ==FieldFormat.DATETIME) {
			Calendar cal = getCalendarFor(formField);
			// Calendar.HOUR runs from 0 to 11, so adding 12 for PM rebuilds the 24-hour value the
			// pickers take. For example, 3 PM gives 3 + 12 = 15, while 12:30 AM gives HOUR 0.
			int hourOfDay = cal.get(Calendar.HOUR);
			
			if (cal.get(Calendar.AM_PM) == Calendar.PM)
				hourOfDay += 12;			
			
			try {
				if (typ == FieldFormat.DATE) {					
					// Calendar.MONTH is zero-based, which matches the month DatePickerDialog takes
					// and later returns in onDateSet.
					DatePickerDialog dateDlg = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					dateDlg.show();
				} else if (typ==FieldFormat.TIME) {
					// The false argument selects a 12-hour display, but the hour passed in is
					// still the 0 to 23 value.
					TimePickerDialog timeDlg = new TimePickerDialog(getContext(), this, hourOfDay,  cal.get(Calendar.MINUTE), false);
					timeDlg.show();
				} else if (typ==FieldFormat.DATETIME) {
					DateTimePickerDialog dateTimeDlg = new DateTimePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourOfDay,  cal.get(Calendar.MINUTE));
					dateTimeDlg.show();
				}
			} catch (Throwable t) {
				// the picker could not be shown
				Log.e("error", Log.getStackTraceString(t)); //$NON-NLS-1$
				
				// let the user type the value instead
				TextInputDialog dlg = new TextInputDialog(getContext(), formField, this);
				dlg.show();
			}
		} else if (textField.isDateTimeFormat()){
			// Fields formatted as a date or time by their script use the scripting date picker
			// instead of the text dialog.
			com.solvalio.notes.javascript.support.DateTimePicker dlg = new com.solvalio.notes.javascript.support.DateTimePicker(textField, getContext());
			// The scripting picker starts from the same value the native pickers would use.
			dlg.showPicker(getCalendarFor(formField));
		}
		else {

			TextInputDialog dlg = new TextInputDialog(getContext(), formField, this);
			dlg.show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int p_year, int p_month, int p_day) {
		try {
			((TextFieldAnnotation) getAnnotation()).getTextField().setDateTimeFields(p_day, p_month, p_year, 0, 0, 0);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getDocument().getActivity(), e);
		}

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		try {
			((TextFieldAnnotation) getAnnotation()).getTextField().setDateTimeFields(0, 0, 0, hourOfDay, minute, 0);
		} catch (PdfException e) {
			ViewUtils.showErrorToast(getDocument().getActivity(), e);
		}

	}

}
