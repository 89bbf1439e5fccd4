package com.solvalio.android.pdf.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface with random access and streaming methods for reading data.
 */
public interface RandomData {
	/**
	 * Reads a single byte from this data source.
	 * @param position the position to read from.
	 * @return the byte read.
	 */
	int readByte(long position) throws IOException;
	/**
	 * Reads data from this data source.
	 * @param position the position to start reading from.
	 * @param buf the buffer to put the read results into
	 * @param off the offset within the buffer to start writing to
	 * @param len the maximum number of bytes to read
	 * @return the number of bytes read.
	 */
	int read(long position, byte[] buf, int off, int len) throws IOException;
	/**
	 * Returns the length of this data source.
	 * @return the length of this data source in bytes.
	 */
	long getLength() throws IOException;
	/**
	 * Writes the entire contents of this data source to the given output stream
	 * @param output the output stream to write to.
	 */
	void writeTo(OutputStream output) throws IOException;
	/**
	 * Writes a sub range of this data source to the output stream.
	 * @param output the stream to write the data to.
	 * @param pos the position within this data source to start reading from
	 * @param length the number of bytes to write
	 * @throws IOException an IO error occurred
	 */
	void writeRange(OutputStream output, long pos, long length)
			throws IOException;
	/**
	 * Writes bytes directly to this data source.
	 * @param saveBytes the bytes to write into this data source
	 * @param pos the location to start writing
	 */
	void writeBytes(byte[] saveBytes, long pos) throws IOException;
	/**
	 * Closes this data source.
	 */
	void close();
	
}
