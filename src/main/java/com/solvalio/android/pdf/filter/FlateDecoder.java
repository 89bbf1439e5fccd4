package com.solvalio.android.pdf.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Inflates a zlib (Flate) stream in chunks, feeding the Inflater from the source 512 bytes at a
 * time.
 */
public class FlateDecoder extends BufferedDecodeStream {
	protected Inflater inflater = new Inflater();
	protected byte[] inputBuffer = new byte[512];
	
	public FlateDecoder(InputStream source) {
		super(source);
	}

	@Override
	protected int decodeChunk(byte[] buffer) throws IOException {
		try {
			// Output from input already fed is used first. More compressed input is read whenever
			// the Inflater needs it, until it yields output, finishes or the source ends.
			int read;
			while ((read = inflater.inflate(buffer)) == 0) {
				if (inflater.finished() || inflater.needsDictionary())
					return -1;
				if (inflater.needsInput()) {
					int available = source.read(inputBuffer, 0, inputBuffer.length);
					if (available == -1)
						return -1;
					inflater.setInput(inputBuffer, 0, available);
				}
			}
			return read;
		} catch (DataFormatException df) {
			String msg = df.getMessage();
			// Wrapped as ZipException so the failure surfaces as an IOException. A null message
			// gets a fixed text.
			throw new ZipException(msg == null ? "Invalid ZLIB data format" : msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.filter.BufferedDecodeStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		// Clears the Inflater's pending input and state. Without this, decoding after reset would
		// continue from the old stream position.
		inflater.reset();
		super.reset();
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			inflater.end();
		}
	}
}
