package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.source.RandomData;

import java.io.IOException;

/**
 * <code>PdfInputStream</code> provides a buffered input stream for
 * reading from a {@link RandomData} source.
 * 
 */
public class PdfInputStream extends PositionTrackingStream {
	/**
	 * Random access to the file or stream of bytes containing the PDF data.
	 */
	private RandomData source;

	/**
	 * Current position in the PDF.
	 */
	private long position;

	/**
	 * Total size of the source, read once in the constructor; all reads stop at this offset.
	 */
	private long length;

	/**
	 * Current reading position in the buffer.
	 */
	private int bufferPos = 0;

	/**
	 * Length of the data in the buffer.
	 */
	private int bufferLimit = 0;

	/**
	 * Buffered data from the source.
	 */
	private byte[] buffer = new byte[64];

	/**
	 * Creates a new <code>PdfInputStream</code>.
	 * 
	 * @param source
	 *            The random access data.
	 * 
	 * @throws PdfException
	 *             If an error occurs when reading from the source.
	 */
	public PdfInputStream(RandomData source) throws PdfException {
		try {
			this.source = source;
			position = 0;
			length = source.getLength();
		} catch (IOException ex) {
			throw new PdfException("Error creating PDF input stream.", ex);
		}
	}

	/**
	 * Creates a new <code>PdfInputStream</code>.
	 * 
	 * @param source
	 *            The random access data.
	 * @param position
	 *            The starting position in the random access data.
	 * 
	 * @throws PdfException
	 *             If an error occurs when reading from the source.
	 */
	public PdfInputStream(RandomData source, long position) {
		try {
			this.source = source;
			this.position = position;
			length = source.getLength();
		} catch (IOException ex) {
			// PdfException is thrown without being declared
			throw sneakyThrow(new PdfException("Error creating PDF input stream.", ex));
		}
	}

	/**
	 * Returns the value of the next byte in the input stream but does not remove it.
	 * 
	 * @return The value of the byte or -1 if the end of the stream has been
	 *         reached.
	 * 
	 * @throws IOException
	 *             If an error occurs reading source data.
	 */
	@Override
	public int peek() throws IOException {
		int value = -1;

		if (position < length) {
			// While bufferPos < bufferLimit, buffer[bufferPos] is always the byte at position, so
			// no source read is needed.
			if (bufferPos < bufferLimit) {
				value = buffer[bufferPos] & 0xFF;
			} else {
				// The refill starts at position, and neither position nor bufferPos moves, so the
				// next read() returns this same byte. A refill of zero or fewer bytes leaves the
				// result at -1.
				bufferLimit = source.read(position, buffer, 0, buffer.length);

				if (bufferLimit > 0) {
					bufferPos = 0;
					value = buffer[bufferPos] & 0xFF;
				}
			}
		}

		return value;
	}

	/**
	 * Returns the current position of this <code>PdfInputStream</code> object.
	 */
	@Override
	public long getPosition() {
		return position;
	}

	/**
	 * Reads one byte from the input stream.
	 * 
	 * @return The value of the byte read, or -1 if the end of the stream has
	 *         been reached
	 * 
	 * @throws IOException
	 *             If an error occurs reading from the source.
	 */
	@Override
	public int read() throws IOException {
		int value = -1;

		if (position < length) {
			if (bufferPos < bufferLimit) {
				// Position and bufferPos advance together to keep the buffer in step with the
				// stream offset.
				++position;
				value = buffer[bufferPos++] & 0xFF;
			} else {
				bufferLimit = source.read(position, buffer, 0, buffer.length);

				if (bufferLimit > 0) {
					++position;
					bufferPos = 0;
					value = buffer[bufferPos++] & 0xFF;
				}
			}
		}

		return value;
	}

	/**
	 * Reads bytes from the input stream, up to the length passed in or the end
	 * of the stream, whichever is less.
	 * 
	 * @param rgb
	 *            The array of bytes to read into.
	 * 
	 * @return Number of bytes read, or -1 if the end of the stream has been
	 *         reached.
	 * 
	 * @throws IOException
	 *             If an error occurs when reading from the source.
	 */
	@Override
	public int read(byte[] rgb) throws IOException {
		return read(rgb, 0, rgb.length);
	}

	/**
	 * Reads up to <code>len</code> bytes from the input stream into an array of
	 * bytes.
	 * 
	 * @param rgb
	 *            The array of bytes.
	 * @param offset
	 *            The starting offset in the byte array.
	 * @param len
	 *            The maximum number of bytes to read.
	 * 
	 * @return The total number of bytes read into the buffer, or -1 if there is
	 *         no more data because the end of the stream has been reached.
	 * 
	 * @throws IOException
	 *             If an error occurs when reading from the source.
	 */
	@Override
	public int read(byte[] rgb, int offset, int len) throws IOException {
		// Caps the request at the bytes left: length 100, position 95 and len 10 give 5. With
		// nothing left the result is -1; with len 0 and data left it is 0.
		int value = (int) Math.min(length - position, len);

		if (value > 0) {
			if (bufferPos < bufferLimit) {
				// The buffer serves the request only when it holds strictly more bytes than
				// requested. Otherwise it is emptied and the range is read straight from the
				// source at position, so the buffer never lags behind position.
				if ((bufferLimit - bufferPos) > value) {
					System.arraycopy(buffer, bufferPos, rgb, offset, value);
					bufferPos += value;
				} else {
					bufferLimit = 0;
					source.read(position, rgb, offset, value);
				}
			} else {
				source.read(position, rgb, offset, value);
			}

			position += value;
		} else {
			value = (len == 0 && position < length) ? 0 : -1;
		}

		return value;
	}

	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased, so this cast never fails at runtime and the checked exception
		// propagates as is. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}
}
