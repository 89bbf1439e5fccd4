/*
 * Maps character codes through a cmap format 6 subtable: a contiguous run of entryCount glyph
 * indices that begins at firstCode and is stored from byte 10.
 */
package com.solvalio.android.pdfViewer.font.parse;

import com.solvalio.android.pdfViewer.font.encoding.StandardEncoding;
import java.util.Hashtable;
import java.util.Vector;

class Format6Subtable extends CmapSubtable {
    private byte[] table;

    private int firstCode;
    private int entryCount;
    private boolean useHighByte = false;
    private int highByteMask = 0;

    public Format6Subtable(int platformID, int encodingID, BufferReader stream, int tablesOffset, int entryOffset, int length) {
        super(platformID, encodingID);

        table = new byte[length];
        stream.readBytesAt(table, tablesOffset + entryOffset);
        firstCode = FontProgram.readUInt16(table, 6);
        entryCount = FontProgram.readUInt16(table, 8);

        // When the run starts at 0xF000 or above, the high byte of firstCode is ORed into each
        // code, so with firstCode 0xF020, code 0x41 becomes 0xF041.
        if (firstCode >= 0xF000) {
            useHighByte = true;
            highByteMask = firstCode & 0xff00;
        }
    }

    @Override
    public int mapCode(int code, boolean forceSymbolic) {
        int glyphIndex;

        if (getPlatformId() == 1 && getEncodingId() == 0 && !forceSymbolic) {
            int temp = StandardEncoding.getInstance().lookup((char) code);
            if (temp != -1) {
                code = temp;
            }
        }

        if (useHighByte) {
            code |= highByteMask;
        }

        // Codes outside the run map to glyph 0. With firstCode 0x20, code 0x41 is read at byte
        // (0x21 << 1) + 10 = 76.
        if (code >= firstCode && code < firstCode + entryCount) {
            glyphIndex = FontProgram.readUInt16(table, ((code - firstCode) << 1) + 10);
        } else {
            glyphIndex = 0;
        }

        return glyphIndex;
    }

    @Override
    public void fillNames(Hashtable nameMap, Vector names) {
        // When several codes share one glyph name, the last code wins.
        for (int code = firstCode; code < firstCode + entryCount; code++) {
            int g = FontProgram.readUInt16(table, ((code - firstCode) << 1) + 10) & 0xffff;

            if (g < names.size()) {
                nameMap.put(names.get(g), new Character((char) code));
            }
        }
    }
}
