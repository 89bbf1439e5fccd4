/*
 * Maps character codes to glyph indices from a post table instead of a cmap. Each glyph whose name
 * is a standard Macintosh name is looked up in GlyphNames, and the character found is keyed to
 * that glyph's index. It has no names to give, so fillNames adds nothing.
 */
package com.solvalio.android.pdfViewer.font.parse;

import com.solvalio.android.pdfViewer.font.encoding.GlyphNames;

import java.util.Hashtable;
import java.util.Vector;

class StandardEncodingSubtable extends CmapSubtable {
    Hashtable charToCode;

    public StandardEncodingSubtable(BufferReader stream, int postOffset) {
        super(-1, 1);
        charToCode = new Hashtable();

        byte stmp[] = new byte[4];

        stream.readBytesAt(stmp, postOffset);
        stream.seek(stream.getPosition() + 28); // skip the rest

        // Only a version 2.0 post table fills the map. The 32-byte header is skipped to reach
        // numGlyphs.
        if (stmp[1] == 1 && stmp[2] == 0) { // Macintosh standard post table
            return;
        } else if (stmp[1] == 2 && stmp[2] == 0) {
            int numGlyphs = 0xffff & stream.readShort();
            byte[] glyphNameIndex = new byte[numGlyphs * 2];
            stream.readBytes(glyphNameIndex);
            int index;
            for (int i = 0; i < numGlyphs; i++) {
                index = FontProgram.readUInt16(glyphNameIndex, i * 2);

                // Keyed by the glyph name's character, as mapCode looks it up.
                Integer ch = index <= 0x0101 ? GlyphNames.codeForName(MacGlyphNames.names[index]) : null;
                // Glyphs with custom names, or with names GlyphNames does not know, are left out.
                // When two glyphs give the same character, the later index wins.
                if (ch != null) {
                    charToCode.put(new Character((char) ch.intValue()), new Integer(i));
                }
            }
        } else if (stmp[1] == 2 && stmp[2] == 0x50) {
        } else if (stmp[1] == 3) {
        }

    }

    @Override
    public int mapCode(int code, boolean forceSymbolic) {
        Integer result = (Integer) charToCode.get(new Character((char) code));
        return result != null ? result.intValue() : 0;
    }

    @Override
    public void fillNames(Hashtable nameMap, Vector names) {
    }
}
