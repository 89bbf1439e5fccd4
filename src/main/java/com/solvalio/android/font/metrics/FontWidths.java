package com.solvalio.android.font.metrics;

import android.graphics.Paint;
import android.graphics.RectF;

import com.solvalio.android.pdfViewer.font.encoding.CharEncoding;

/**
 * Widths are kept in units of 1/1000 of the font size and scaled by fontSize only when measuring.
 */
public class FontWidths extends Paint.FontMetrics {
	protected int ascender, descender, capHeight, xHeight;
	protected int defaultWidth;
	protected int[] widths;
	protected float fontSize;

	protected FontWidths() {
	}

	// codes outside 0..255 have no width
	private int charWidth(int charCode) {
		return (charCode >= 0 && charCode <= 255) ? widths[charCode] : 0;
	}

	public RectF measure(String text) {
		int width = 0;
		int charCode;

		for (int i = 0; i < text.length(); i++) {
			charCode = CharEncoding.getInstance().getCode(text.charAt(i));
			// Characters whose code falls outside 0..255 add nothing to the width.
			width += charWidth(charCode);
		}

		float ascent = (float) ascender * fontSize / 1000.0f;
		float descent = (float) descender * fontSize / 1000.0f;

		// The rectangle is float math, so 500 units at size 12 gives a width of 6.0 rather than 0.
		RectF r = new RectF(0.0f, -descent, width * fontSize / 1000, ascent
				+ descent);

		return r;
	}

	public FontWidths withSize(float size) {
		FontWidths f2 = new FontWidths();
		f2.ascender = this.ascender;
		f2.descender = this.descender;
		f2.capHeight = this.capHeight;
		f2.xHeight = this.xHeight;
		f2.defaultWidth = this.defaultWidth;
		// The widths array is shared with the copy, so changing an entry in one changes both.
		f2.widths = this.widths;
		f2.fontSize = size;
		return f2;
	}
}
