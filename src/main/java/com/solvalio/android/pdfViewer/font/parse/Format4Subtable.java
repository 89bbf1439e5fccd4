/*
 * Maps character codes through a cmap format 4 subtable. Each segment covers a range of codes and
 * maps them either by a fixed delta or through a glyph index array. The constructor copies the
 * whole subtable and records where each parallel array begins. mapCode scans the segments for a
 * single code, while fillNames walks every code to pair glyph names with codes.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.util.Hashtable;
import java.util.Vector;

class Format4Subtable extends CmapSubtable {
    private byte[] table;

    private int startCodeOffset;
    private int endCodeOffset;
    private int idDeltaOffset;
    private int rangeOffsetOffset;
    private int segCount;
    private boolean forceHighBits = false;

    public Format4Subtable(int platformID, int encodingID, BufferReader stream, int tablesOffset, int entryOffset, int length) {
        super(platformID, encodingID);
        table = new byte[length];
        stream.readBytesAt(table, tablesOffset + entryOffset);
        int segCountX2 = FontProgram.readUInt16(table, 6);
        segCount = segCountX2 >> 1;
        // The 14-byte header is followed by the end codes, a 2-byte pad, then the start codes,
        // deltas and range offsets, each segCountX2 bytes long.
        endCodeOffset = 0x0e;
        startCodeOffset = endCodeOffset + 2 + segCountX2;
        idDeltaOffset = startCodeOffset + segCountX2;
        rangeOffsetOffset = idDeltaOffset + segCountX2;
        // A symbol subtable (encoding 0) whose first start code is 0xF000 or above gets 0xF000
        // ORed into every code, so 0x41 looks up 0xF041.
        if (encodingID == 0 && FontProgram.readUInt16(table, startCodeOffset) >= 0xF000)
            forceHighBits = true;
    }

    @Override
    public int mapCode(int code, boolean forceSymbolic) {
        int glyphIndex = 0;

        if (forceHighBits) {
            code |= 0xF000;
        }
        for (int i = 0; i < segCount; i++) {
            int sci = i * 2;
            if (FontProgram.readUInt16(table, startCodeOffset + sci) <= code && FontProgram.readUInt16(table, endCodeOffset + sci) >= code) {
                if (FontProgram.readUInt16(table, rangeOffsetOffset + sci) == 0) {
                    // Delta arithmetic wraps at 16 bits: code 0x41 with delta 0xFFE3 gives
                    // 0x10024, which masks to glyph 36.
                    glyphIndex = ((code + FontProgram.readUInt16(table, idDeltaOffset + sci)) & 0xffff);
                } else {
                    // A range offset counts bytes from its own entry. With that entry at byte 102,
                    // offset 6 and start code 0x20, code 0x22 reads the glyph at byte 2*2 + 6 +
                    // 102 = 112.
                    int index = (((code & 0xFFFF) - FontProgram.readUInt16(table, startCodeOffset + sci) & 0xffff) * 2) + (FontProgram
                            .readUInt16(table, rangeOffsetOffset + sci) + rangeOffsetOffset + sci & 0xffff);
                    glyphIndex = FontProgram.readUInt16(table, index);
                    if (glyphIndex != 0) {
                        glyphIndex = (char) (glyphIndex + FontProgram.readUInt16(table, sci + idDeltaOffset));
                    }
                }
                break;
            }
        }
        return glyphIndex;
    }

    @Override
    public void fillNames(Hashtable nameMap, Vector names) {
        int glyphIndex;
        // The last segment is skipped, since format 4 requires it to be the 0xFFFF end marker.
        for (int i = 0; i < segCount - 1; i++) {
            int sci = i * 2;
            int startCode = FontProgram.readUInt16(table, startCodeOffset + sci);
            int endCode = FontProgram.readUInt16(table, endCodeOffset + sci);
            for (int code = startCode; code <= endCode; code++) {
                if (FontProgram.readUInt16(table, rangeOffsetOffset + sci) == 0) {
                    glyphIndex = ((code + FontProgram.readUInt16(table, idDeltaOffset + sci)) & 0xffff);
                } else {
                    int index = (((code & 0xFFFF) - FontProgram.readUInt16(table, startCodeOffset + sci) & 0xffff) * 2) + (FontProgram
                            .readUInt16(table, rangeOffsetOffset + sci) + rangeOffsetOffset + sci & 0xffff);
                    glyphIndex = FontProgram.readUInt16(table, index);
                    if (glyphIndex != 0) {
                        glyphIndex = (glyphIndex + FontProgram.readUInt16(table, sci + idDeltaOffset)) & 0xffff;
                    }
                }
                if (glyphIndex < names.size() && names.get(glyphIndex) != null) {
                    nameMap.put(names.get(glyphIndex), new Character((char) code));
                }
            }
        }
    }
}
