/*
 * Maps character codes through a cmap format 0 subtable, a flat array of 256 one-byte glyph
 * indices that starts 6 bytes into the subtable.
 */
package com.solvalio.android.pdfViewer.font.parse;

import com.solvalio.android.pdfViewer.font.encoding.StandardEncoding;
import java.util.Hashtable;
import java.util.Vector;

class ByteEncodingSubtable extends CmapSubtable {
    private byte[] codes;

    public ByteEncodingSubtable(int platformID, int encodingID, BufferReader stream, int tablesOffset, int entryOffset) {
        super(platformID, encodingID);

        codes = new byte[256];
        stream.readBytesAt(codes, tablesOffset + entryOffset + 6);
    }

    @Override
    public int mapCode(int code, boolean forceSymbolic) {
        // For Macintosh Roman (platform 1, encoding 0) with no forced symbol mode, the code is
        // first translated through StandardEncoding when that finds a match. Codes of 256 and up
        // map to glyph 0.
        if (getPlatformId() == 1 && getEncodingId() == 0 && !forceSymbolic) {
            int temp = StandardEncoding.getInstance().lookup((char) code);
            if (temp != -1) {
                code = temp;
            }
        }
        return code < codes.length ? codes[code] & 0xff : 0;
    }

    @Override
    public void fillNames(Hashtable nameMap, Vector names) {
        for (int i = 0; i < names.size() && i < codes.length; i++) {
            nameMap.put(names.get(i), new Character((char) (codes[i] & 0xff)));
        }
    }
}
