/*
 * Undoes PNG or TIFF prediction on a byte stream, one row at a time. The constructor reads
 * Predictor, Columns, Colors and BitsPerComponent and sizes the row buffers. Each decodeChunk call
 * asks readRow for one row, which goes to readPngRow for predictor values of 10 and up or
 * readTiffRow otherwise, and both fill currentRow through shiftRows. The two row arrays are
 * swapped on every row so the previous row stays available for Up, Average and Paeth, and each
 * begins with bytesPerPixel zero bytes that serve as the left neighbours of the first pixel.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.io.PdfValueUtils;

import java.io.IOException;
import java.io.InputStream;

public class PredictorInputStream extends BufferedDecodeStream {
    private int predictor;
    private int colors;
    private int bitsPerComponent;
    private int samplesPerRow;
    private int bytesPerPixel;
    private int rowBytes;
    private byte[] currentRow;
    private byte[] priorRow;

    /**
     * params must not be null; absent keys keep predictor 1, one column, one colour and 8 bits per
     * component.
     */
    public PredictorInputStream(InputStream source, PdfDictionary params) {
        super(source);
        int columns = 1;
        predictor = 1;
        colors = 1;
        bitsPerComponent = 8;

        if (params.get("Predictor") != null) {
            predictor = PdfValueUtils.toInt(params.get("Predictor"));
        }

        if (params.get("Columns") != null) {
            columns = PdfValueUtils.toInt(params.get("Columns"));
        }

        if (params.get("Colors") != null) {
            colors = PdfValueUtils.toInt(params.get("Colors"));
        }

        if (params.get("BitsPerComponent") != null) {
            bitsPerComponent = PdfValueUtils.toInt(params.get("BitsPerComponent"));
        }

        // Validation uses long arithmetic so huge Columns or Colors values are rejected rather
        // than wrapping.
        if (columns < 1 || colors < 1 || bitsPerComponent < 1) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }
        long samples = (long) columns * colors;
        if (samples > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }
        // Example: Colors 3, BitsPerComponent 8, Columns 100 give bytesPerPixel 3 and rowBytes
        // 300; BitsPerComponent 4, Colors 1, Columns 5 give 1 and 3.
        long pixelBytes = ((long) bitsPerComponent * colors + 7) >> 3;
        long lineBytes = ((long) bitsPerComponent * samples + 7) >> 3;
        if (lineBytes + pixelBytes > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }

        samplesPerRow = (int) samples;
        bytesPerPixel = (int) pixelBytes;
        rowBytes = (int) lineBytes;

        currentRow = new byte[rowBytes + bytesPerPixel];
        priorRow = new byte[rowBytes + bytesPerPixel];
        // The inherited buffer is sized to one row, matching the rowBytes that decodeChunk copies
        // per call.
        buffer = new byte[rowBytes];
    }

    private boolean readRow() throws IOException {
        if (predictor >= 10) {
            return readPngRow();
        } else {
            return readTiffRow();
        }
    }

    /**
     * Swaps so the last row becomes priorRow, then reads into currentRow after its padding,
     * looping because read may return fewer bytes than asked; returns false when the source ends
     * before a full row, dropping the partial row.
     */
    private boolean shiftRows() throws IOException {
        byte[] tmp = priorRow;
        priorRow = currentRow;
        currentRow = tmp;

        int readBytes = 0;
        while (readBytes < rowBytes) {
            int n = source.read(currentRow, bytesPerPixel + readBytes, rowBytes - readBytes);
            if (n < 0) {
                break;
            }
            readBytes += n;
        }

        return readBytes >= rowBytes;
    }

    private boolean readPngRow() throws IOException {
        // Each PNG row starts with its own type byte, offset by 10 so types 1 to 4 match cases 11
        // to 14. At end of stream read returns -1, giving 9, which matches no case; type 0 and
        // unknown types pass the row through unchanged.
        int predCode = source.read() + 10;


        if (shiftRows()) {
            switch (predCode) {
                case 11: // Sub
                    applySub();
                    break;
                case 12: // Up
                    applyUp();
                    break;
                case 13: // Average
                    applyAverage();
                    break;
                case 14: // Paeth
                    applyPaeth();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the byte one pixel to the left, wrapping modulo 256 through the byte cast.
     */
    private void applySub() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((currentRow[j - bytesPerPixel] & 0xff) + currentRow[j]);
    }

    /**
     * Adds the byte above; before the first row priorRow is all zero.
     */
    private void applyUp() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((priorRow[j] & 0xff) + currentRow[j]);
    }

    /**
     * Adds the floor of the mean of the left and upper bytes.
     */
    private void applyAverage() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((((currentRow[j - bytesPerPixel] & 0xff) + (priorRow[j] & 0xff)) >> 1) +
                    currentRow[j]);
    }

    /**
     * Adds the neighbour nearest to a + b - c, with ties going to a, then b; sums wrap modulo 256
     * through the byte cast.
     */
    private void applyPaeth() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++) {
            int a = currentRow[j - bytesPerPixel] & 0xff;
            int b = priorRow[j] & 0xff;
            int c = priorRow[j - bytesPerPixel] & 0xff;
            int p = a + b - c;
            int pA = Math.abs(p - a);
            int pB = Math.abs(p - b);
            int pC = Math.abs(p - c);

            if (pA <= pB && pA <= pC) {
                currentRow[j] = (byte) (a + currentRow[j]);
            } else if (pB <= pC) {
                currentRow[j] = (byte) (b + currentRow[j]);
            } else {
                currentRow[j] = (byte) (c + currentRow[j]);
            }
        }
    }

    /**
     * Only predictor 2 changes the row; other values below 10 return rows as read.
     */
    private boolean readTiffRow() throws IOException {
        if (shiftRows()) {
            if (predictor == 2) {

                if (bitsPerComponent == 1) {
                    // Works left to right in place, so each bit XORs with an already-restored bit
                    // colors samples earlier; XOR is addition modulo 2.
                    for (int k = colors; k < samplesPerRow; k++) {
                        int src = k - colors;
                        int previous = (currentRow[bytesPerPixel + (src >> 3)] >> (7 - (src & 7))) & 1;
                        currentRow[bytesPerPixel + (k >> 3)] ^= (byte) (previous << (7 - (k & 7)));
                    }


                } else if (bitsPerComponent != 8) {
                    // Undo the horizontal differencing for samples narrower than a byte.
                    int buf[] = new int[4];
                    // buf keeps the last four restored samples, newest in buf[0], so buf[colors]
                    // is the same component one pixel back; this needs colors of at most 3. It
                    // starts zeroed for each row, so the first pixel's predecessor is zero.
                    int bMax = 1 << bitsPerComponent;
                    int bMask = bMax - 1;
                    int inCol = bytesPerPixel;
                    long inBuf = 0;
                    int inBitsAvailable = 0;
                    int outCol = inCol;
                    long outBuf = 0;
                    int outBitsAvailable = 0;

                    // Samples are read most significant bit first into inBuf and written back
                    // through outBuf at the same width, so the write position lags the read
                    // position and rewriting currentRow in place does not overwrite unread input.
                    // Example with 4 bits and one colour: byte 0x12 holds 1 and 2, decodes to 1
                    // and 3, and is rewritten as 0x13.
                    for (int k = 0; k < samplesPerRow; k++) {
                        if (inBitsAvailable < bitsPerComponent) {
                            inBuf = (inBuf << 8) | (currentRow[inCol] & 0xff);
                            inBitsAvailable += 8;
                            ++inCol;
                        }
                        buf[3] = buf[2];
                        buf[2] = buf[1];
                        buf[1] = buf[0];
                        // Masking with bMask keeps the sum within bitsPerComponent bits, so it
                        // wraps like modular addition.
                        buf[0] = (int) ((buf[colors] +
                                (inBuf >> (inBitsAvailable - bitsPerComponent))) & bMask);
                        inBitsAvailable -= bitsPerComponent;

                        outBuf = (outBuf << bitsPerComponent) | buf[0];

                        outBitsAvailable += bitsPerComponent;
                        // Emit a byte once eight bits are buffered.
                        if (outBitsAvailable >= 8) {
                            currentRow[outCol] = (byte) (outBuf >> (outBitsAvailable - 8));
                            ++outCol;
                            outBitsAvailable -= 8;
                        }
                    }
                    // A final partial byte is left-aligned, with zeros in its low bits.
                    if (outBitsAvailable > 0) {
                        // Write last byte to currentRow.
                        currentRow[outCol++] = (byte) (outBuf << (8 - outBitsAvailable));
                    }
                } else {
                    // 8-bit samples: for the first pixel i - colors falls in the zero padding,
                    // since bytesPerPixel equals colors here.
                    for (int i = bytesPerPixel; i < rowBytes + bytesPerPixel; i++) {
                        currentRow[i] += currentRow[i - colors];
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns one decoded row per call, copied from past the padding, or 0 when no complete row
     * remains; the chunk must hold at least rowBytes bytes.
     */
    @Override
    protected int decodeChunk(byte[] chunk) throws IOException {
        int read_bytes = 0;

        if (readRow()) {
            System.arraycopy(currentRow, bytesPerPixel, chunk, 0, rowBytes);
            read_bytes = rowBytes;
        }
        return read_bytes;
    }
}
