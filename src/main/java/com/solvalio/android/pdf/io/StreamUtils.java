package com.solvalio.android.pdf.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Reads from the stream until target is full or no more bytes are available.
	 * @param is	the stream to read from.
	 * @param target a byte array to receive the data.
	 * @return	number of bytes read.
	 * @throws IOException
	 */
	public static int readFully(InputStream is, byte[] target) throws IOException {
		// A single read may return fewer bytes than asked, hence the loop. A result of 0 or -1
		// ends it early, so the return value can be below target.length.
		int count = target.length;
		int pos = 0;
		while (count > 0) {
			int read = is.read(target, pos, count);
			if (read <= 0) {
				return pos;
			}
			count -= read;
			pos += read;
		}
		return target.length;
	}

	/**
	 * Closes the stream, if there is one, ignoring a failure to close it.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing more to release
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Uses an 8 KB buffer until end of stream; neither stream is closed.
		copy(in, out, 8);
	}

	public static void copy(InputStream in, OutputStream out, int bufferKb) throws IOException {
		byte[] buffer = new byte[1024 * bufferKb];
		int read;
		read = in.read(buffer);
		while (read != -1) {
			out.write(buffer, 0, read);
			read = in.read(buffer);
		}
	}

}
