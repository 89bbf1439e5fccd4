/*
 * Steps through a run of characters of a Type1Font one glyph at a time. The constructor decodes
 * the input through the owner and then encodes the result. getWidth and isSpace read the glyph at
 * index, which only advance moves forward.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdfViewer.font.parse.GlyphPath;

class Type1GlyphIterator implements GlyphIterator {
	final Type1Font owner;
	private char [] mappedChars;
	private char [] chars;
	private int index;

	Type1GlyphIterator(Type1Font owner, char[] chars) {
		this.owner = owner;
		

		
		this.chars = owner.decodeChars(chars);
		this.mappedChars = owner.encodeChars(this.chars);
		this.index = 0;
	}
	
	@Override
	public boolean hasNext() {
		return index < mappedChars.length;
	}
	
	@Override
	public double getWidth() {
		double w = 0d;

		
		try {
			char ch = mappedChars[index];

			GlyphPath glyph = owner.fontProgram.getGlyph(ch, owner.symbolic, owner.isCustomWidth());
			
			// The glyph value over units per em is scaled by the reverse map, the scale that
			// adjustWidth works in, and then divided back; any exception leaves the width at 0.
			float p = glyph.getValue() * owner.getReverseMap() / owner.fontProgram.getUnitsPerEm();
			p = owner.adjustWidth(chars[index], p);

			w = p / owner.getReverseMap();
			
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		return w;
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
		return owner.getCMap() == null ? new String(mappedChars) : owner.getCMap().decode(chars);
	}
}
