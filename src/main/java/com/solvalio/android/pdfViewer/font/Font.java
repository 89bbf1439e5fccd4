/*
 * Base for PDF fonts that keeps the name, encoding, width table, default width and ToUnicode map,
 * and lays text out into a TextRun using glyph widths from the subclass's GlyphIterator.
 * Subclasses supply the getReverseMap scale factor, measuring, drawing and metrics. Stored widths
 * are divided by 1000 and only take effect after setWidths has run.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdf.geometry.TextRun;
import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;

import java.util.Vector;

/**
 * Internal representation of a PDF font.
 */

public abstract class Font {

	protected String name;
	protected int defaultWidth = -1;
	protected Encoding encoding;
	protected float widths[];
	private boolean useCustomMetrics = false;	
	protected int firstChar;
	protected int lastChar;
	protected ToUnicodeCMap cmap;
	
	/**
	 * Lays out the glyphs of the text, applying character and word spacing.
	 */
	private TextRun layoutGlyphs(char[] chars, float tx, float ty) {
		double width = 0;
		Vector<Double> xoffsets = new Vector<Double>();
		
		float charSpacing = tx/ getReverseMap();
		float wordSpacing = ty/ getReverseMap();
		
		GlyphIterator iterator = mapChars(chars);
		float xoffset = 0.0f;
		// Each glyph's offset is recorded before advancing; with widths 5 and 7 and charSpacing 1,
		// the offsets are 0 and 6, width is 13 and the final xoffset is 14, which includes the
		// spacing after the last glyph.
		while (iterator.hasNext()) {
			xoffsets.add(new Double(xoffset));
			
			float glyphEnd = (float) (xoffset + iterator.getWidth());
			width = glyphEnd;
			xoffset = glyphEnd + charSpacing;

			// Word spacing is added only after glyphs that the iterator reports as spaces.
			if (iterator.isSpace())
				xoffset += wordSpacing;
			
			iterator.advance();		
		}

		double fontHeightAdjust = getXHeight();
		float strokeAdjust = getStemWidth();
		float shearAdjust = getItalicAngle();
		String bmt = iterator.getText();

		return new TextRun(bmt, xoffset, width, xoffsets, strokeAdjust, shearAdjust, (float)fontHeightAdjust);
	}
	
	protected Font(String name, Encoding encoding) {
		this.encoding = encoding;
		this.name = name;
		
	}

	public abstract double getCode(char c);
	
	protected double adjustWidth(char c, double currentWidth) {
		// Codes in firstChar..lastChar use the table width scaled by getReverseMap, and other
		// codes use defaultWidth divided by 1000 here; for example, firstChar 32, a stored 0.5 at
		// index 0 and a scale of 1 give 0.5 for code 32. With no table, or no default width,
		// currentWidth is returned.
		if (widths != null) {
			if (c >= firstChar &&  c <= lastChar) {
				return widths[c - firstChar] * getReverseMap();
			} else if (defaultWidth != -1) {
				return defaultWidth * getReverseMap()/1000.0;
			}
			
		} 
		
		return currentWidth;
	}

	public abstract double measureWidth(char[] text, GraphicsState graphicState);
	public abstract double measureText(char[] s, Transform t);
	public abstract float drawText(char[] s, Canvas g, GraphicsState graphicState, Matrix textFlipper);	
	public abstract Font withSize(float size);
	protected abstract GlyphIterator mapChars(char[] ai);
	
	/**
	 * Sets the width that adjustWidth and getAverageWidth use outside the table; -1 means none.
	 */
	public void getChar(int defaultWidth) {
		this.defaultWidth = defaultWidth;		
	}
		
	/**
	 * firstChar and lastChar are stored even when widths is null, which keeps any earlier table; a
	 * given width such as 600 is stored as 0.6.
	 */
	public void setWidths(int firstChar, int lastChar,
			float[] widths) {
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		if (widths == null)
			return;
		this.widths = new float[widths.length];
		for (int i = 0; i < widths.length; i++)
			this.widths[i] = widths[i] / 1000f;		
	}

	/**
	 * Without an encoding this returns null, while encodeChars returns its input unchanged.
	 */
	public byte[] encode(String unicodeText, boolean b) {
		return encoding != null ? encoding.encode(unicodeText, b)  : null ;
	}

	public abstract float getReverseMap();

	public char[] encodeChars(char[] chars) {
		return encoding != null ? encoding.mapChars(chars) : chars;
	}

	public void setCMap(ToUnicodeCMap toUnicodeCMap) {
		cmap = toUnicodeCMap;		
	}

	public void setUseCustomMetrics(boolean b) {
		useCustomMetrics = b;		
	}
	
	public final TextRun getGlyphs(char[] chars, GraphicsState graphicState) {
		return layoutGlyphs(chars, (float) graphicState.charSpacing, (float) graphicState.wordSpacing);
	}

	public abstract float initRegistry();
	public abstract int getWritingMode();
	public abstract float getDescent();
	public abstract float getCapHeight();
	protected abstract float getXHeight();
	protected abstract float getStemWidth();
	protected abstract float getItalicAngle();

	public String getName() {
		return name;
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public ToUnicodeCMap getCMap() {
		return cmap;
	}

	/**
	 * Averages the table when there is one, otherwise falls back to defaultWidth, and returns 0
	 * when neither is set.
	 */
	public float getAverageWidth() {
		float sum = 0;
		if (widths != null) {
			for (int i = 0; i < widths.length; i++) {
				sum += widths[i];
			}
			return getReverseMap() * sum/widths.length;
		}
		
		if (defaultWidth != -1) {
			return defaultWidth * getReverseMap()/1000;
		}
		
		return sum;
		
	}
}
