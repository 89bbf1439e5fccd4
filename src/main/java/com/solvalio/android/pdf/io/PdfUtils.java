/*
 * Static helpers that convert between PDF values and Android or Java types. They turn rectangle
 * arrays into RectF, optionally mirroring y against the page height, and turn RectF back into
 * arrays. They also convert dates to and from the D: string form and write Java strings in literal
 * or hex string syntax. toRectFWithPageHeight and rectToPdfArrayFlipped undo each other's y
 * mirroring.
 */
package com.solvalio.android.pdf.io;

import android.graphics.RectF;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfString;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PdfUtils {

	/**
	 * Any non-null object is converted by its own intValue; only null falls back to the default.
	 */
	public static int toIntOrDefault(PdfObject num, int defaultVal) {
		if (num != null)
			return num.intValue();
		
		return defaultVal;
	}
	
	/**
	 * Reads the four corners and swaps them if needed so that the first value of each pair is the
	 * smaller one. For example, [100 50 20 80] gives width -80, so left becomes 20 and right 100.
	 * RectF's top field receives the smaller y, because the result stays in y-up coordinates.
	 */
	public static RectF toRectF(PdfArray rectArray) {
		if(rectArray != null) {
			float left = PdfValueUtils.toFloat(rectArray.getObject(0));
			float bottom = PdfValueUtils.toFloat(rectArray.getObject(1));
			float right = PdfValueUtils.toFloat(rectArray.getObject(2));
			float top = PdfValueUtils.toFloat(rectArray.getObject(3));

			float width = right - left;
			float height  = top - bottom;

			if(width < 0 ){
				left += width;
				width = Math.abs(width);
			}  

			if(height < 0){
				bottom += height;
				height = Math.abs(height); 
			}

			RectF pageRect = new RectF(left, bottom, left+width, bottom+height);
			
			return pageRect;
		}
		
		return null;
	}
	
	/**
	 * Normalizes the corners as toRectF does, then mirrors y so that top is measured down from the
	 * page top. For example, with page height 800, [10 100 110 300] gives top 800 - 300 = 500 and
	 * the RectF (10, 500, 110, 700).
	 */
	public static RectF toRectFWithPageHeight(PdfArray rectArray, float pageHeight) {
		if(rectArray != null) {
			float left = PdfValueUtils.toFloat(rectArray.getObject(0));
			float bottom = PdfValueUtils.toFloat(rectArray.getObject(1));
			float right = PdfValueUtils.toFloat(rectArray.getObject(2));
			float top = PdfValueUtils.toFloat(rectArray.getObject(3));
			
			float width = right - left;
			float height  = top - bottom;

			if(width < 0){
				left += width;
				width = Math.abs(width);
			}  

			if(height < 0){
				bottom += height;
				height = Math.abs(height); 
			}

			//flip y
			top = pageHeight - (bottom+height);

			return new RectF(left, top, left+width, top+height);
		}
		
		return null;
	}

	/**
	 * Writes the four values in the order given, with no reordering or flipping.
	 */
	public static PdfArray floatsToPdfArray(float left, float top, float right, float bottom) {
		PdfArray array = new PdfArray();
		array.add(new PdfReal(left));
		array.add(new PdfReal(top));
		array.add(new PdfReal(right));
		array.add(new PdfReal(bottom));
		return array;
	}
	
	/**
	 * Writes top before bottom, which matches toRectF, where RectF.top holds the lower y.
	 */
	public static PdfArray rectToPdfArray(RectF rect) {
		PdfArray array = new PdfArray();
		array.add(new PdfReal(rect.left));
		array.add(new PdfReal(rect.top));
		array.add(new PdfReal(rect.right));
		array.add(new PdfReal(rect.bottom));
		return array;
	}
	
	/**
	 * Swaps and mirrors the y values back. For example, with page height 800, RectF (10, 500, 110,
	 * 700) gives [10 100 110 300].
	 */
	public static PdfArray rectToPdfArrayFlipped(RectF rect, float pageHeight) {
		PdfArray array = new PdfArray();
		array.add(new PdfReal(rect.left));
		array.add(new PdfReal(pageHeight-rect.bottom));
		array.add(new PdfReal(rect.right));
		array.add(new PdfReal(pageHeight-rect.top));
		return array;
	}

	public static PdfString toPdfDate(Date d) {
		// The local time is formatted in the default time zone, and the zone offset below comes
		// from that same zone.
		String date = "D:" + new SimpleDateFormat("yyyyMMddHHmmss").format(d);
		
		// getOffset returns milliseconds, so dividing by 1000 gives seconds.
		int offset = TimeZone.getDefault().getOffset(d.getTime()) / 1000; 

		if (offset > 0) {
			date += '+';
		} else if (offset < 0) {
			date += '-';
			offset *= -1;
		} else  {
			// A zero offset appends Z and is still followed by 00'00'.
			date += 'Z';
		}

		DecimalFormat df = new DecimalFormat("00");
		// The hours and minutes are taken from the offset in seconds. For example, 5400 seconds
		// gives 01'30', so a zone east of UTC by 1.5 hours ends in +01'30'.
		date += df.format(offset / 3600) + '\'';
		date += df.format((offset % 3600) / 60) + '\'';
			
		return new PdfString(date);
	}
	
	/**
	 * A stringType of 0 writes a parenthesized string that escapes backslash, both parentheses and
	 * five control characters. Any other stringType writes each character's low 8 bits as two
	 * lowercase hex digits, so "A\n" becomes <410a>. Characters above 255 lose their high byte.
	 */
	public static String encodeString(String s, int stringType) {
		StringBuffer buf = new StringBuffer();

		//0 selects a literal string, anything else a hex string
		if (stringType == 0) {
			buf.append('(');

			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == '\\') {
					buf.append('\\');
					buf.append('\\');
				} else if (s.charAt(i) == '(') {
					buf.append('\\');
					buf.append('(');
				} else if (s.charAt(i) == ')') {
					buf.append('\\');
					buf.append(')');
				} else if (s.charAt(i) == '\n') {
					buf.append('\\');
					buf.append('n');
				} else if (s.charAt(i) == '\r') {
					buf.append('\\');
					buf.append('r');
				} else if (s.charAt(i) == '\t') {
					buf.append('\\');
					buf.append('t');
				} else if (s.charAt(i) == '\b') {
					buf.append('\\');
					buf.append('b');
				} else if (s.charAt(i) == '\f') {
					buf.append('\\');
					buf.append('f');
				} else {
					buf.append(s.charAt(i));
				}
			}

			buf.append(')');

		} else {
			buf.append('<');

			for (int i = 0; i < s.length(); i++) {
				int val = (int)s.charAt(i) & 0xFF;
				if (val < 16) {
					buf.append('0');
					buf.append(Integer.toHexString(val));
				} else buf.append(Integer.toHexString(val));
			}

			buf.append('>');
		}

		return buf.toString();
	}

	/**
	 * Reads the D: form, with each field optional from the right; a missing month or day is 1 and
	 * a missing time part is 0. The result is null unless the string starts with D: and has at
	 * least the four year digits.
	 */
	public static Date parsePdfDate(String pdfDate) {
		Date date = null;
		if (pdfDate.startsWith("D:") && pdfDate.length() >= 6) {
            int year = PdfValueUtils.toInt(pdfDate.substring(2, 6));
            int month = 1;
            if (pdfDate.length() >= 8) month = PdfValueUtils.toInt(pdfDate.substring(6, 8));
            int day = 1;
            if (pdfDate.length() >= 10) day = PdfValueUtils.toInt(pdfDate.substring(8, 10));
            int hour = 0;
            if (pdfDate.length() >= 12) hour = PdfValueUtils.toInt(pdfDate.substring(10, 12));
            int minute = 0;
            if (pdfDate.length() >= 14) minute = PdfValueUtils.toInt(pdfDate.substring(12, 14));
            int second = 0;
            if (pdfDate.length() >= 16) second = PdfValueUtils.toInt(pdfDate.substring(14, 16));

            // With no zone, or a zone character other than + or -, the date is read as GMT.
            TimeZone tz = TimeZone.getTimeZone("GMT");
            if (pdfDate.length() >= 19) {
            	char tzChar = pdfDate.charAt(16);
            	if (tzChar == '+' || tzChar == '-') {
            		String tzStr = "GMT" + tzChar + pdfDate.substring(17, 19);
            		
            		if (pdfDate.length() >= 21) {
	            		if (pdfDate.charAt(19) == '\'') {
	            			// Both the quoted and the unquoted minute forms are accepted. For
	            			// example, +05'30' gives GMT+05:30 and -0800 gives GMT-08:00.
	            			if (pdfDate.length() >= 22) tzStr += ":" + pdfDate.substring(20, 22);
	            		} else {
	            			tzStr += ":" + pdfDate.substring(19, 21);
	            		}
            		}
            		
            		tz = TimeZone.getTimeZone(tzStr);
            	}
            }
            
            // A new calendar starts at the current time, so milliseconds must be zeroed
            // explicitly.
            GregorianCalendar cal = new GregorianCalendar(tz);
            // Calendar months are zero-based.
            cal.set(year, month - 1, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            
            date = new Date(cal.getTime().getTime());
		}
		return date;
	}
}
