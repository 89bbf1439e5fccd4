/*
 * Reads a Vector of PdfStream objects as one continuous stream of their decoded bytes, opening
 * each stream's decoded data only when the previous one is exhausted.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.stream.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ConcatenatedInputStream extends InputStream {

	private Vector streams;
	private int index;
	private InputStream current;
	
	public ConcatenatedInputStream(Vector streams) {
		this.streams = streams;
		index = 0;
		
		if (this.streams != null && this.streams.size() > 0) {
			current = ((PdfStream) this.streams.get(0)).getDecodedStream();
		}
	}

	@Override
	public int read() throws IOException {
		// A null or empty Vector leaves current null, so the first read already reports end of
		// input.
		if (current == null) return -1;
		
		int b = current.read();
		if (b == -1) {
			++index;
			if (index < streams.size()) {
				PdfStream s = (PdfStream) streams.get(index);
				try {
					current = s.getDecodedStream();
				} catch (Exception e) {
					// getDecodedStream throws PdfException undeclared.
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
				// Each boundary between streams yields one space byte in place of a data byte. For
				// example, streams decoding to "ab" and "c" read as a, b, 32, c, then -1.
				return 32;
			}
			current = null;
		} else {
			return b;
		}
		
		return -1;
	}
}
