/*
 * Wraps an output stream with buffering and keeps a running total of the bytes handed to it, so
 * callers can read the current write offset through getCount at any point while writing.
 */
package com.solvalio.android.pdf.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ByteCountingOutputStream extends BufferedOutputStream {
	
	/**
	 * Counts bytes accepted by this stream, including bytes still held in the buffer and not yet
	 * flushed to the wrapped stream.
	 */
	protected long count = 0;
	
	public ByteCountingOutputStream(OutputStream out) {
		super(out);
	}
	
	public long getCount() {
		return count;
	}
	
	/**
	 * PDF syntax is written as ISO-8859-1, one byte per character.
	 */
	public void writeString(String str) throws IOException {
		write(str.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public void write(int arg0) throws IOException {
		count++;
		super.write(arg0);
	}
	
	@Override
	public void write(byte b[], int off, int len) throws IOException {
		// writeString reaches this method through the inherited write(byte[]), so string bytes are
		// counted here once.
		count += len;
		super.write(b, off, len);
	}
}
