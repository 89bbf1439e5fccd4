/*
 * Maps character codes to widths in glyph units and scales them by fontReverseSize / 1000 on
 * lookup, with unknown codes taking the default width. For example, a width of 600 at size 10
 * gives 6.
 */
package com.solvalio.android.pdfViewer.font;

import java.util.Hashtable;

public class WidthTable {
	private Hashtable <Integer, Integer> widthsByCode = new Hashtable<Integer, Integer>();
	
	private float defaultWidth;
	
	public WidthTable(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}
	
	public float getWidth(int code, float fontReverseSize) {
		Integer w = widthsByCode.get(new Integer(code));
		
		return w == null ?
				this.defaultWidth * fontReverseSize / 1000f :
					w.intValue() * fontReverseSize / 1000f;
	}
	
	public void putWidth(int code, int width) {
		widthsByCode.put(new Integer(code), new Integer(width));
	}
}
