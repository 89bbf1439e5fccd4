package com.solvalio.android.pdf.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A byte buffer which accepts incoming bytes and appends them to one of a set of chunks,
 * which increase exponentially in size.
 */
public class ChunkedByteBuffer {
	/**
	 * buffer is always the last entry of chunks and bufferLength its filled part. Every earlier
	 * chunk is completely full.
	 */
	private byte[] buffer;
	private int bufferLength;
	private Vector chunks;
	private int totalLength;
	
	/**
	 * Creates a ChunkedByteBuffer with a single initial chunk of 5k.
	 */
	public ChunkedByteBuffer() {
		buffer = new byte[5 * 1024];
		bufferLength = 0;
		chunks = new Vector();
		chunks.add(buffer);
	}
	
	/**
	 * Create a ChunkedByteBuffer with a default size of initialSize, and a single chunk of
	 * this size.
	 * 
	 * @param initialSize the size of the first chunk.
	 */
	public ChunkedByteBuffer(int initialSize) {
		buffer = new byte[initialSize];
		bufferLength = 0;
		chunks = new Vector();
		chunks.add(buffer);
	}
	
	/**
	 * Create a ChunkedByteBuffer based on an existing array.
	 * 
	 * @param existing an existing array of bytes.
	 */
	public ChunkedByteBuffer(byte[] existing) {
		// The given array itself becomes the first chunk and counts as full, so the next append
		// opens a new chunk.
		buffer = existing;
		bufferLength = existing.length;
		chunks = new Vector();
		chunks.add(buffer);
		totalLength = existing.length;
	}

	
	/**
	 * Add a single byte to the buffer. This will be added to the last chunk unless
	 * the chunk is full, in which case a new chunk will be created.
	 * 
	 * @param b the byte to add
	 */
	public void append(byte b) {
		if (bufferLength >= buffer.length) {
			// Each new chunk is twice the size of the previous one, capped at 10 MB: 5k, 10k, 20k
			// and so on.
			buffer = new byte[Math.min(10 * 1024 * 1024, buffer.length * 2)];
			bufferLength = 0;
			chunks.add(buffer);
		}
		buffer[bufferLength++] = b;
		totalLength++;
	}

	public void writeTo(OutputStream os) throws IOException {
		// Earlier chunks are written whole; the last one only up to bufferLength.
		for (int c = 0; c < chunks.size() - 1; c++) {
			byte[] chunk = (byte[]) chunks.get(c);
			os.write(chunk);
		}
		if (bufferLength > 0) {
			os.write(buffer, 0, bufferLength);
		}
	}

	public void append(byte[] bytes) {
		int bytesPos = 0;
		// Fills what is left of the current chunk, then opens doubled chunks until the rest fits.
		while (bufferLength + (bytes.length - bytesPos) > buffer.length) {
			// doesn't fit in current chunk: add bytes which do fit, then add a new chunk
			int leftInChunk = buffer.length - bufferLength;
			System.arraycopy(bytes, bytesPos, buffer, bufferLength, leftInChunk);
			bytesPos += leftInChunk;
			buffer = new byte[Math.min(10 * 1024 * 1024, buffer.length * 2)];
			bufferLength = 0;
			chunks.add(buffer);
		}
		System.arraycopy(bytes, bytesPos, buffer, bufferLength, bytes.length - bytesPos);
		bufferLength += bytes.length - bytesPos;
		totalLength += bytes.length;
	}

	public void append(byte[] bytes, int off, int length) {
		int bytesPos = off;
		int bytesAdded = 0;
		while (bufferLength + (length - bytesAdded) > buffer.length) {
			// doesn't fit in current chunk: add bytes which do fit, then add a new chunk
			int leftInChunk = buffer.length - bufferLength;
			System.arraycopy(bytes, bytesPos, buffer, bufferLength, leftInChunk);
			bytesPos += leftInChunk;
			bytesAdded += leftInChunk;
			buffer = new byte[Math.min(10 * 1024 * 1024, buffer.length * 2)];
			bufferLength = 0;
			chunks.add(buffer);
		}
		System.arraycopy(bytes, bytesPos, buffer, bufferLength, length - bytesAdded);
		bufferLength += length - bytesAdded;
		totalLength += length;
	}

	/**
	 * Returns the contents of this buffer as a single array.
	 */
	public byte[] toByteArray() {
		byte[] total = new byte[totalLength];
		int position = 0;
		for (int c = 0; c < chunks.size() - 1; c++) {
			byte[] chunk = (byte[]) chunks.get(c);
			System.arraycopy(chunk, 0, total, position, chunk.length);
			position += chunk.length;
		}
		System.arraycopy(buffer, 0, total, position, bufferLength);
		return total;
	}


	/**
	 * Retrieves the first length bytes of the buffer as a single array.
	 * @param length number of bytes to return
	 */
	public byte[] prefix(int length) {
		// Takes bytes from the chunk arrays in order. A length beyond the space of all chunks
		// makes chunks.get throw.
		byte[] prefix = new byte[length];
		int pos = 0, chunkIndex = 0;
		while (pos < length) {
			byte[] chunk = (byte[]) chunks.get(chunkIndex);
			if (length - pos > chunk.length){
				System.arraycopy(chunk, 0, prefix, pos, chunk.length);
				pos += chunk.length;
			} else {
				System.arraycopy(chunk, 0, prefix, pos, length - pos);
				pos = length;
			}
			chunkIndex++;
		}
		return prefix;
	}

	/**
	 * Copies from start inclusive to end exclusive. With a 5120-byte first chunk, start 5000 and
	 * end 6000 take 120 bytes from chunk 0 and 880 from chunk 1.
	 */
	public byte[] copyRange(int start, int end) {
		if (start < 0) {
			throw new ArrayIndexOutOfBoundsException(start);
		}
		if (end > totalLength) {
			throw new ArrayIndexOutOfBoundsException(end);
		}
		if (start > end) {
			throw new ArrayIndexOutOfBoundsException(end - start);
		}
		int chunkStart = 0;
		int i = 0;
		for (; i < chunks.size(); i++) {
			byte[] chunk = (byte[]) chunks.get(i);
			if (start >= chunkStart && start < chunkStart + chunk.length) {
				break;
			}
			chunkStart += chunk.length;
		}
		// Only start == end can lie past every chunk. The copy loop then runs zero times, whatever
		// chunk index it starts from.
		if (i >= chunks.size()) {
			i = 0;
		}
		byte[] substring = new byte[end - start];
		int lengthCopied = 0;
		int pos = start;
		while (pos < end && i < chunks.size()) {
			byte[] chunk = (byte[]) chunks.get(i);
			lengthCopied = Math.min(chunk.length - (pos - chunkStart), end - pos);
			System.arraycopy(chunk, pos - chunkStart, substring, pos - start, lengthCopied);
			pos += lengthCopied;
			i++;
			chunkStart += chunk.length;
		}
		return substring;
	}

	/**
	 * An index at or past totalLength gives -1, and a stored byte 0xFF also reads as -1.
	 */
	public byte byteAt(int i) {
		if (i < totalLength) {
			byte[] chunk = (byte[]) chunks.get(0);
			int chunkNumber = 0;
			while (i >= chunk.length) {
				i -= chunk.length;
				chunkNumber++;
				chunk = (byte[]) chunks.get(chunkNumber);
			}
			return chunk[i];
		}
		return -1;
	}

	public int getSize() {
		return totalLength;
	}

	public byte[] concat(byte[] suffix) {
		byte[] total = new byte[totalLength + suffix.length];
		int position = 0;
		for (int c = 0; c < chunks.size() - 1; c++) {
			byte[] chunk = (byte[]) chunks.get(c);
			System.arraycopy(chunk, 0, total, position, chunk.length);
			position += chunk.length;
		}
		System.arraycopy(buffer, 0, total, position, bufferLength);
		position += bufferLength;
		System.arraycopy(suffix, 0, total, position, suffix.length);
		return total;
	}

	public PositionTrackingStream newStream(int startPosition) {
		// The stream shares this chunk list but fixes bufferLength and the last chunk now, so
		// bytes appended later are not seen by it.
		return new ChunkedInputStream(chunks, (long) startPosition, bufferLength);
	}
}
