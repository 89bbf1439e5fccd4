package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.source.RandomData;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A random byte data source that uses an internal byte array.
 *
 */
public class ByteArraySource implements RandomData {

	/**
	 * The data source
	 */
	private byte[] data;
	
	/**
	 * The current stream position
	 */
	private int position;

	/**
	 * The stream length
	 */
	private int length;
	
	/**
	 * The array is kept as given, not copied, so writeBytes changes the caller's array too; length
	 * is fixed here and never grows.
	 */
	public ByteArraySource(byte[] source) {
		this.data = source;
		position = 0;
		length = source.length;
	}


	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#readByte(long)
	 */
	public synchronized int readByte(long pos) {
		// Any position at or past the end returns -1, the end-of-data value.
		if (pos < length)
		{
			position = (int)pos;
			// Masking gives 0..255, so a 0xFF byte is never mistaken for the -1 end marker.
			return data[position++] & 0xFF;
		} 
		else 
			return -1;
	}

	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#read(long, byte[], int, int)
	 */
	public synchronized int read(long pos, byte[] b, int off, int len)
	{
	 	if (pos < length)
		{
			// Clips the copy to the bytes left: with length 100, pos 90 and len 20, 10 bytes are
			// copied and 10 is returned.
			len = (int) Math.min(length - pos, len);
			System.arraycopy(data, (int) pos, b, off, len);
			return len;
		}
		else
			return -1;
	}

	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#getLength()
	 */
	public long getLength() {
		return length;
	}

	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#writeTo(java.io.OutputStream)
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}

	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#writeRange(java.io.OutputStream, long, long)
	 */
	public synchronized void writeRange(OutputStream out, long offset, long len) throws IOException {
		out.write(data, (int)offset, (int)len);
	}
	
	/** (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.RandomData#writeBytes(byte[], long)
	 */
	public synchronized void writeBytes(byte[] buffer, long offset) {
		System.arraycopy(buffer, 0, data, (int)offset, buffer.length);
	}
	
	/**
	 * Closes the source and frees the memory buffer.
	 */
	public void close() {
		data = null;
	}

}
