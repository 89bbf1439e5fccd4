/*
 * Static helpers for the tests in this package. They build PdfDictionary, PdfStream and PdfArray
 * values from Java varargs and compare bitmap pixels channel by channel. Dictionaries, streams and
 * arrays all convert their plain values through object, so each of them accepts the same value
 * types.
 */
package com.solvalio.android.pdfViewer;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;

/**
 * Builds the PDF objects the tests feed to the engine: keys and values alternate; Integer,
 * Double, Boolean, String (a name), double[] (an array of reals) and PdfObject values; and checks the
 * pixels they draw.
 */
final class PdfObjects {

	/** The pixel at x,y is expected, within 40 in each channel. */
	static void assertColor(int expected, Bitmap b, int x, int y) {
		assertColor(expected, b, x, y, 40);
	}

	/**
	 * Compares only red, green and blue, each within the tolerance, and ignores alpha. The failure
	 * message carries the actual pixel in hex.
	 */
	static void assertColor(int expected, Bitmap b, int x, int y, int tolerance) {
		int c = b.getPixel(x, y);
		String at = "pixel " + x + "," + y + " is " + Integer.toHexString(c);
		org.junit.Assert.assertEquals(at, Color.red(expected), Color.red(c), tolerance);
		org.junit.Assert.assertEquals(at, Color.green(expected), Color.green(c), tolerance);
		org.junit.Assert.assertEquals(at, Color.blue(expected), Color.blue(c), tolerance);
	}

	static PdfDictionary dict(Object... keysAndValues) {
		return fill(new PdfDictionary(), keysAndValues);
	}

	/**
	 * The dictionary entries are filled in first, and the raw data is attached after them.
	 */
	static PdfStream stream(byte[] data, Object... keysAndValues) {
		PdfStream s = fill(new PdfStream(), keysAndValues);
		s.setData(data);
		return s;
	}

	/**
	 * ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so a program or content
	 * string keeps its byte values.
	 */
	static PdfStream stream(String content, Object... keysAndValues) {
		return stream(content.getBytes(StandardCharsets.ISO_8859_1), keysAndValues);
	}

	static PdfArray array(Object... values) {
		PdfArray a = new PdfArray();
		for (Object v : values) {
			a.add(object(v));
		}
		return a;
	}

	/**
	 * Keys sit at even indices and values at the following odd index. An odd-length list fails on
	 * its last key with an index error, and a non-String key fails the cast.
	 */
	private static <T extends PdfDictionary> T fill(T d, Object... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			d.put((String) keysAndValues[i], object(keysAndValues[i + 1]));
		}
		return d;
	}

	/**
	 * A String becomes a PDF name, never a PDF string, and a double[] becomes an array of reals.
	 * Any other type, null included, throws IllegalArgumentException. For example, a Long is
	 * rejected even though Integer is accepted.
	 */
	private static PdfObject object(Object v) {
		if (v instanceof PdfObject) {
			return (PdfObject) v;
		} else if (v instanceof Integer) {
			return new PdfInteger((Integer) v);
		} else if (v instanceof Double) {
			return new PdfReal((Double) v);
		} else if (v instanceof Boolean) {
			return new PdfBoolean((Boolean) v);
		} else if (v instanceof String) {
			return new PdfName((String) v);
		} else if (v instanceof double[]) {
			PdfArray a = new PdfArray();
			for (double d : (double[]) v) {
				a.add(new PdfReal(d));
			}
			return a;
		}
		throw new IllegalArgumentException(String.valueOf(v));
	}

}
