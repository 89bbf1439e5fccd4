/*
 * Expands LZW-compressed bytes held in memory, then runs the result through PredictorDecoder when
 * a Predictor other than 1 is given. decode resets the bit reader and string table, then calls
 * decodeNext repeatedly and appends each decoded string from outBuffer to the output. decodeNext
 * takes variable-width codes from readCode, which takes bytes from readInputByte. The table, code
 * width, previous code and last string persist between decodeNext calls, so they are only
 * meaningful within one decode call.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;

import java.io.ByteArrayOutputStream;

public class LzwDecoder {
    private byte[] input;
    private int inputPos;
    private int bitBuffer;
    private int bitsBuffered;
    private int codeWidth;
    /**
     * Entry i describes the string for code i; 4097 slots leave room for index 4096, one past the
     * largest 12-bit code.
     */
    private LzwEntry[] table = new LzwEntry[4097];
    private int nextCode;
    private int prevCode;
    /**
     * Holds the most recent decoded string, which decodeNext reuses when a code names the entry
     * not yet built.
     */
    private byte[] outBuffer = new byte[4097];
    private int outLength;
    private boolean clearPending;
    /**
     * First byte of the last string, sign-extended from a byte; only its low eight bits are ever
     * used.
     */
    private int firstByte;
    /**
     * 1 widens codes one entry early and 0 widens them at the exact power of two; set from
     * EarlyChange in decode.
     */
    private int earlyChange;

    public LzwDecoder() {

        for (int i = 0; i < table.length; i++)
            table[i] = new LzwEntry();
    }

    /**
     * Decodes one code into outBuffer and outLength, returning false at end of input or on the
     * end-of-data code 257.
     */
    private boolean decodeNext() throws PdfException {
        int code;

        while (true) {
            code = readCode();
            if (code == -1 || code == 257) {
                return false;
            } else if (code != 256) {
                break;
            }
            // Code 256 clears the table, and the loop then reads the next code at width 9.
            resetTable();
        }

        if (nextCode >= 4097) {
            throw new PdfException("Bad LZW stream - expected clear-table code");
        }

        // Length of the entry about to be added: the previous string plus one byte, taken before
        // outLength is overwritten.
        int newLength = outLength + 1;

        if (code < 256) {
            outBuffer[0] = (byte) code;
            outLength = 1;
        } else {
            // Walks the prefix chain from the last byte backwards; when j reaches 0, i is a
            // literal below 256 and becomes the first byte.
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
                throw new PdfException("Bad LZW stream - unexpected code");
            }
        }
        firstByte = outBuffer[0];

        // The first code after a clear has no previous string, so no entry is added.
        if (clearPending) {
            clearPending = false;
        } else {
            table[nextCode].length = newLength;
            table[nextCode].prefix = prevCode;
            table[nextCode].suffix = firstByte;
            nextCode++;

            // Example: with earlyChange 1, adding entry 510 makes nextCode 511, and 511 + 1 = 512
            // switches to 10-bit codes; with 0 the switch waits for nextCode 512.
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

    /**
     * Bytes enter bitBuffer most significant bit first; returns -1 if input ends before a full
     * code, dropping leftover bits. Example: width 9 and bytes 0x80 0x00 give 0x8000 >> 7 = 256,
     * the clear code, leaving 7 bits buffered.
     */
    private int readCode() {
        int ret = -1;

        while (bitsBuffered < codeWidth) {
            int c = readInputByte();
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

    private int readInputByte() {
        if (inputPos < input.length)
            return input[inputPos++] & 0xff;
        return -1;
    }

    public byte[] decode(byte[] filteredData, PdfDictionary decodeParams) throws PdfException {
        input = filteredData;

        // Defaults to 1 when EarlyChange is absent.
        earlyChange = 1;
        if (decodeParams != null && decodeParams.get("EarlyChange") != null) {
            earlyChange = PdfValueUtils.toInt(decodeParams.get("EarlyChange"));
        }

        bitsBuffered = 0;
        inputPos = 0;

        // Starts in the post-clear state, so the first code adds no table entry.
        resetTable();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        while (decodeNext()) {
            bos.write(outBuffer, 0, outLength);
        }

        byte[] result = bos.toByteArray();

        // Predictor 1 means no prediction, so PredictorDecoder runs only for other values.
        if (decodeParams != null && decodeParams.get("Predictor") != null && PdfValueUtils.toInt(decodeParams.get("Predictor")) != 1) {
            PredictorDecoder predictorFilter = new PredictorDecoder();

            result = predictorFilter.decode(result, decodeParams);
        }
        return result;
    }

}
