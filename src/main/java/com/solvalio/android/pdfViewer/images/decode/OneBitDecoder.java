/*
 * Unpacks one-bit samples, most significant bit first, into values of 0 or 1. decodeRow serves the
 * drawImage loop. readRow is a separate pull-style reader that takes one row per call from the
 * stream into a caller's int array and counts the rows in rowsRead.
 */
package com.solvalio.android.pdfViewer.images.decode;

import android.graphics.Rect;

import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for one-bit single component images
 * 
 */
public class OneBitDecoder extends SingleComponentDecoder {

	private final static int[] BIT_MASKS = {
		0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
	};
	
	/**
	 * Holds one packed row. It and bounds are set only by the DataInputStream constructor, and
	 * readRow depends on both.
	 */
	private byte[] rowBuffer;
	protected Rect bounds;
	
	public OneBitDecoder(PdfStream image) {
		super(image);
		
		bitsPerComponent = 1;
	}
	
	public OneBitDecoder(DataInputStream in, int decodedWidth, int decodedHeight) {
		super(in, decodedWidth, decodedHeight, 1);
		
		bitsPerComponent = 1;
		bounds = new Rect(0, 0, width, height);
		// One bit per pixel, rounded up to whole bytes, so width 10 needs 2 bytes.
		rowBuffer = new byte[(width + 7) / 8];
	}
	
	/**
	 * Reads the next row into rowData starting at startOffset.
	 * @return the index of the row read, or -1 when all rows have been read
	 */
	public synchronized int readRow(int[] rowData, int startOffset) throws IOException {
		
		// The method is synchronized, so the read and the rowsRead increment happen together and
		// each caller gets a whole row with its own index.
		if (rowsRead < height) {
			StreamUtils.readFully(stream, rowBuffer);
			int x = bounds.left;
			int i = startOffset;
			int cur_char = x / 8;
			
			// When bounds.left is not byte-aligned, lastOffset is the number of bits left in the
			// first byte; those bits are copied first.
			int lastOffset = 8 - (x % 8);
			
			//if lastOffset == 8 then (x % 8) == 0 which means we're on a byte boundary
			if (lastOffset != 8) {
				int k = 8 - lastOffset;
				for (; k < 8; k++) {
					rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k]) == 0? 0 : 1);
				}
				cur_char++;
			}
			
			int right = bounds.right;
			int k = 0;
			// Copies whole bytes eight bits at a time. For width 10 it makes one pass over byte 0
			// and stops at x = 8, since 15 is not below 10.
			while (x + 7 < right) {
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 1]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 2]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 3]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 4]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 5]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 6]) == 0? 0 : 1);
				rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k + 7]) == 0? 0 : 1);
				x += 8;
				cur_char++;
			}
			
			// The last right % 8 bits come from the high end of the final, partly used byte, so
			// width 10 takes 2 bits from byte 1.
			int mod8_pad = right % 8;
			if (mod8_pad != 0) {
				for (k = 0; k < mod8_pad; k++) {
					rowData[i++] = ((rowBuffer[cur_char] & BIT_MASKS[k]) == 0? 0 : 1);
				}
			}
			
			// Returns the index before incrementing it: the first call returns 0, and calls after
			// the last row return -1.
			int retVal = rowsRead;
			rowsRead++;
			return retVal;
		} else {
			return -1;
		}
	}
	
	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		// Decodes the whole row; startCol and endCol are not used
		int numIter = width / 8;
		int k = 0;
		
		for (int i = 0; i < numIter; i++, k += 8) {
			vals[0][k] = (row[i] >> 7) & 0x01;
			vals[0][k + 1] = (row[i] >> 6) & 0x01;
			vals[0][k + 2] = (row[i] >> 5) & 0x01;
			vals[0][k + 3] = (row[i] >> 4) & 0x01;
			vals[0][k + 4] = (row[i] >> 3) & 0x01;
			vals[0][k + 5] = (row[i] >> 2) & 0x01;
			vals[0][k + 6] = (row[i] >> 1) & 0x01;
			vals[0][k + 7] = row[i] & 0x01;
		}
		
		// In drawImage vals[0] is width long, so width 10 leaves a remainder of 2, read from bits
		// 7 and 6 of row[1].
		int remainder = vals[0].length % 8;
		if (remainder != 0) {
			for (int j = 0; j < remainder; j++) {
				vals[0][k + j] = (row[numIter] >> (7-j)) & 0x01;
			}
		}
	}
}
