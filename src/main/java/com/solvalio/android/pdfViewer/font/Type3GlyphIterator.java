/*
 * Walks a Type3Font run glyph by glyph; widths come from the glyph pictures through measureGlyph,
 * and the text comes from the font for the whole run.
 */
package com.solvalio.android.pdfViewer.font;

class Type3GlyphIterator implements GlyphIterator {
	private int index;
	private char[] chars;
	float scale;
	final Type3Font font;

	Type3GlyphIterator(Type3Font font, char[] chars) {
		this.font = font;
		scale = font.getMatrixScale();
		this.chars = chars;
		index = 0;
	}

	@Override
	public boolean hasNext() {
		return index < chars.length;
	}

	@Override
	public double getWidth() {
		// The matrix x scale turns glyph widths into text units per unit of size, so 500 with a
		// 0.001 matrix gives 0.5; no spacing is added.
		return font.measureGlyph(chars[index], font.getGlyphWidth(chars[index])) * scale;
	}

	@Override
	public boolean isSpace() {
		return (chars[index] == ' ');
	}

	@Override
	public void advance() {
		index++;
	}

	@Override
	public String getText() {
		return font.toText(chars);
	}
}
