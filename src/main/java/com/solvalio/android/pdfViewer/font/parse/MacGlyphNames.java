package com.solvalio.android.pdfViewer.font.parse;

import org.apache.fontbox.ttf.WGL4Names;

/**
 * The 258 glyph names of the standard Macintosh glyph order, which 'post' tables of format 1
 * and 2 index.
 */
public class MacGlyphNames {

	public static final String[] names = WGL4Names.getAllNames();
}
