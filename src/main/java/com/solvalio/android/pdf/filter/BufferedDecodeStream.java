/*
 * An InputStream that serves bytes from a buffer, which subclasses refill by decoding from the
 * source stream in decodeChunk. buffer[pos..limit) holds decoded bytes not yet returned, and
 * decodeChunk is called only once pos reaches limit. mark saves those pending bytes and marks the
 * source. reset copies them back to the front of the buffer and resets the source, so decoding
 * resumes from the marked source position.
 */
package com.solvalio.android.pdf.filter;

import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedDecodeStream extends InputStream {

	protected InputStream source;
	protected byte buffer[];
	protected int pos;
	/**
	 * Set to the count returned by the last decodeChunk call.
	 */
	protected int limit;
	private byte markBuffer[];


	protected BufferedDecodeStream(InputStream in, int size) {
		buffer = new byte[size];
		pos = 0;
		limit = 0;
		this.source = in;
	}


	protected BufferedDecodeStream(InputStream in) {
		// Defaults to a 512-byte decode buffer.
		this(in, 512);
	}


	@Override
	public synchronized void mark(int readAheadLimit) {
		markBuffer = new byte[Math.max(0, limit - pos)];
		System.arraycopy(buffer, pos, markBuffer, 0, markBuffer.length);
		source.mark(readAheadLimit);
	}


	@Override
	public boolean markSupported() {
		return source.markSupported();
	}


	@Override
	public int read() throws IOException {
		if (pos >= limit) {
			// If decodeChunk returns 0 or less, the check below makes this read return -1.
			limit = decodeChunk(buffer);
			pos = 0;
		}
		return pos < limit ? buffer[pos++]&255: -1;
	}


	@Override
	public int read(byte[] data, int offset, int count) throws IOException {
		int totalRead = 0, availBytes = 0;
		int pos1 = offset;

		// Bytes already decoded are drained first, before any new chunk is decoded.
		if (pos < limit) {
			availBytes = Math.min(count, limit - pos);
			// copy from buffer to data
			System.arraycopy(buffer, pos, data, pos1, availBytes);
			pos1 += availBytes;
			count -= availBytes;
			pos += availBytes;
			totalRead += availBytes;
		}

		while (count > 0) {
			limit = this.decodeChunk(buffer);
			pos = 0;
			if (limit > 0) {
				availBytes = Math.min(count, limit);
				// copy from buffer to data
				System.arraycopy(buffer, pos, data, pos1, availBytes);
				pos1 += availBytes;
				count -= availBytes;
				totalRead += availBytes;
				pos += availBytes;
			} else {
				// Returns the bytes already copied, and -1 only if none were.
				return totalRead == 0 ? -1 : totalRead;
			}
		}
		return totalRead;
	}


	/**
	 * Fills buffer from index 0 and returns how many bytes it wrote; a return of 0 or less ends
	 * the stream.
	 */
	protected abstract int decodeChunk(byte buffer[]) throws IOException;


	@Override
	public synchronized void reset() throws IOException {
		// Restores the decoded bytes buffered at the mark; decoding then resumes from the
		// underlying stream's mark.
		int saved = markBuffer == null ? 0 : markBuffer.length;
		if (saved > 0) {
			System.arraycopy(markBuffer, 0, buffer, 0, saved);
		}
		pos = 0;
		limit = saved;
		source.reset();
	}

}
