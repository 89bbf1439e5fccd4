/*
 * Maps the text of a field's keystroke script to a format type, and writes date parts in the order
 * that type names. parseFormatType reads the first bracketed argument through extractArgument and
 * checks which letters it holds and in what order. formatDate joins the numbers with slashes and
 * adds no zero padding.
 */
package com.solvalio.notes.javascript.support;

import com.solvalio.notes.javascript.DateTimeField;

public class DateFormatter {

	public static DateTimeField.JSFormatType parseFormatType(String commit) {

		DateTimeField.JSFormatType format;

		// For example, AFDate_KeystrokeEx("dd/mm/yyyy") gives dd/mm/yyyy: it has no h or H, it has
		// d and y, y at index 6 comes after m at 3, and d at 0 comes before m, so the result is
		// DATE_DMY.
		if (commit.contains("AFDate_Keystroke")) {
			String arg = extractArgument(commit);
			if (arg.contains("h") || extractArgument(commit).contains("H")) {
				format = DateTimeField.JSFormatType.DATETIME;
			} else if (!arg.contains("d")) {
				format = DateTimeField.JSFormatType.DATE_MY;
			} else if (!arg.contains("y")){
				if (arg.indexOf("m") < arg.indexOf("d")) {
					format = DateTimeField.JSFormatType.DATE_MD;
				} else {
					format = DateTimeField.JSFormatType.DATE_DM;
				}
			} else  {
				
				if (arg.indexOf("y") < arg.indexOf("m")) {
					format = DateTimeField.JSFormatType.DATE_YMD;
				} else if (arg.indexOf("d") < arg.indexOf("m")){ 
					format = DateTimeField.JSFormatType.DATE_DMY;
				}  else {
					format = DateTimeField.JSFormatType.DATE_MDY;
				}
			}	

		} else if (commit.contains("AFTime_Keystroke") && !extractArgument(commit).contains("ss")){
			format = DateTimeField.JSFormatType.TIME;
		} else if (commit.contains("AFNumber_Keystroke") || commit.contains("AFPercent_Keystroke") ||commit.contains("AFSpecial_Keystroke") ) {
			format = DateTimeField.JSFormatType.NUMERIC;
		}
		else {
			format = DateTimeField.JSFormatType.NORMAL;
		}

		return format;
	}

	public static String formatDate(DateTimeField.JSFormatType arg, int year, int month,
			int day) {
		// Types with no case of their own, such as DATETIME or TIME, fall through to
		// month/day/year; day 7, month 3 under DATE_DM gives 7/3.
		switch (arg) {
		case DATE_DMY:
			return day + "/" + month + "/" + year;
		case DATE_YMD:
			return year + "/" + month + "/" + day;
		case DATE_MY:
			return month + "/" + year;		
		case DATE_MD:
			return month + "/" + day;
		case DATE_DM:
			return day + "/" + month;
		case DATE_MDY:
		default:
			return month + "/" + day + "/" + year;
				
		}
	}

	/**
	 * Takes the text between the first ( and the first ); if the string holds a double quote
	 * anywhere, one more character is dropped at each end.
	 */
	private static String extractArgument(String commit) {
		int firstParClosed = commit.indexOf("(");
		int lastParClosed = commit.indexOf(")");
		if (commit.indexOf("\"") > -1) {
			firstParClosed++;
			lastParClosed--;
		}
		firstParClosed++;
		return commit.substring(firstParClosed, lastParClosed);
	}

}
