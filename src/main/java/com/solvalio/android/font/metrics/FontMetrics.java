/*
 * Measures text from glyph widths and vertical metrics stored in thousandths of the font size.
 * Each character of a string is mapped to a code through the shared CharEncoding, its width is
 * looked up and summed, and the totals are scaled by fontSize/1000 into a RectF. DEFAULT is filled
 * in by a static block, and deriveSize makes a copy of any metrics at another size.
 */
package com.solvalio.android.font.metrics;

import android.graphics.Paint;
import android.graphics.RectF;

import com.solvalio.android.pdfViewer.font.encoding.CharEncoding;

public class FontMetrics extends Paint.FontMetrics {
	protected int ascender, descender, capHeight, xHeight;
	protected int defaultWidth;
	protected int[] widths;
	/**
	 * The scale for the integer metrics: each is multiplied by fontSize/1000 when measured.
	 */
	protected float fontSize;

	/**
	 * Helvetica at size 1, its widths indexed by WinAnsiEncoding code (from the Adobe AFM).
	 */
	public static final FontMetrics DEFAULT = new FontMetrics();

	static {
		DEFAULT.ascender = 718;
		DEFAULT.descender = -207;
		DEFAULT.capHeight = 718;
		DEFAULT.xHeight = 523;
		DEFAULT.defaultWidth = 0;
		DEFAULT.fontSize = 1;
		DEFAULT.widths = new int[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333, 278, 278,
			556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556,
			1015, 667, 667, 722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778,
			667, 778, 722, 667, 611, 722, 667, 944, 667, 667, 611, 278, 278, 278, 469, 556,
			333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222, 833, 556, 556,
			556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584, 350,
			556, 350, 222, 556, 333, 1000, 556, 556, 333, 1000, 667, 333, 1000, 350, 611, 350,
			350, 222, 222, 333, 333, 350, 556, 1000, 333, 1000, 500, 333, 944, 350, 500, 667,
			278, 333, 556, 556, 556, 556, 260, 556, 333, 737, 370, 556, 584, 333, 737, 333,
			400, 584, 333, 333, 333, 556, 537, 278, 333, 333, 365, 556, 834, 834, 834, 611,
			667, 667, 667, 667, 667, 667, 1000, 722, 667, 667, 667, 667, 278, 278, 278, 278,
			722, 722, 778, 778, 778, 778, 778, 584, 778, 722, 722, 722, 722, 667, 667, 611,
			556, 556, 556, 556, 556, 556, 889, 500, 556, 556, 556, 556, 278, 278, 278, 278,
			556, 556, 556, 556, 556, 556, 556, 584, 611, 556, 556, 556, 556, 500, 556, 500,
		};
	}

	protected FontMetrics() {
	}

	// codes outside 0..255 have no width
	private int charWidth(int charCode) {
		// The widths array must have an entry for each code from 0 to 255, as DEFAULT's 256 do.
		return (charCode >= 0 && charCode <= 255) ? widths[charCode] : 0;
	}

	public RectF measure(String text) {
		int width = 0;
		int charCode;

		// Widths are summed as ints, so the scaling to the font size happens once, after the loop.
		for (int i = 0; i < text.length(); i++) {
			charCode = CharEncoding.getInstance().getCode(text.charAt(i));
			width += charWidth(charCode);
		}

		float ascent = (float) ascender * fontSize / 1000.0f;
		float descent = (float) descender * fontSize / 1000.0f;

		// Two codes of width 556 each sum to 1112, which at size 12 gives a right edge of 13.344.
		RectF r = new RectF(0.0f, -descent, width * fontSize / 1000, ascent
				+ descent);

		return r;
	}

	public FontMetrics deriveSize(float size) {
		FontMetrics f2 = new FontMetrics();
		f2.ascender = this.ascender;
		f2.descender = this.descender;
		f2.capHeight = this.capHeight;
		f2.xHeight = this.xHeight;
		f2.defaultWidth = this.defaultWidth;
		// The copy shares the widths array with this object, so a change to one array shows in
		// both.
		f2.widths = this.widths;
		f2.fontSize = size;
		return f2;
	}
}
