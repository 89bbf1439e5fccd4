package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.PdfScanner;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes ASCII85 (base-85) encoded data. Whitespace is ignored, 'z' stands
 * for four zero bytes and "~>" marks the end of the data.
 */
public class Ascii85DecodeStream extends BufferedDecodeStream {
	/**
	 * Powers of 85 for the five digits of a group, most significant first.
	 */
	private final static int powers85[] = {52200625, 614125, 7225, 85, 1};


	public Ascii85DecodeStream(InputStream in) {
		super(in);
	}


	/**
	 * Writes the top bytes of a decoded group, most significant byte first.
	 * 
	 * @param intval the decoded group value
	 * @param nBytes number of bytes to write
	 * @param output where the bytes are appended
	 */
	private void writeIntBytes(int intval, int nBytes, ChunkedByteBuffer output) {
		switch(nBytes){
		case 0: return;
		case 1: output.append((byte)((intval >> 24) & 0xFF)); break;
		case 2: output.append((byte)((intval >> 24) & 0xFF));
			output.append((byte)((intval >> 16) & 0xFF)); break;
		case 3:	output.append((byte)((intval >> 24) & 0xFF));
			output.append((byte)((intval >> 16) & 0xFF)); 
			output.append((byte)((intval >> 8) & 0xFF)); break;
		case 4:	output.append((byte)((intval >> 24) & 0xFF));
			output.append((byte)((intval >> 16) & 0xFF)); 
			output.append((byte)((intval >> 8) & 0xFF));
			output.append((byte)((intval & 0xFF))); break;
		}
	}
	
	
	/**
	 * Same layout as writeIntBytes, but stores into output starting at offset; an nBytes above 4
	 * writes nothing.
	 */
	private void writeIntInto(int intval, int nBytes, byte[] output, int offset) {
		switch(nBytes){
		case 0: return;
		case 1: output[offset] = (byte)((intval >> 24) & 0xFF); break;
		case 2: output[offset] = (byte)((intval >> 24) & 0xFF);
			   output[offset+1] = (byte)((intval >> 16) & 0xFF); break;
		case 3:	output[offset] = (byte)((intval >> 24) & 0xFF);
				output[offset+1] = (byte)((intval >> 16) & 0xFF); 
				output[offset+2] = (byte)((intval >> 8) & 0xFF); break;
		case 4:	output[offset] = (byte)((intval >> 24) & 0xFF);
				output[offset+1] = (byte)((intval >> 16) & 0xFF); 
				output[offset+2] = (byte)((intval >> 8) & 0xFF);
				output[offset+3] = (byte)((intval & 0xFF)); break;
		}
	}


	/**
	 * Returns -1 at the end of the stream, otherwise the next byte that is not whitespace.
	 */
	public int readNonWhitespace() throws IOException {
		int c = source.read();
		while (c != -1 && PdfScanner.isWhitespace((char)c))
			c = source.read();
		return c;
	}
	
	// Returns as soon as fewer than four free bytes are left in the buffer,
	// so a whole group always fits.
	@Override
	protected int decodeChunk(byte buffer[]) throws IOException {

		int b = readNonWhitespace();
		int i = 0, tuple = 0, pos = 0;
		// i is the index of the current digit within the group
		
		while (b != -1) {

			// Five digits can reach 85^5 - 1, which is beyond the int range; the sum wraps, but
			// the 32 bits the shifts take out are still right.
			if (b >= '!' && b <= 'u') {
				// accumulate the base-85 digit into the group value
				tuple += powers85[i++] * (b - '!');
				if (i == 5) {
					// a full group decodes to four bytes
					writeIntInto(tuple, 4, buffer, pos);
					pos += 4;
					
					i = tuple = 0;
				}
			} 
			// 'z' is only allowed between groups
			else if (b == 'z') {
				// A 'z' inside a group is rejected, because it could not be told apart from digit
				// data.
				if (i != 0)
					throw new IOException("Invalid ASCII85 stream.");
				buffer[pos++] = 0;
				buffer[pos++] = 0;
				buffer[pos++] = 0;
				buffer[pos++] = 0; 
			} else if (b == '~') {
				if (readNonWhitespace() != '>')
					throw new IOException("Invalid ASCII85 stream.");
				if (i > 0) {
					// Adds 85^(5-i) in place of the missing digits before only the top i-1 bytes
					// are kept; for example, 3 digits add 7225 and write 2 bytes.
					tuple += powers85[i-1];
					writeIntInto(tuple, i-1, buffer, pos);
					pos += i - 1;
				}
				return pos;
			}

				// With the default 512-byte buffer this returns once pos reaches 508, so the next
				// 'z' or full group still has four bytes free.
				if (pos >= buffer.length-4)
					return pos;
			b = readNonWhitespace();
		}
		// Without a closing "~>", a partial group of two or more digits is written without the
		// added padding.
		if(i > 1) {
			writeIntInto(tuple, i-1, buffer, pos);
			pos += i - 1;
		}
		
		// -1 is returned only when this call decoded nothing.
		return pos == 0 ? -1 : pos;
	}



	/**
	 * Decodes the whole of the given encoded data at once.
	 */
	public byte[] decodeAll(byte encoded[]) throws PdfException {
		byte lastWriteInto[] = new byte[4]; // four zero bytes, appended for each 'z'
		ChunkedByteBuffer output = new ChunkedByteBuffer(128);

		// ByteReader already skips whitespace, so only significant bytes reach the loop.
		ByteReader is = new ByteReader(this, encoded);

		int b = is.nextByte();
		int i = 0, tuple = 0;

		// Same values as the powers85 field.
		final int[] powers85 = {52200625, 614125, 7225, 85, 1};
		// i is the index of the current digit within the group
		while (b != -1) {

			if (b >= '!' && b <= 'u') {
				// accumulate the base-85 digit into the group value
				tuple += powers85[i++] * (b - '!');
				if (i == 5) {
					// a full group decodes to four bytes
					writeIntBytes(tuple, 4, output);
					
					i = tuple = 0;
				}
			} 
			// 'z' is only allowed between groups
			else if (b == 'z') {
				if (i != 0)
					throw new PdfException("Invalid ASCII85 stream.");
				output.append(lastWriteInto);
			} else if (b == '~') {
				if (is.nextByte() != '>')
					throw new PdfException("Invalid ASCII85 stream.");
				if (i > 0) {
					tuple += powers85[i-1];
					writeIntBytes(tuple, i-1, output);
				}
					// Anything after "~>" is ignored.
					return output.toByteArray();
			}

			b = is.nextByte();
		}
		if(i > 1) {
			writeIntBytes(tuple, i-1, output);
		}
		
		return output.toByteArray();	
	}
}
