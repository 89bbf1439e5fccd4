/*
 * A simple font whose incoming codes may pass through an encoding CMap (decodeChars) before
 * measuring or drawing. encodeChars chooses output characters from, in priority order, a char
 * buffer, a ToUnicode map, a fixed shift, or the superclass. FontConfigurable setters install
 * these parts after construction, and withSize copies them because the constructor takes none of
 * them. Widths come from a WidthTable when one is set, otherwise from defaultWidth.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;

import java.io.InputStream;

public class Type1Font extends SimpleFont implements FontConfigurable
{
	private StringBuffer charMap;
	protected CMapParser encodingCMap;
	private ToUnicodeCMap toUnicode;
	
	private boolean shiftChars = false;
	
	private WidthTable widthTable;
	
	int glyphScale = 1000;
	int verticalOriginY = 880;
	int verticalDisplacement = -1000;
	
	public Type1Font(com.solvalio.android.pdfViewer.font.parse.FontProgram fontProgram, float fontSize, String baseName, FontDescriptor fd, com.solvalio.android.pdfViewer.font.encoding.Encoding encoding) {
		super(fontProgram, fontSize, baseName, encoding, fd);
		// Every instance is marked symbolic, whatever the descriptor says.
		symbolic = true;
	}
	
	private char [] mapCharCodes(char [] chars) {
		char [] newChars = new char[chars.length];
		
		
		for (int cc = 0; cc < chars.length; ++cc) {
			// Each code is used as an index into charMap, so a code at or past the buffer's length
			// throws StringIndexOutOfBoundsException.
			newChars[cc] = charMap.charAt(chars[cc]);
		}
		
		return newChars;
	}

	@Override
	public double getCode(char c) {
		return super.getCode(c);
	}
		
	@Override
	public double measureWidth(char [] s, GraphicsState gs) {
		// The code is decoded first so that the superclass measures CMap output rather than raw
		// codes.
		s = decodeChars(s);
		return super.measureWidth(s, gs);
	}

	@Override
	public double measureText(char [] s, Transform tfm) {
		s = decodeChars(s);
		return super.measureText(s, tfm);
	}
	
	
	/**
	 * With a table, the index is the code minus firstChar, so with firstChar 32, 'A' (65) reads
	 * entry 33. Without a table, a defaultWidth of -1 keeps the incoming width. Otherwise a
	 * defaultWidth of 500 with a reverse map of 12 gives 6.
	 */
	protected float adjustWidth(char c, float width) {
		if (widthTable == null) {
			
			if (defaultWidth != -1) {
				width = defaultWidth * getReverseMap()  / 1000f;
			}
		} else {
			width = widthTable.getWidth(c - firstChar, getReverseMap());
		}

		return width;
	}
	
	@Override
	public float drawText(char [] s, Canvas out, GraphicsState gs, Matrix initialTm) {
		s = decodeChars(s);

		// Save and restore keep the vertical-mode translation from affecting later drawing on the
		// canvas.
		int saveToken = out.save();
		// In writing mode 1, the glyph is shifted by half of verticalOriginY (880 / 2 = 440 by
		// default) and by verticalDisplacement. Both are scaled by getReverseMap() over the
		// program's units per em.
		if (encodingCMap != null && encodingCMap.getWritingMode() == 1) {
			out.translate(-(verticalOriginY / 2) * getReverseMap() / fontProgram.getUnitsPerEm(), 
					(verticalDisplacement *getReverseMap() / fontProgram.getUnitsPerEm()));
		}
		
		float width = super.drawText(s, out, gs, initialTm);
		out.restoreToCount(saveToken);
		
		return width;
	}
	
	@Override
	public Font withSize(float size) {
		// The descriptor is passed as null, and the copied fields are shared references, so the
		// new font shares the same charMap, tables and CMaps as this one.
		Type1Font newFont = new Type1Font(fontProgram, size, getName(), null, getEncoding());
		newFont.charMap = this.charMap;
		newFont.widthTable = this.widthTable;
		newFont.encodingCMap = this.encodingCMap;
		newFont.toUnicode = this.toUnicode;
		newFont.shiftChars = this.shiftChars;
		newFont.glyphScale = this.glyphScale;
		newFont.verticalOriginY = this.verticalOriginY;
		newFont.verticalDisplacement = this.verticalDisplacement;
		newFont.descent = this.descent;
		newFont.ascent = this.ascent;
		newFont.cmap = this.cmap;
		newFont.firstChar = this.firstChar;
		newFont.lastChar = this.lastChar;
		newFont.widths = this.widths;
		newFont.defaultWidth = this.defaultWidth;
		
		return newFont;
	}
	
	@Override
	protected GlyphIterator mapChars(char[] string) {
		return new Type1GlyphIterator(this, string);
	}

	@Override
	public void setMetrics(int ascent, int descent) {
		// The ascent and descent become the vertical-mode origin and displacement, not the ascent
		// and descent fields.
		verticalOriginY = ascent;
		verticalDisplacement = descent;
	}
	
	@Override
	public void setWidths(int firstLetter, int lastLetter, WidthTable widths) {
		this.firstChar = firstLetter;
		this.lastChar = lastLetter;
		
		// Once set, the table takes precedence over defaultWidth in adjustWidth.
		this.widthTable = widths;
	}

	@Override
	public void setUnicodeMap(ToUnicodeCMap cmap) {
		this.toUnicode = cmap;
	}

	@Override
	public void setCMap(InputStream stream) {
		encodingCMap = new CMapParser(stream);
	}
	
	@Override
	public void forName(String cmapName) {
		encodingCMap = CMapCache.loadEncoding(cmapName);
	}
	
	@Override
	public void setCharBuffer(StringBuffer charMap) {
		this.charMap = charMap;
	}
	
	public void setShifted(boolean shiftChars) {
		this.shiftChars = shiftChars;
		
	}
	
	@Override
	public boolean usesFallback() {
		return charMap != null;
	}
	
	@Override
	public char[] encodeChars(char[] chars) {
		char [] decoded = null;
		if (charMap != null) {
			decoded = mapCharCodes(chars);
		} else {
			if (toUnicode != null) {
				decoded = toUnicode.decode(chars).toCharArray();
			} else {
				if (shiftChars) {
					decoded = new char [chars.length];
					// The shift adds 0x1d to each code, so 0x24 becomes 0x41.
					for (int cc = 0; cc < chars.length; ++cc) decoded[cc] = (char)(chars[cc] + 0x1d);
				} else {
					decoded = super.encodeChars(chars);
				}
			}
		}
		
		

		return decoded;
	}
	
	protected char[] decodeChars(char [] chars) {
		if (encodingCMap != null) {
			StringBuffer charString = new StringBuffer();
			int cc = 0;
			while (cc < chars.length) {
				// appendDecoded must return at least 1 each time, or this loop never ends.
				cc += encodingCMap.appendDecoded(charString, chars, cc);
			}
			
			chars = charString.toString().toCharArray();
		}
		
		return chars;
	}
		
	@Override
	public int getWritingMode() {
		// Without an encoding CMap the font always reports horizontal mode 0.
		return encodingCMap != null ? encodingCMap.getWritingMode() : 0;
	}
}
