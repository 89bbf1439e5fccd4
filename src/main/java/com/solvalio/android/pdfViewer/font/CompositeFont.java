/*
 * Wraps an array of fonts behind the Font interface and forwards measuring, drawing, glyph
 * mapping, encoding and metric queries to the first element of that array. withSize rescales every
 * element, not just the first, and wraps the results in a new instance. encode alone checks for an
 * empty array and falls back to the superclass; the other methods need at least one font.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;

public class CompositeFont extends Font {

	/**
	 * Only index 0 is read by the forwarding methods; the other entries matter only to withSize,
	 * which rescales them.
	 */
	private Font[] fonts;

	public CompositeFont(String name, float size, Font[] f) {
		// The superclass gets a null encoding; getEncoding below reads the first font's instead.
		super(name, null);
		this.fonts = f;
	}

	@Override
	public double getCode(char c) {
		return fonts[0].getCode(c);
	}

	@Override
	public double measureWidth(char[] text, GraphicsState gs) {
		return fonts[0].measureWidth(text, gs);
	}

	@Override
	public double measureText(char[] txt, Transform xfrm) {
		return fonts[0].measureText(txt, xfrm);
	}

	@Override
	public float drawText(char[] txt, Canvas odg, GraphicsState gs, Matrix matrix) {
		return fonts[0].drawText(txt, odg, gs, matrix);
	}

	@Override
	public Font withSize(float newSize) {
		Font[] scaled = new Font[fonts.length];
		for (int i = 0; i < fonts.length; i++)
			scaled[i] = fonts[i].withSize(newSize);
		// Each component is rescaled on its own, so the new composite keeps the same number of
		// fonts in the same order.
		return new CompositeFont(getName(), newSize, scaled);
	}

	@Override
	protected GlyphIterator mapChars(char[] txt) {
		return fonts[0].mapChars(txt);
	}

	@Override
	public byte[] encode(String text, boolean embedCidToGid) {
		return fonts.length > 0 ? fonts[0].encode(text, embedCidToGid) : super.encode(text, embedCidToGid);
	}

	@Override
	public float getReverseMap() {
		return fonts[0].getReverseMap();
	}

	@Override
	public void setCMap(ToUnicodeCMap toUnicode) {
		fonts[0].setCMap(toUnicode);
	}

	@Override
	public float initRegistry() {
		return fonts[0].initRegistry();
	}

	@Override
	public int getWritingMode() {
		return fonts[0].getWritingMode();
	}

	@Override
	public float getDescent() {
		return fonts[0].getDescent();
	}

	@Override
	public float getCapHeight() {
		return fonts[0].getCapHeight();
	}

	@Override
	protected float getXHeight() {
		return fonts[0].getXHeight();
	}

	@Override
	protected float getStemWidth() {
		return fonts[0].getStemWidth();
	}

	@Override
	protected float getItalicAngle() {
		return fonts[0].getItalicAngle();
	}

	@Override
	public Encoding getEncoding() {
		return fonts[0].getEncoding();
	}

}
