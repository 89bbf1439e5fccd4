/*
 * Measures and draws CID-font text with an Android Typeface. Input codes pass through toCmapChars
 * and then encodeChars, which decodes them with the ToUnicode cmap, and the paint measures or
 * draws the resulting characters. drawText places each glyph itself when spacing, explicit
 * positions or vertical mode apply; otherwise it draws the run in one call. encode goes the other
 * way, from Unicode through cmap and encodingCMap to two-byte codes.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;

import java.io.UnsupportedEncodingException;

public class TypefaceCidFont extends CidFont {
	public TypefaceCidFont(Typeface typeface, float fontSize, String baseName, com.solvalio.android.pdfViewer.font.encoding.Encoding encoding, FontDescriptor fd) {
		super(typeface, fontSize, baseName, encoding, fd);
	}
	
	
	@Override
	public double measureWidth(char [] s, GraphicsState gs) {
		s = encodeChars(toCmapChars(s));
		
		return paint.measureText(s, 0, s.length);
	}

	

	@Override
	public double measureText(char [] s, Transform tfm) {
		s = encodeChars(toCmapChars(s));
		
		return paint.measureText(s, 0, s.length);
	}
	
	@Override
	public float drawText(char [] s, Canvas out, GraphicsState gs, Matrix initialTm) {
		
		out.save();
		
		if (getWritingMode() == 1) {
			out.translate(-verticalOriginY * getReverseMap() / 2000f, verticalDisplacement * getReverseMap() / 1000f);
		}
		
	
		// Mirrors the y axis for the drawing calls below; restore undoes this together with the
		// vertical shift.
		out.scale(1f, -1f);
		
		char [] cmapChars = toCmapChars(s);
		
		char [] mappedChars = encodeChars(cmapChars);
		float x = 0f;
		
		// Per-glyph positions are needed when spacing, explicit positions or vertical mode apply.
		// Otherwise a single drawText and a single measure give the same advance.
		if (this.hasPositions() || gs.charSpacing != 0d || gs.wordSpacing != 0d || getWritingMode() == 1) {
			float [] pos = new float[mappedChars.length * 2];
			// Mode 0 advances along x, mode 1 along y
			int xmask = getWritingMode() == 0 ? 1 : 0;
			int ymask = getWritingMode() == 1 ? 1 : 0;
			
			// Each glyph sits at the running advance x. For example, adjusted widths 500 and 600
			// with charSpacing 10 give positions 0 and 510, and x ends at 1120, which is returned.
			for (int cc = 0; cc < mappedChars.length; ++cc) {
				pos[cc * 2] = x * xmask;
				pos[cc * 2 + 1] = x * ymask;

				x += adjustWidth(cmapChars[cc], paint.measureText(mappedChars, cc, 1));
				
				x += gs.charSpacing; 
				
				// Word spacing tests the caller's character in s, not the mapped one.
				if (s[cc] == ' ') {
					x += gs.wordSpacing; 
				}
				
			}
			
			if (gs.isFill()) {
				gs.getFillPaint().setTextSize(paint.getTextSize());
				gs.getFillPaint().setTypeface(typeface);

				out.drawPosText(mappedChars, 0, mappedChars.length, pos, gs.getFillPaint());
			}
		
			if (gs.isStroke()) {
				gs.getStrokePaint().setTextSize(paint.getTextSize());
				gs.getStrokePaint().setTypeface(typeface);

				out.drawPosText(mappedChars, 0, mappedChars.length, pos, gs.getStrokePaint());
			}
			
			gs.isClip();
			
		} else {
			if (gs.isFill()) {
				gs.getFillPaint().setTypeface(typeface);
				gs.getFillPaint().setTextSize(paint.getTextSize());
	
				out.drawText(mappedChars, 0, mappedChars.length, 0f, 0f, gs.getFillPaint());
			}
			
			if (gs.isStroke()) {
				gs.getStrokePaint().setTypeface(typeface);
				gs.getStrokePaint().setTextSize(paint.getTextSize());

				out.drawText(mappedChars, 0, mappedChars.length,0f, 0f,  gs.getStrokePaint());
			}
			
			gs.isClip();
			
			x = paint.measureText(mappedChars, 0, mappedChars.length);
		}
		
		
		out.restore();
		
		return x;
	}
	
	
	@Override
	public Font withSize(float size) {
		TypefaceCidFont newFont = new TypefaceCidFont(typeface, size, getName(), getEncoding(), null);
		// The copy shares these tables with this font by reference and gets no descriptor.
		newFont.charBuffer = this.charBuffer;
		newFont.widthTable = this.widthTable;
		newFont.encodingCMap = this.encodingCMap;
		newFont.unicodeMap =this.unicodeMap;
		newFont.noEncoding = this.noEncoding;
		newFont.unitsPerEm = this.unitsPerEm;
		newFont.verticalOriginY = this.verticalOriginY;
		newFont.verticalDisplacement = this.verticalDisplacement;
		newFont.cmap = this.cmap;
		newFont.firstChar = this.firstChar;
		newFont.lastChar = this.lastChar;
		newFont.widths = this.widths;
		newFont.defaultWidth = this.defaultWidth;
		
		return newFont;
	}
	
	@Override
	public byte[] encode(String s, boolean vertical) {
		byte [] buffer;
		char [] chars = new char[s.length()];
				
		for (int cc = 0; cc < s.length(); ++cc) {
			char ch = s.charAt(cc);
			
			// mapChar may give several candidate codes, and the first whose encodingCMap lookup is
			// not a space is kept. A null mapping, or a failed lookup reached before that, makes
			// the whole encode return null.
			char [] mappedChars = cmap.mapChar(ch, vertical);
			if (mappedChars == null) return null;
			
			char encodedChar = ' ';
			for (int mc = 0; mc < mappedChars.length; ++mc) { 
				Character lookedUp = encodingCMap.lookupChar(mappedChars[mc], vertical);
				if (lookedUp == null) return null;
				encodedChar = lookedUp;
				if (encodedChar != ' ') break;
			}
			
			chars[cc] = encodedChar;
		}
				
		String encoding2 = new String(chars);

		try {
			// Each encoded char becomes two big-endian bytes, so 0x0123 gives 0x01 0x23.
			buffer = encoding2.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			buffer = encoding2.getBytes();
		}
		
		return buffer;
	}

	@Override
	public void setCMap(ToUnicodeCMap cmap) {
		this.cmap = cmap;
	}


	@Override
	public char[] encodeChars(char[] chars) {
		return cmap.decode(chars).toCharArray();
	}
}
