/*
 * Lets scripts set a date or time field from text and a calendar, read its value, and learn its
 * format family.
 */
package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.PdfSyntaxException;

import java.util.Calendar;

public interface DateTimeField {

	void setDateTime(String contentText, Calendar cal) throws PdfSyntaxException;

	String getValue();

	JSFormatType getJSFormat();

	enum JSFormatType {
		NORMAL,
		NUMERIC,
		TIME,
		DATETIME,
		DATE_MDY,
		DATE_DMY,
		DATE_YMD,
		DATE_MY,
		DATE_DM,
		DATE_MD
	}

}
