/*
 * Adds a one-byte lookahead to a wrapped stream. peek reads the next byte and holds it, and
 * consume or read releases it. The position counts bytes released, not bytes merely peeked.
 */
package com.solvalio.android.pdf.io;

import java.io.IOException;
import java.io.InputStream;

public class PeekingInputStream extends PositionTrackingStream {

	private InputStream in;
	private int b = -1;
	private long position = 0;
	
	public PeekingInputStream(InputStream input) {
		in = input;
	}

	@Override
	public int peek() throws IOException {
		// At end of input the held value stays -1, so each later peek reads the wrapped stream
		// again.
		if (b != -1) return b;
		b = in.read();
		return b;
	}

	@Override
	public long getPosition() {
		return position;
	}

	public void consume() {
		// A held -1 is not counted, so consuming at end of input leaves the position unchanged.
		if (b != -1) ++position;
		b = -1;
	}

	@Override
	public int read() throws IOException {
		int read;
		if (b != -1) {
			read = b;
			b = -1;
		} else {
			read = in.read();
		}
		if (read != -1) ++position;
		
		return read;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped;
		if (b == -1) {
			skipped = in.skip(n);
		} else {
			b = -1;
			// The held byte counts as one of the n bytes skipped.
			skipped = 1 + in.skip(n-1);
		}
		position += skipped;
		return skipped;
	}
}
