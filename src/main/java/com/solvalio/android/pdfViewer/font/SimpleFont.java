/*
 * Measures and renders text with one parsed font program. measureWidth, measureText and drawText
 * share a per-glyph pipeline: characters pass through encodeChars to glyph codes, each glyph's
 * advance value is scaled from font units to the current size, then adjusted and spaced. The three
 * differ only in where spacing and scale come from, and drawText also paints or clips the glyph
 * paths on the canvas. getCode does the same for a single character through the encoding. Ascent
 * and descent are kept as fractions of the em, computed once at construction and multiplied by
 * fontSize on demand.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.parse.FontProgram;
import com.solvalio.android.pdfViewer.font.parse.GlyphPath;

public class SimpleFont extends Font {
	/**
	 * When true, getCode and encodeChars map characters through the encoding even for a
	 * non-horizontal program; it is also passed to every getGlyph call.
	 */
	protected boolean symbolic = false;

	/**
	 * Descent and ascent are stored as fractions of the em, not in glyph units; getDescent and
	 * getCapHeight multiply them by fontSize.
	 */
	protected float descent;
	protected float ascent;
	float fontSize;

	protected FontProgram fontProgram;

	/**
	 * Starts from the program's orientation; false makes encodeChars pass text through unmapped
	 * and makes isCustomWidth true.
	 */
	private boolean horizontal = true;

	/**
	 * Sets only the program, size, name and encoding; withSize uses it and copies the derived
	 * metrics itself.
	 */
	private SimpleFont(FontProgram fontProgram, float fontSize, String name, Encoding enc) {
		super(name, enc);
		this.fontProgram = fontProgram;
		this.fontSize = fontSize;
	}

	public SimpleFont(FontProgram fontProgram, float fontSize, String name, Encoding enc, FontDescriptor fontDescriptor) {
		this(fontProgram, fontSize, name, enc);

		// Bounding-box edges are divided by units per em, e.g. a bottom of -250 over 1000 units
		// gives a descent fraction of -0.25.
		descent = fontProgram.getBBox().bottom / (float) fontProgram.getUnitsPerEm();
		ascent = -fontProgram.getBBox().top / (float) fontProgram.getUnitsPerEm();

		horizontal = fontProgram.isHorizontal();

		// Fall back to the font descriptor where the bounding box gives no value.
		if (fontDescriptor != null) {
			// With a descriptor descent of -250 and 1000 units per em this stores 0.25.
			if (descent == 0)
				descent = -fontDescriptor.getDescent() / (float) fontProgram.getUnitsPerEm();
			if (ascent == 0)
				ascent = fontDescriptor.getAscent() / (float) fontProgram.getUnitsPerEm();

			// A symbolic descriptor paired with a program reporting standard widths turns
			// horizontal off, which switches encodeChars to raw codes and glyph lookup to custom
			// widths.
			if (fontProgram.hasStandardWidths() && fontDescriptor.isSymbolic())
				horizontal = false;
		}
	}

	@Override
	public double getCode(char c) {
		// Width of one character at fontSize: a glyph value of 500 with 1000 units per em at size
		// 12 gives 500 * 0.012 = 6 before adjustWidth.
		double len = -1;
		float fS = fontSize;
		int unitsPerEm = fontProgram.getUnitsPerEm();

		try {
			float scale = fS / unitsPerEm;
			// Maps through the encoding only when one exists and the font is symbolic or the
			// program is horizontal; otherwise the char itself is the glyph code.
			char iReal = (symbolic || fontProgram.isHorizontal()) && encoding != null ? encoding.getChar(c) : c;
			GlyphPath glyph = fontProgram.getGlyph(iReal, symbolic, isCustomWidth());
			float wid = (float) glyph.getValue();
			len = wid * scale;
			len = adjustWidth(c, len);
		} catch (Throwable x) {
			x.printStackTrace();
			// Any failure falls back to defaultWidth in thousandths of the size (600 at size 12
			// gives 7.2), or to half the size when defaultWidth is -1.
			len = defaultWidth != -1 ? defaultWidth * getReverseMap() / 1000f : fontSize / 2;
		}

		return len;
	}

	@Override
	public double measureWidth(char[] txt, GraphicsState gs) {
		// glyphs[i] is paired with txt[i] below, so encodeChars has to keep one code per input
		// character.
		char[] glyphs = encodeChars(txt);

		float fS = fontSize;
		int unitsPerEm = fontProgram.getUnitsPerEm();

		double totalWidth = 0;
		double scale = fS / unitsPerEm;
		for (int i = 0; i < glyphs.length; i++) {
			try {
				GlyphPath glyph = fontProgram.getGlyph(glyphs[i], symbolic, isCustomWidth());
				double wid = glyph.getValue();
				double len = wid * scale;
				len = adjustWidth(txt[i], len) + gs.charSpacing; // Adjust spacing between letters

				if (txt[i] == 0x20)
					len += gs.wordSpacing; // Adjust spacing between words

				// textScale multiplies the glyph width and both spacings together; a glyph whose
				// lookup throws adds nothing to the total.
				totalWidth += len * gs.textScale;
			} catch (Throwable x) {
				x.printStackTrace();
			}
		}

		return totalWidth;
	}

	@Override
	public double measureText(char[] txt, Transform xfrm) {
		char[] glyphs = encodeChars(txt);

		float fS = fontSize;
		int unitsPerEm = fontProgram.getUnitsPerEm();

		float totalWidth = 0;
		float scale = fS / unitsPerEm;
		for (int i = 0; i < glyphs.length; i++) {
			try {
				GlyphPath glyph = fontProgram.getGlyph(glyphs[i], symbolic, isCustomWidth());
				float wid = (float) glyph.getValue();
				double len = wid * scale;
				len = adjustWidth(txt[i], len);

				// Here the transform's X translation serves as letter spacing, its Y translation
				// as word spacing, and getScale takes the place of textScale.
				len += xfrm.getTranslateX(); // Adjust spacing between letters
				if (txt[i] == 0x20)
					len += xfrm.getTranslateY(); // Adjust spacing between words

				totalWidth += len * xfrm.getScale();

			} catch (Throwable x) {
				x.printStackTrace();
			}
		}

		return totalWidth;
	}

	@Override
	public float drawText(char[] txt, Canvas can, GraphicsState gs, Matrix matrix) {
		float totalWidth = 0;
		// The canvas transforms applied below are undone by restore at the end, but matrix, when
		// given, keeps them after the call returns.
		can.save();

		char[] glyphs = encodeChars(txt);

		float fS = fontSize;
		int unitsPerEm = fontProgram.getUnitsPerEm();
		float scale = fS / unitsPerEm;

		float[] values = null;

		// With a font matrix the canvas maps glyph units through fontSize and that matrix, and
		// scale becomes fontSize times the matrix's X scale entry, e.g. 12 * 0.001 = 0.012.
		if (fontProgram.getFontMatrix() != null) {
			can.scale(fontSize, fontSize);
			can.concat(fontProgram.getFontMatrix());

			if (matrix != null) {
				matrix.preScale(fontSize, fontSize);
				matrix.preConcat(fontProgram.getFontMatrix());
			}

			values = new float[9];
			fontProgram.getFontMatrix().getValues(values);

			scale = fontSize * values[0];
		} else {
			// Without a font matrix, glyph units are scaled straight by fontSize / unitsPerEm.
			can.scale(scale, scale);
			if (matrix != null)
				matrix.preScale(scale, scale);
		}

		for (int i = 0; i < glyphs.length; i++) {
			try {
				GlyphPath glyph = fontProgram.getGlyph(glyphs[i], symbolic, isCustomWidth());
				Path gl = glyph.getPath();
				if (gs.isFill())
					can.drawPath(gl, gs.getFillPaint());

				if (gs.isStroke())
					can.drawPath(gl, gs.getStrokePaint());

				// Clipping also appends the outline to the graphics state, mapped by matrix, so
				// later clipping uses the text shape.
				if (gs.isClip())
					gs.appendPath(glyph.getPath(), matrix);

				double len = glyph.getValue() * scale;
				len = adjustWidth(txt[i], len);
				len += gs.charSpacing; // Adjust spacing between letters

				if (txt[i] == 0x20)
					len += gs.wordSpacing; // Adjust spacing between words

				totalWidth += len;
				// len is in text units, so dividing by scale turns it back into glyph units for
				// the scaled canvas: 6.5 at scale 0.012 moves about 541.7 units.
				double shiftVal = len / scale;
				// This class's getWritingMode returns 0, so the horizontal advance runs unless a
				// subclass overrides it; the other branch advances along negative Y.
				if (getWritingMode() == 0) {
					can.translate((float) shiftVal, 0);
					if (matrix != null)
						matrix.preTranslate((float) shiftVal, 0);
				} else {
					can.translate(0, (float) -shiftVal);
					if (matrix != null)
						matrix.preTranslate(0, (float) -shiftVal);
				}
			} catch (Throwable x) {
				x.printStackTrace();
			}
		}

		can.restore();
		return totalWidth;
	}

	@Override
	public Font withSize(float newSize) {
		// Goes through the private constructor so no descriptor is needed; the derived metrics and
		// inherited mapping fields are copied, with widths shared by reference.
		SimpleFont scaled = new SimpleFont(fontProgram, newSize, getName(), getEncoding());
		scaled.descent = descent;
		scaled.ascent = ascent;
		scaled.horizontal = horizontal;
		scaled.cmap = cmap;
		scaled.firstChar = firstChar;
		scaled.lastChar = lastChar;
		scaled.widths = widths;
		scaled.defaultWidth = defaultWidth;
		return scaled;
	}

	@Override
	protected GlyphIterator mapChars(char[] txt) {
		return new GlyphCursor(this, txt);
	}

	public boolean usesFallback() {
		return false;
	}

	@Override
	public float getReverseMap() {
		return fontSize;
	}

	@Override
	public char[] encodeChars(char[] txt) {
		if (symbolic || horizontal)
			return super.encodeChars(txt);

		return txt;
	}

	@Override
	public float initRegistry() {
		// Bounding-box height scaled to the current size, e.g. 1200 units at size 10 with 1000
		// units per em gives 12.
		return fontProgram.getBBox().height() * fontSize / fontProgram.getUnitsPerEm();
	}

	@Override
	public int getWritingMode() {
		return 0;
	}

	@Override
	public float getDescent() {
		return descent * fontSize;
	}

	@Override
	public float getCapHeight() {
		return ascent * fontSize;
	}

	public FontProgram getFontProgram() {
		return fontProgram;
	}

	@Override
	protected float getXHeight() {
		// Space advance as a fraction of the size: 6 at size 12 gives 0.5.
		return (float) (getCode(' ') / fontSize);
	}

	@Override
	protected float getStemWidth() {
		// Dividing fontSize back out leaves the stored descent fraction.
		return getDescent() / fontSize;
	}

	@Override
	protected float getItalicAngle() {
		// Likewise returns the stored ascent fraction.
		return getCapHeight() / fontSize;
	}

	protected boolean isCustomWidth() {
		// True when horizontal is off or usesFallback holds, which in this class it never does.
		return !horizontal || usesFallback();
	}
}
