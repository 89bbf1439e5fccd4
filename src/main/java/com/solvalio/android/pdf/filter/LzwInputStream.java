/*
 * Decodes LZW data read incrementally from a source stream, using BufferedDecodeStream's chunk
 * interface. createStream builds the decoder and wraps it in PredictorInputStream whenever
 * parameters are given. Each decodeChunk call either hands out bytes still left in outBuffer from
 * the previous string or calls decodeNext for a new one, and decodeNext takes codes from readCode,
 * which reads the source byte by byte. The string table, code width and last string in outBuffer
 * carry over between calls, so outBuffer must be drained before the next decodeNext overwrites it.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;

import java.io.IOException;
import java.io.InputStream;

public class LzwInputStream extends BufferedDecodeStream {
    private int bitBuffer;
    private int bitsBuffered;
    private int codeWidth;
    private LzwStreamEntry[] table = new LzwStreamEntry[4097];
    private int nextCode;
    private int prevCode;
    private byte[] outBuffer = new byte[4097];
    private int outLength;
    private boolean clearPending;
    private int firstByte;
    private int earlyChange;
    /**
     * readOffset and pendingBytes track the part of outBuffer not yet handed out when a chunk was
     * smaller than the decoded string.
     */
    private int readOffset = -1;
    private int pendingBytes = 0;

    private LzwInputStream(InputStream source, PdfDictionary filterParams) {
        super(source);
        for (int i = 0; i < table.length; i++) {
            table[i] = new LzwStreamEntry();
        }
        // EarlyChange defaults to 1, which moves each code-width increase one entry earlier.
        earlyChange = 1;
        if (filterParams != null && filterParams.get("EarlyChange") != null) {
            earlyChange = PdfValueUtils.toInt(filterParams.get("EarlyChange"));
        }
        bitsBuffered = 0;
        // Begins in the post-clear state, so the first code adds no table entry.
        resetTable();
    }

    public static InputStream createStream(InputStream source, PdfDictionary filterParams) {

        LzwInputStream st = new LzwInputStream(source, filterParams);
        if (filterParams != null) {
            // Decode parameters present: run the output through a predictor stream.
            return new PredictorInputStream(st, filterParams);
        } else {
            return st;
        }
    }

    /**
     * Same steps as the in-memory decoder: returns false on end of source or code 257, resets on
     * 256, and signals malformed data with IOException.
     */
    private boolean decodeNext() throws IOException {
        int code;

        while (true) {
            code = readCode();
            if (code == -1 || code == 257) {
                return false;
            } else if (code != 256) {
                break;
            }
            resetTable();
        }

        if (nextCode >= 4097) {
            throw new IOException("Bad LZW stream - expected clear-table code");
        }

        // Previous string length plus one; read before outLength changes.
        int newLength = outLength + 1;

        if (code < 256) {
            outBuffer[0] = (byte) code;
            outLength = 1;
        } else {
            if (code < nextCode) {
                int i = code;
                outLength = table[i].length;

                int j = outLength;
                while (--j > 0) {
                    outBuffer[j] = (byte) table[i].suffix;
                    i = table[i].prefix;
                }
                outBuffer[0] = (byte) i;
            } else if (code == nextCode) {
                outBuffer[outLength] = (byte) firstByte;
                outLength++;
            } else {
                throw new IOException("Bad LZW stream - unexpected code");
            }
        }
        firstByte = outBuffer[0];

        // The first code after a clear has no previous string to extend, so no entry is added.
        if (clearPending) {
            clearPending = false;
        } else {
            table[nextCode].length = newLength;
            table[nextCode].prefix = prevCode;
            table[nextCode].suffix = firstByte;
            nextCode++;

            // Widens at nextCode 511 with earlyChange 1, or 512 with 0, and likewise one below or
            // at 1024 and 2048.
            if (nextCode + earlyChange == 512) {
                codeWidth = 10;
            } else if (nextCode + earlyChange == 1024) {
                codeWidth = 11;
            } else if (nextCode + earlyChange == 2048) {
                codeWidth = 12;
            }
        }
        prevCode = code;
        return true;
    }

    private void resetTable() {
        nextCode = 258;
        codeWidth = 9;
        outLength = 0;
        clearPending = true;
    }

    private int readCode() throws  IOException {
        int ret = -1;

        // Fills most significant bit first; returns -1 when the source ends mid-code, discarding
        // the partial bits.
        while (bitsBuffered < codeWidth) {
            int c = source.read();
            if (c == -1) {
                return ret;
            }
            bitBuffer = (bitBuffer << 8) | (c & 0xff);
            bitsBuffered += 8;
        }

        ret = (bitBuffer >> (bitsBuffered - codeWidth)) & ((1 << codeWidth) - 1);
        bitsBuffered -= codeWidth;
        return ret;
    }

    @Override
    protected int decodeChunk(byte[] chunk) throws IOException {
        int fillLength;

        // Leftover bytes are served before decoding more, because decodeNext overwrites outBuffer.
        // Example: a 10-byte string with a 4-byte chunk comes out as 4, 4 and 2 over three calls.
        if (pendingBytes > 0) {
            fillLength = Math.min(chunk.length, pendingBytes);
            System.arraycopy(outBuffer, readOffset, chunk, 0, fillLength);
            pendingBytes -= fillLength;
            readOffset += fillLength;
        } else if (!decodeNext()) {
            // -1 signals the end of the LZW data.
            return -1;
        } else {
            fillLength = Math.min(chunk.length, outLength);
            System.arraycopy(outBuffer, 0, chunk, 0, fillLength);
            pendingBytes = outLength - fillLength;
            readOffset = fillLength;
        }
        return fillLength;
    }
}
