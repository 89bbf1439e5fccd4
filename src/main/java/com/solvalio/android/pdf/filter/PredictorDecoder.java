/*
 * Reverses PNG-style or TIFF horizontal prediction on a whole decoded buffer. decode reads
 * Predictor, Columns, Colors and BitsPerComponent and derives the row geometry. For predictor
 * values of 10 and up it walks rows with decodeRow, which reads each row's type byte, copies the
 * row through readRow and applies one of four PNG filters; below 10 it calls applyHorizontalDiff
 * on the data in place. currentRow and priorRow are swapped rather than copied, and each has
 * bytesPerPixel zero bytes in front so the left and upper-left neighbours of the first pixel read
 * as zero.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;

public class PredictorDecoder {
    private byte[] data;
    int columns = 1;
    private int predictor = 1;
    private int colors = 1;
    private int bitsPerComponent = 8;
    private int samplesPerRow;
    private int bytesPerPixel;
    private int rowBytes;
    private int pos;
    private byte[] currentRow;
    private byte[] priorRow;


    /**
     * Swaps buffers so the just-decoded row becomes priorRow, then copies the next rowBytes after
     * the zero padding; a trailing partial row is rejected.
     */
    private boolean readRow() {
        byte[] tmp = priorRow;
        priorRow = currentRow;
        currentRow = tmp;

        if (pos + rowBytes <= data.length) {
            System.arraycopy(data, pos, currentRow, bytesPerPixel, rowBytes);
            pos += rowBytes;
            return true;
        }
        return false;
    }

    private boolean decodeRow() {
        // Needs the type byte plus at least one more byte; the type byte, not the Predictor value,
        // picks this row's filter.
        if (pos < data.length - 1) {
            // Offset by 10 so PNG types 1 to 4 map to 11 to 14; type 0 and unknown types leave the
            // row as read.
            int predCode = (data[pos] & 0xff) + 10;
            pos++;

            if (readRow()) {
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
        }
        return false;
    }

    /**
     * Adds the byte one pixel to the left; the byte cast wraps sums modulo 256.
     */
    private void applySub() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((currentRow[j - bytesPerPixel] & 0xff) + currentRow[j]);
    }

    /**
     * Adds the byte directly above; for the first row priorRow is all zero.
     */
    private void applyUp() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((priorRow[j] & 0xff) + currentRow[j]);
    }

    /**
     * Adds the floor of the mean of the left and upper bytes, computed before wrapping.
     */
    private void applyAverage() {
        for (int j = bytesPerPixel; j < rowBytes + bytesPerPixel; j++)
            currentRow[j] = (byte) ((((currentRow[j - bytesPerPixel] & 0xff) + (priorRow[j] & 0xff)) >> 1) +
                    currentRow[j]);
    }

    /**
     * Adds whichever of left (a), above (b) or upper-left (c) is closest to a + b - c, preferring
     * a and then b on ties. Example: a=10, b=20, c=15 give p=15 and distances 5, 5, 0, so c is
     * used.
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
     * Only predictor 2 changes the data; other values below 10 leave it unchanged. Rows are
     * processed in place, left to right, so each sample adds a neighbour that has already been
     * restored.
     */
    private void applyHorizontalDiff() {
        if (predictor == 2) {
            if (bitsPerComponent == 1) {
                for (int off = 0; off < data.length; off += rowBytes) {
                    // One-bit samples: XOR with the bit colors samples earlier equals addition
                    // modulo 2, and the bound check stops inside a short final row.
                    for (int k = colors; k < samplesPerRow && off + (k >> 3) < data.length; k++) {
                        int src = k - colors;
                        int previous = (data[off + (src >> 3)] >> (7 - (src & 7))) & 1;
                        data[off + (k >> 3)] ^= (byte) (previous << (7 - (k & 7)));
                    }
                }
            } else if (bitsPerComponent == 8) {
                // Byte samples: adds the byte colors positions earlier in the same row, wrapping
                // on overflow; end is clipped for a short last row.
                for (int off = 0; off < data.length; off += rowBytes) {
                    int end = off + rowBytes;
                    if (end > data.length) {
                        end = data.length;
                    }

                    for (int i = off + colors; i < end; i++) {
                        data[i] += data[i - colors];
                    }
                }
            } else {
                // Other widths address samples by bit offset: outIdx starts at the row's first
                // sample and inIdx one pixel later, and each of the columns - 1 following pixels
                // adds its left neighbour component by component.
                BitField bfd = new BitField(data);
                for (int offsetCol = 0; offsetCol < data.length; offsetCol += rowBytes) {
                    int outIdx = offsetCol * 8;
                    int inIdx = outIdx + colors * bitsPerComponent;
                    for (int row = 0; row < columns - 1; row++) {
                        for (int tmpCol = 0; tmpCol < colors; tmpCol++) {
                            int currentByte = bfd.readBits(outIdx, bitsPerComponent);
                            int nextByte = bfd.readBits(inIdx, bitsPerComponent);
                            bfd.writeBits(inIdx, bitsPerComponent, currentByte + nextByte);
                            inIdx += bitsPerComponent;
                            outIdx += bitsPerComponent;
                        }
                    }
                }
            }
        }
    }

    /**
     * decodeParams must not be null, since get is called on it directly; absent keys keep the
     * field defaults.
     */
    public byte[] decode(byte[] filteredData, PdfDictionary decodeParams) {
        data = filteredData;

        if (decodeParams.get("Predictor") != null) {
            predictor = PdfValueUtils.toInt(decodeParams.get("Predictor"));
        }

        if (decodeParams.get("Columns") != null) {
            columns = PdfValueUtils.toInt(decodeParams.get("Columns"));
        }

        if (decodeParams.get("Colors") != null) {
            colors = PdfValueUtils.toInt(decodeParams.get("Colors"));
        }

        if (decodeParams.get("BitsPerComponent") != null) {
            bitsPerComponent = PdfValueUtils.toInt(decodeParams.get("BitsPerComponent"));
        }

        // Sizes are worked out in long so that huge Columns or Colors values are rejected instead
        // of overflowing int.
        if (columns < 1 || colors < 1 || bitsPerComponent < 1) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }
        long samples = (long) columns * colors;
        if (samples > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }
        // Rounds bits up to whole bytes. Example: Colors 3, BitsPerComponent 8, Columns 100 give
        // bytesPerPixel 3 and rowBytes 300; BitsPerComponent 1 with Columns 10 gives 1 and 2.
        long pixelBytes = ((long) bitsPerComponent * colors + 7) >> 3;
        long lineBytes = ((long) bitsPerComponent * samples + 7) >> 3;
        // Each row array holds rowBytes plus bytesPerPixel, so that sum must fit an int.
        if (lineBytes + pixelBytes > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad predictor parameters");
        }

        samplesPerRow = (int) samples;
        bytesPerPixel = (int) pixelBytes;
        rowBytes = (int) lineBytes;

        currentRow = new byte[rowBytes + bytesPerPixel];
        priorRow = new byte[rowBytes + bytesPerPixel];
        pos = 0;

        // Rows are collected without their padding until no complete row remains, and the
        // collected bytes replace data.
        if (predictor >= 10) {
            ChunkedByteBuffer buf = new ChunkedByteBuffer();

            while (decodeRow()) {
                buf.append(currentRow, bytesPerPixel, rowBytes);
            }
            data = buf.toByteArray();
        } else {
            applyHorizontalDiff();
        }

        return data;
    }
}
