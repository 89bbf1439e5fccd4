/*
 * Holds a table of variable-length byte strings as one data array plus per-entry offsets and
 * lengths. The table can be filled from a CFF INDEX, from an offset array at absolute stream
 * positions, or from Type 1 "dup" entries read by a tokenizer. openGlyph serves one entry as a
 * stream, after shifting the requested number by bias.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharStringIndex {

    private int[] offsets;
    private int[] lengths;
    private byte[] data;
    private int bias;
    private int count;

    public CharStringIndex(int offset, BufferReader stream, int fontSubtype) {
        int n;
        int offSize;
        int charstrScaled;

        // The INDEX layout is a two-byte big-endian count, one offSize byte, count + 1 offsets,
        // then the data. An empty index leaves every array null.
        stream.seek(offset);
        n = stream.readUnsignedByte();
        charstrScaled = n << 8;
        charstrScaled += stream.readUnsignedByte();

        if (charstrScaled == 0)
            return;

        offsets = new int[charstrScaled];
        lengths = new int[charstrScaled];

        offSize = stream.readUnsignedByte();
        offSize = offSize & 0xff;

        for (int i = 0; i < charstrScaled; i++) {
            // INDEX offsets are 1-based, so subtracting 1 makes them indexes into data. Each
            // length is the gap to the next offset.
            offsets[i] = readOffset(offSize, stream) - 1;

            if (i > 0) {
                lengths[i - 1] = offsets[i] - offsets[i - 1];
            }
        }

        int lastOffset = readOffset(offSize, stream) - 1;

        lengths[charstrScaled - 1] = lastOffset - offsets[charstrScaled - 1];
        // The last offset minus 1 is the total data size, and the stream now sits at the first
        // data byte.
        data = new byte[lastOffset];
        stream.readBytes(data);

        if (fontSubtype == 1) {
            bias = 0;
        } else if (charstrScaled < 1240) {
            bias = 107;
        } else if (charstrScaled < 33900) {
            bias = 1131;
        } else {
            bias = 32768;
        }
    }

    public CharStringIndex(int offset, BufferReader stream, int offSize, int count, int method) {
        stream.seek(offset);

        this.count = count;
        offsets = new int[count];
        lengths = new int[count];

        // Here offsets are absolute stream positions, not 1-based. The data is read from
        // offsets[0], and the offsets are then rebased so that entry 0 starts at 0.
        for (int i = 0; i < count; i++) {
            offsets[i] = readOffset(offSize, stream);

            if (i > 0) {
                lengths[i - 1] = offsets[i] - offsets[i - 1];
            }
        }

        offset = readOffset(offSize, stream);

        lengths[count - 1] = offset - offsets[count - 1];
        data = new byte[offset - offsets[0]];
        stream.seek(offsets[0]);
        stream.readBytes(data);

        bias = 0;

        for (int i = 1; i < count; i++) {
            offsets[i] -= offsets[0];
        }
        offsets[0] = 0;

        // A positive method runs EexecInputStream.encrypt over each entry in place, restarting the
        // key for every entry.
        if (method > 0) {
            for (int i = 0; i < count; i++)
                EexecInputStream.encrypt(data, offsets[i], offsets[i] + lengths[i] - 1);
        }

    }

    public CharStringIndex(PdfTokenizer tok) throws FontException, UnexpectedTokenException, IOException {
        count = tok.getIntValue();
        int cc;
        int i, offset;
        int no;
        int l;
        byte[] temp = new byte[0x1000];
        int[] tmpOffsets = new int[count], tmpLengths = new int[count];
        ByteArrayOutputStream dout = new ByteArrayOutputStream();

        offset = 0;
        for (i = 0; i < count; i++) {

            // Each entry reads dup <index> <length> <token>, then one separator byte and length
            // raw bytes. Entries are stored by index, so they may arrive in any order, and an
            // index that never appears keeps offset 0 and length 0.
            tok.skipTo("dup");
            tok.nextToken();
            no = tok.getIntValue();
            tok.nextToken();
            l = tok.getIntValue();
            if (no < 0 || no >= count || l < 0)
                throw new FontException("Error:BadFont");
            if (l > temp.length)
                temp = new byte[l];
            tok.nextToken();
            tok.getSource().read(); // one white space

            // read may return fewer bytes than asked, so the loop runs until length bytes arrive.
            // End of input in the middle of an entry is treated as a bad font.
            for (int j = 0; j < l;) {
                cc = tok.getSource().read(temp, j, l - j);
                if (cc == -1)
                    throw new FontException("Error:BadFont");
                j += cc;
            }

            EexecInputStream.encrypt(temp, 0, l - 1);

            tmpOffsets[no] = offset;
            tmpLengths[no] = l;
            dout.write(temp, 0, l);
            offset += l;
        }
        offsets = tmpOffsets;
        lengths = tmpLengths;
        data = dout.toByteArray();

        bias = 0;
    }

    private int readOffset(int offSize, BufferReader offStm) {
        int offset;

        // Reads offSize bytes big-endian, and any size other than 1 to 3 is read as 4. For
        // example, size 2 with bytes 0x01 0x2C gives 300.
        if (offSize == 1) {
            offset = offStm.readUnsignedByte();
        } else if (offSize == 2) {
            offset = offStm.readUnsignedByte() << 8;
            offset += offStm.readUnsignedByte();
        } else if (offSize == 3) {
            offset = (offStm.readUnsignedByte() & 0xff) << 16;
            offset += (offStm.readUnsignedByte() & 0xff) << 8;
            offset += offStm.readUnsignedByte();
        } else {
            offset = (offStm.readUnsignedByte() & 0xff) << 24;
            offset += (offStm.readUnsignedByte() & 0xff) << 16;
            offset += (offStm.readUnsignedByte() & 0xff) << 8;
            offset += offStm.readUnsignedByte();
        }
        return offset;
    }

    public InputStream openGlyph(int glyph, int skipBytes) {
        // There is no range check: glyph + bias must fall inside the table, and skipBytes must not
        // exceed that entry's length.
        int index = glyph + bias;
        return new SubArrayInputStream(data, offsets[index] + skipBytes, lengths[index] - skipBytes);
    }

}
