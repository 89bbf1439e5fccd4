/*
 * Walks a run of character codes one glyph at a time for a SimpleFont. The codes are encoded to
 * glyphs once in the constructor; callers loop on hasNext, read the current width and space flag,
 * then call advance. chars and glyphs share the same index.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdfViewer.font.parse.GlyphPath;

class GlyphCursor implements GlyphIterator {

    final SimpleFont owner;

    private char[] chars;

    private char[] glyphs;

    private int index;

    GlyphCursor(SimpleFont owner, char[] chars) {
        this.owner = owner;
        this.chars = chars;
        this.glyphs = owner.encodeChars(this.chars);
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return index < glyphs.length;
    }

    @Override
    public double getWidth() {
        double width = 0;
        try {
            final GlyphPath gp = owner.fontProgram.getGlyph(glyphs[index], owner.symbolic, owner.isCustomWidth());
            // Converts the glyph advance to a fraction of the font size: advance 500 at 1000 units
            // per em and size 12 gives 6, or 0.5 if adjustWidth leaves it unchanged. Any exception
            // yields 0.
            width = (float) owner.adjustWidth(chars[index], gp.getValue() * owner.fontSize / owner.fontProgram.getUnitsPerEm()) / owner.fontSize;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return width;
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
        return owner.getCMap() == null ? new String(glyphs) : owner.getCMap().decode(chars);
    }
}
