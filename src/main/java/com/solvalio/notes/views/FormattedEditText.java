package com.solvalio.notes.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Number field that only takes whole numbers from min to max: an edit that would leave it empty
 * or out of range is refused and the old text stays.
 */
public class FormattedEditText extends EditText {

	private final int min;
	private final int max;

	public FormattedEditText(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setSingleLine(true);
		setFilters(new InputFilter[] { new RangeFilter() });
	}

	private class RangeFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			try {
				int value = Integer.parseInt(result);
				if (value >= min && value <= max)
					return null;
			} catch (NumberFormatException e) {
			}
			// keeps the replaced part of the old text
			return dest.subSequence(dstart, dend);
		}
	}
}
