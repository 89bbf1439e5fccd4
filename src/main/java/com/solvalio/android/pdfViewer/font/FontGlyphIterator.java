/*
 * Steps through a TypefaceFont run glyph by glyph, like CidGlyphIterator but without CMap
 * decoding: the raw chars drive width adjustment and space tests, while the encoded glyphs are
 * measured.
 */
package com.solvalio.android.pdfViewer.font;

class FontGlyphIterator implements GlyphIterator {
	private int index;
	private double scale;
	private char[] chars;
	private char[] glyphs;
	final TypefaceFont font;

	FontGlyphIterator(TypefaceFont font, char[] chars) {
		this.font = font;
		index = 0;
		this.chars = chars;
		this.glyphs = font.encodeChars(this.chars);
		// Widths are divided by getReverseMap(), which gives them per unit of font size.
		scale = 1 / font.getReverseMap();
	}

	@Override
	public boolean hasNext() {
		return index < glyphs.length;
	}

	@Override
	public double getWidth() {
		return font.adjustWidth(chars[index], font.measureWidthRange(glyphs, index, 1)) * scale;
	}

	@Override
	public boolean isSpace() {
		return (chars[index] == ' ');
	}

	@Override
	public void advance() {
		++index;
	}

	@Override
	public String getText() {
		// The text covers the whole run, not the current glyph.
		return (font.getCMap() == null ? new String(glyphs) : font.getCMap().decode(chars));
	}
}
