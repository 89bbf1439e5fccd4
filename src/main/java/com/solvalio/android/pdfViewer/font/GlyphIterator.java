/*
 * Steps through a string's glyphs, exposing each glyph's width and text and whether it is a space.
 */
package com.solvalio.android.pdfViewer.font;

public interface GlyphIterator {
	boolean hasNext();

	public double getWidth();

	public boolean isSpace();

	public void advance();

	public String getText();

}
