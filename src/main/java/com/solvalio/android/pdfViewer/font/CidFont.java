/*
 * Measures and draws CID-keyed text with an Android Typeface. Incoming codes are first decoded
 * through encodingCMap by toCmapChars. encodeChars then turns them into glyph chars using
 * charBuffer, the ToUnicode map or the base encoding, in that order of preference. Widths come
 * from the CID width table indexed from firstChar, or else from defaultWidth, and vertical writing
 * mode shifts the drawing origin. The FontConfigurable setters fill this state, and withSize
 * copies it into a font of another size.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;

import java.io.InputStream;

/**
 * Typeface-backed font whose codes pass through the encoding CMap encodingCMap before they are measured
 * or drawn.
 */
public class CidFont extends TypefaceFont implements FontConfigurable {
	protected StringBuffer charBuffer;
	protected WidthTable widthTable;
	protected CMapParser encodingCMap;
	protected ToUnicodeCMap unicodeMap;
	protected boolean noEncoding = false;

	/**
	 * Within this class unitsPerEm is only copied by withSize; the two vertical values are
	 * glyph-space defaults that setMetrics replaces.
	 */
	int unitsPerEm = 1000;
	int verticalOriginY = 880;
	int verticalDisplacement = -1000;

	public CidFont(Typeface typeface, float size, String name, Encoding encoding, FontDescriptor descriptor) {
		super(typeface, size, name, encoding, descriptor);
	}

	/**
	 * Uses each code as an index into charBuffer, so a code at or past its length throws
	 * StringIndexOutOfBoundsException.
	 */
	private char[] mapCharCodes(char[] chars) {
		char[] c = new char[chars.length];

		for (int i = 0; i < chars.length; ++i)
			c[i] = charBuffer.charAt(chars[i]);

		return c;
	}

	/**
	 * Without a table, a defaultWidth of -1 keeps the measured width, while defaultWidth 500 at
	 * getReverseMap() 12 gives 6; with a table, the code is indexed from firstChar.
	 */
	@Override
	protected double adjustWidth(char code, double width) {
		if (widthTable == null) {
			if (defaultWidth != -1) {
				width = defaultWidth * getReverseMap() / 1000.0;
			}
		} else {
			width = widthTable.getWidth(code - firstChar, getReverseMap());
		}
		return width;
	}

	@Override
	public double measureWidth(char[] chars, GraphicsState gs) {
		chars = toCmapChars(chars);
		return super.measureWidth(chars, gs);
	}

	@Override
	public double measureText(char[] chars, Transform transform) {
		chars = toCmapChars(chars);
		return super.measureText(chars, transform);
	}

	@Override
	public float drawText(char[] chars, Canvas canvas, GraphicsState gs, Matrix pt) {
		// Callers must pass raw codes, because they are decoded through encodingCMap here.
		chars = toCmapChars(chars);
		// Vertical writing mode: shift the origin by the glyph metrics.
		if (encodingCMap != null && encodingCMap.getWritingMode() == 1) {
			// verticalOriginY / 2 is integer division; with the defaults and getReverseMap() 10
			// the shift is (-4.4, 10), and pt gets the same pre-translation so it stays in step
			// with the canvas.
			canvas.translate(-(verticalOriginY / 2) * getReverseMap() / 1000, -verticalDisplacement * getReverseMap() / 1000);
			if (pt != null) {
				pt.preTranslate(-(verticalOriginY / 2) * getReverseMap() / 1000, -verticalDisplacement * getReverseMap() / 1000);
			}
		}
		return super.drawText(chars, canvas, gs, pt);
	}

	/**
	 * The copy shares charBuffer, the width table and both CMaps with this font by reference; the
	 * descriptor is passed as null.
	 */
	@Override
	public Font withSize(float size) {
		CidFont f = new CidFont(typeface, size, getName(), getEncoding(), null);
		f.charBuffer = this.charBuffer;
		f.widthTable = this.widthTable;
		f.encodingCMap = this.encodingCMap;
		f.unicodeMap = this.unicodeMap;
		f.noEncoding = this.noEncoding;
		f.unitsPerEm = this.unitsPerEm;
		f.verticalOriginY = this.verticalOriginY;
		f.verticalDisplacement = this.verticalDisplacement;
		f.cmap = this.cmap;
		f.firstChar = this.firstChar;
		f.lastChar = this.lastChar;
		f.widths = this.widths;
		f.defaultWidth = this.defaultWidth;

		return f;
	}

	@Override
	protected GlyphIterator mapChars(char[] chars) {
		return new CidGlyphIterator(this, chars);
	}

	@Override
	public void setMetrics(int ascent, int descent) {
		verticalOriginY = ascent;
		verticalDisplacement = descent;
	}

	@Override
	public void setWidths(int firstChar, int lastChar, WidthTable widths) {
		this.firstChar = firstChar;
		this.lastChar = lastChar;

		this.widthTable = widths;
	}

	@Override
	public void setUnicodeMap(ToUnicodeCMap unicodeMap) {
		this.unicodeMap = unicodeMap;
	}

	/**
	 * This method and forName both write encodingCMap, so the later call wins.
	 */
	@Override
	public void setCMap(InputStream stream) {
		this.encodingCMap = new CMapParser(stream);
	}

	@Override
	public void forName(String name) {
		this.encodingCMap = CMapCache.loadEncoding(name);
	}

	@Override
	public void setCharBuffer(StringBuffer cb) {
		charBuffer = cb;
	}

	public void setNoEncoding(boolean val) {
		noEncoding = val;
	}

	@Override
	public void setCMap(ToUnicodeCMap toUnicodeCMap) {
		this.cmap = toUnicodeCMap;
		this.unicodeMap = toUnicodeCMap;
	}

	/**
	 * With noEncoding set and neither map present, chars come back unchanged.
	 */
	@Override
	public char[] encodeChars(char[] chars) {
		if (charBuffer != null) {
			chars = mapCharCodes(chars);
		} else if (unicodeMap != null) {
			String sc = unicodeMap.decode(chars);
			chars = sc.toCharArray();
		} else if (!noEncoding) {
			chars = super.encodeChars(chars);
		}

		return chars;
	}

	/**
	 * Without an encoding CMap the same array is returned; each pass advances pos by the width
	 * that appendDecoded reports.
	 */
	protected char[] toCmapChars(char[] chars) {
		if (encodingCMap != null) {
			StringBuffer unicode = new StringBuffer();
			int pos = 0;
			while (pos < chars.length) {
				pos += encodingCMap.appendDecoded(unicode, chars, pos);
			}
			chars = unicode.toString().toCharArray();
		}
		return chars;
	}

	@Override
	public int getWritingMode() {
		// 0, meaning horizontal, when no encoding CMap is set.
		return encodingCMap != null ? encodingCMap.getWritingMode() : 0;
	}

	@Override
	protected boolean hasPositions() {
		return widthTable != null;
	}
}
