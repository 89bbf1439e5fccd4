/*
 * Steps through one run of CidFont text glyph by glyph: chars holds the CMap-decoded codes used
 * for width lookup and space tests, and glyphs holds the encoded chars that the paint measures.
 */
package com.solvalio.android.pdfViewer.font;

class CidGlyphIterator implements GlyphIterator {
	private int index;
	private double scale;
	private char[] chars;
	private char[] glyphs;
	final CidFont font;

	CidGlyphIterator(CidFont font, char[] chars) {
		this.font = font;
		index = 0;
		this.chars = font.toCmapChars(chars);
		this.glyphs = font.encodeChars(this.chars);
		// Dividing by getReverseMap() gives widths per unit of font size, so a width of 6 at 12
		// becomes 0.5.
		scale = 1 / font.getReverseMap();
	}

	@Override
	public boolean hasNext() {
		return index < glyphs.length;
	}

	@Override
	public double getWidth() {
		return font.adjustWidth(chars[index], font.paint.measureText(glyphs, index, 1)) * scale;
	}

	@Override
	public boolean isSpace() {
		return chars[index] == ' ';
	}

	@Override
	public void advance() {
		++index;
	}

	@Override
	public String getText() {
		// Returns the text of the whole run, not just the current glyph.
		return font.getCMap() == null ? new String(glyphs) : font.getCMap().decode(chars);
	}
}
