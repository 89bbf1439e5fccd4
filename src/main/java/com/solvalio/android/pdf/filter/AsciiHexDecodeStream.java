/*
 * Decodes text of hexadecimal digits into bytes, either a whole array at once through the static
 * decodeAll or chunk by chunk through decodeChunk, which BufferedDecodeStream calls whenever its
 * buffer runs empty. Each pair of hex digits becomes one byte, high nibble first. Non-hex
 * characters are skipped, and '>' ends the data.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PdfValueUtils;

import java.io.IOException;
import java.io.InputStream;

public class AsciiHexDecodeStream extends BufferedDecodeStream {


	public AsciiHexDecodeStream(InputStream in) {
		super(in);
	}


	public static byte[] decodeAll(byte data[]) {
	
		ChunkedByteBuffer bytes = new ChunkedByteBuffer();
		int pos = 0;
		// Leading non-hex bytes are skipped; the byte is masked to 0..255 so the check sees it as
		// unsigned.
		while (pos < data.length && !PdfValueUtils.isHexDigit(data[pos]&0xFF)){
			pos++;
		}
		boolean first = true, done = false;
		int high = 0;
		
		while (pos < data.length && !done) {
			int b = data[pos++] &0xFF;
			if (b == '>') {
				// a pending odd digit is completed with a zero
				if (!first)
					bytes.append((byte)high);
				done = true;
			} else if (PdfValueUtils.isHexDigit(b)) {
				if (first) {
					// The first digit of a pair is held shifted up one nibble; for example, digits
					// '4' then '1' give 0x40 and then byte 0x41.
					high = (PdfValueUtils.hexValue(b) << 4);
					first = false;
				} else {
					bytes.append((byte) (high + PdfValueUtils.hexValue(b)));
					high = 0;
					first = true;
				}
			}
		}
		return bytes.toByteArray();
	}

	@Override
	protected int decodeChunk(byte buffer[]) throws IOException {
		// Each call begins by skipping any non-hex bytes before the first digit.
		int b = source.read();
		while (b != -1 && !PdfValueUtils.isHexDigit(b)) {
			b = source.read();
		}
		boolean first = true;
		int high = 0, pos = 0;
		
		// pos only advances when a byte is completed, so a full buffer always ends on a whole
		// pair.
		while (b != -1 && pos < buffer.length) {
			if (b == '>') {
				// a pending odd digit is completed with a zero
				if (!first)
					buffer[pos++] = (byte)high;
				break;
			} else if (PdfValueUtils.isHexDigit(b)) {
				if (first) {
					high = (PdfValueUtils.hexValue(b) << 4);
					first = false;
				} else {
					buffer[pos++] = (byte) (PdfValueUtils.hexValue(b) + high);
					first = true;
					high = 0;
				}
			}
			// stop before reading a byte that no longer fits
			if (pos >= buffer.length)
				break;
			b = source.read();
		}

		// At end of input this returns 0 rather than -1; BufferedDecodeStream treats any limit of
		// 0 or less as no more data.
		return pos;
	}

}
