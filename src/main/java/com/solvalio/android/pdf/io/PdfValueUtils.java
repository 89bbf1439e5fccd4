/*
 * Static helpers that turn loosely typed values (PdfReal, PdfInteger, other Numbers, or anything
 * whose toString parses) into numbers, booleans and strings, plus hex conversion, byte-size
 * formatting and rotation transforms for page boxes. The numeric converters share one rule: null
 * or an unparseable string yields 0 rather than an exception. clamp, getIntOrDefault and
 * toFloatArray build on them. Boolean and string tests compare toString forms, so values of
 * different types holding the same text behave alike.
 */
package com.solvalio.android.pdf.io;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfString;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Random;

public class PdfValueUtils {
	public static String SCHEMA = "Schema";
	public static String INCLUDE_ROOT = "IncludeRoot";

	public static final Character CARRIAGE_RETURN = new Character('\r');

	/**
	 * One generator, seeded from the clock when the class loads, is shared by every randomBytes
	 * call.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	public static final int DEFAULT_GRAY = Color.argb(255, 102, 102, 102);

	/**
	 * Lowercase digits; toHex produces uppercase on its own and does not use this table.
	 */
	public static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f'};

	// XML entity escapes for special characters, and the reverse mapping.
	private static Hashtable escapes = new Hashtable();
	private static Hashtable unescapes = new Hashtable();
	static {
		escapes.put("&", "&amp;");
		unescapes.put("&amp;", "&");
		escapes.put(">", "&gt;");
		unescapes.put("&gt;", ">");
		escapes.put("'", "&apos;");
		unescapes.put("&apos;", "'");
		escapes.put("\"", "&quot;");
		unescapes.put("&quot;", "\"");
		escapes.put("<", "&lt;");
		unescapes.put("&lt;", "<");
	}

	public static float clamp(Object o, float min, float max) {
		float val = toFloat(o);
		// A null or unparseable o becomes 0 before clamping, so clamp("x", 1, 2) gives 1.
		return Math.min(max, Math.max(min, val));
	}

	public static int getIntOrDefault(Object o, int defaultValue) {
		// Only null selects the default; a non-null value that fails to parse gives 0 from toInt.
		return o != null ? toInt(o) : defaultValue;
	}

	/**
	 * Create a transform that rotates a (0,0)-(width,height) rectangle by degrees.
	 */
	public static PageTransform rotatedBox(float degrees, float width, float height) {
		// true rotation matrix:
		// [ cos(deg) -sin(deg); sin(deg) cos(deg) ]
		Matrix m = new Matrix();
		m.setRotate(degrees);
		PageTransform t = new PageTransform();
		t.transform = m;
		float[] outputSize = new float[] {width, height};
		t.transform.mapPoints(outputSize);
		// origin is the far corner (width, height) after rotation alone; a negative coordinate
		// shows which side the box swung to.
		t.origin = new PointF(outputSize[0], outputSize[1]);

		// preTranslate shifts points before the rotation; with 90 degrees, width 100 and height
		// 50, the corner maps to (-50, 100), and the y shift of -50 sends each point (x, y) to (50
		// - y, x), inside 0..50 by 0..100.
		if (t.origin.x < 0) {
			t.transform.preTranslate(0, -height);
		}
		// At 180 degrees both coordinates are negative, and the two shifts together send (x, y) to
		// (100 - x, 50 - y) for the same 100 by 50 box.
		if (t.origin.y < 0) {
			t.transform.preTranslate(-width, 0);
		}

		return t;
	}

	public static PageTransform rotatedBox(float degrees, RectF rect) {
		// true rotation matrix:
		// [ cos(deg) -sin(deg); sin(deg) cos(deg) ]
		Matrix m = new Matrix();
		m.setRotate(degrees);
		PageTransform t = new PageTransform();
		t.transform = m;
		// Only the rect's width and height are used, so the result matches the other overload for
		// a box of that size at the origin.
		float[] outputSize = new float[] {rect.width(), rect.height()};
		t.transform.mapPoints(outputSize, outputSize);
		t.origin = new PointF(outputSize[0], outputSize[1]);

		if (t.origin.x < 0) {
			t.transform.preTranslate(0, -rect.height());
		}
		if (t.origin.y < 0) {
			t.transform.preTranslate(-rect.width(), 0);
		}

		return t;
	}

	static private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public static String formatSize(double size) {
		// Under 1024 the double is appended as is, so 512 gives "512.0b"; 1536 gives 1.5 formatted
		// with two decimals plus "kb".
		if (size < 1024) {
			return size + "b";
		}
		if (size < 1024 * 1024) {
			return decimalFormat.format(size / 1024) + "kb";
		}
		return decimalFormat.format(size / (1024 * 1024)) + "mb";
	}

	/**
	 * Convert the given byte array to a string of uppercase hex characters.
	 * 
	 * @param value the bytes to convert
	 * @return the hex string, or null if value is null
	 */
	public static String toHex(byte[] value) {
		if (value != null) {
			StringBuffer sb = new StringBuffer(value.length * 2);
			for (int i = 0; i < value.length; i++) {
				int v = value[i] & 0xFF;
				// Values below 0x10 give a single hex digit, so the leading zero keeps two
				// characters per byte; 0x0A becomes "0A".
				if (v < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v).toUpperCase());
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Test whether the parameter is an ASCII digit.
	 * 
	 * @param ch
	 * @return true if ch is between '0' and '9' (inclusive).
	 */
	public static boolean isDecimalDigit(int ch) {
		return ch >= '0' && ch <= '9';
	}

	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean equalStrings(Object a1, Object a2) {
		if (a1 == null && a2 == null)
			return true;
		if (a1 == null || a2 == null)
			return false;
		return a1.toString().equals(a2.toString());
	}

	public static boolean asBoolean(Object value, boolean defaultValue) {
		if (value != null) {
			// Any non-null value counts as true unless isFalse matches "false" or "0", so "yes" or
			// "abc" also yield true.
			defaultValue = !isFalse(value);
		}
		return defaultValue;
	}

	public static byte[] randomBytes() {
		byte[] baseid = new byte[16];
		random.nextBytes(baseid);
		return baseid;
	}

	public static float[] toFloatArray(PdfArray bbox) {
		float[] box = new float[bbox.size()];
		for (int b = 0; b < box.length; b++) {
			// Elements that aren't numeric become 0; the result has one float per array element.
			box[b] = toFloat(bbox.getObject(b));
		}
		return box;
	}

	public static boolean isHexDigit(int i) {
		return isDecimalDigit(i) || (i >= 'a' && i <= 'f') || (i >= 'A' && i <= 'F');
	}

	public static boolean isFalse(Object value) {
		return value != null && (equalsIgnoreCaseStrings("False", value) || equalsIgnoreCaseStrings("0", value));

	}

	public static boolean equalsIgnoreCaseStrings(Object a1, Object a2) {
		if (a1 == null && a2 == null)
			return true;
		if (a1 == null && a2 != null)
			return false;
		if (a1 != null && null == a2)
			return false;
		return a1.toString().equalsIgnoreCase(a2.toString());
	}

	/**
	 * Convert a hex digit to its numeric value.
	 * 
	 * @param ch an ASCII or ANSIX3.4 character between 0-9 or A-F (case insensitive).
	 * @return a value between 0 and 15 representing the hex digit, or -1 if ch is not a hex digit.
	 */
	public static int hexValue(int ch) {
		// For example 'c' and 'C' both give 12, while 'g' gives -1.
		return ch >= '0' && ch <= '9' ? ch - '0' : ch >= 'A' && ch <= 'F' ? ch - 'A' + 10 : ch >= 'a' && ch <= 'f' ? ch
				- 'a' + 10 : -1;
	}

	public static boolean isTrue(Object value) {
		if (value instanceof PdfBoolean) {
			return ((PdfBoolean) value).getValue();
		}
		// Unlike asBoolean, text other than "true" or "1" (ignoring case) is false here, so "yes"
		// is false.
		return value != null
				&& (equalsIgnoreCaseStrings("True", value) || equalsIgnoreCaseStrings("1", value));
	}

	public static double toDouble(Object value) {
		double lw = 0;
		if (value != null) {
			if (value instanceof PdfReal) {
				lw = ((PdfReal) value).getValue();
			} else if (value instanceof PdfInteger) {
				lw = ((PdfInteger) value).getValue();
			} else if (value instanceof Number) {
				lw = ((Number) value).doubleValue();
			} else {
				try {
					lw = Double.valueOf(value.toString());
				} catch (Exception e) {
					// fall through to lw = 0.
				}
			}
		}
		return lw;
	}

	public static float toFloat(Object value) {
		float lw = 0;
		if (value != null) {
			if (value instanceof PdfReal) {
				lw = (float) ((PdfReal) value).getValue();
			} else if (value instanceof PdfInteger) {
				lw = ((PdfInteger) value).getValue();
			} else if (value instanceof Number) {
				lw = ((Number) value).floatValue();
			} else {
				try {
					lw = Double.valueOf(value.toString()).floatValue();
				} catch (Exception e) {
					// fall through to lw = 0.
				}
			}
		}
		return lw;
	}

	public static int toInt(Object value) {
		int lw = 0;
		if (value != null) {
			if (value instanceof PdfReal) {
				// The cast truncates toward zero, so a real of -1.7 gives -1.
				lw = (int) ((PdfReal) value).getValue();
			} else if (value instanceof PdfInteger) {
				lw = ((PdfInteger) value).getValue();
			} else if (value instanceof Number) {
				lw = ((Number) value).intValue();
			} else {
				try {
					// Text is parsed as a double and then truncated, so "2.9" gives 2 and "abc"
					// leaves 0.
					lw = Double.valueOf(value.toString()).intValue();
				} catch (Exception e) {
					// fall through to lw = 0.
				}
			}
		}
		return lw;
	}

	public static String toStringOrNull(Object val) {
		return val != null ? val.toString() : null;
	}


	public static String toStringOrEmpty(Object val) {
		return val != null ? val.toString() : "";
	}

	/**
	 * The text encoded as a PDF string, with each byte as one char.
	 */
	public static String encodeText(String text) {
		return new String(PdfString.toChars(new PdfString(text).getBytes()));
	}


}
