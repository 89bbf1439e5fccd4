/*
 * Serves bytes from a list of byte-array chunks, starting at an absolute position, with peek,
 * mark/reset and skip. The constructor turns the start into a chunk index and offset through
 * locate. seekChunk then makes a chunk current and sets chunkLength, which is the chunk's array
 * length except for the last chunk, where only lastChunkLength bytes are readable. Reads and skips
 * move chunkIndex and offsetInChunk across chunk boundaries, and getPosition sums chunk lengths to
 * turn them back into an absolute offset.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.PdfException;

import java.util.Vector;

public class ChunkedInputStream extends PositionTrackingStream {
	private Vector chunks;
	private byte[] currentChunk;
	private boolean peeked = false;
	private int startChunk, startOffset, chunkIndex, offsetInChunk;
	/**
	 * Index of the last chunk as seen at construction; chunks added to the Vector afterwards are
	 * never reached.
	 */
	private int lastChunk;
	private int chunkLength;
	private int lastChunkLength;
	private int markChunk, markOffset;

	public ChunkedInputStream(Vector chunks, long start, int lastChunkLength) {
		this.chunks = chunks;
		StreamPosition startpos = locate(chunks, start);
		this.startChunk = startpos.chunk;
		this.startOffset = startpos.offset;
		this.lastChunk = chunks.size() - 1;
		this.lastChunkLength = lastChunkLength;
		markChunk = startChunk;
		markOffset = startOffset;
		seekChunk(startChunk, startOffset);
	}

	/**
	 * Walks the chunks, subtracting each full array length until pos falls inside one; with chunks
	 * of 5120 and 10240 bytes, pos 6000 gives chunk 1, offset 880.
	 */
	private StreamPosition locate(Vector chunks, long pos) {
		StreamPosition position = new StreamPosition();
		byte[] chunk = (byte[]) chunks.get(0);
		while (pos >= chunk.length) {
			position.chunk++;
			if (position.chunk >= chunks.size()) {
				// A position at or past the sum of all chunk array lengths has no chunk to land
				// in.
				throw sneakyThrow(new PdfException("Start of stream is past available content."));
			}
			pos -= chunk.length;
			chunk = (byte[]) chunks.get(position.chunk);
		}
		position.offset = (int) pos;
		return position;
	}

	private void seekChunk(int index, int offset) {
		chunkIndex = index;
		offsetInChunk = offset;
		currentChunk = (byte[]) chunks.get(chunkIndex);
		if (chunkIndex == lastChunk) {
			chunkLength = lastChunkLength;
		} else {
			chunkLength = currentChunk.length;
		}
	}

	/**
	 * Returns the next byte without consuming it, or -1 at the end of the data.
	 */
	@Override
	public int peek() {
		peeked = true;
		if (offsetInChunk < chunkLength) {
			return currentChunk[offsetInChunk] & 0xFF;
		}
		// With the current chunk used up, the next chunk's first byte is returned without moving
		// to it.
		if (chunkIndex < lastChunk) {
			byte[] nextChunk = (byte[]) chunks.get(chunkIndex + 1);
			return nextChunk[0] & 0xFF;
		}
		return -1;
	}

	@Override
	public long getPosition() {
		long pos = 0;
		for (int p = 0; p < chunkIndex; p++) {
			byte[] chunk = (byte[]) chunks.get(p);
			pos += chunk.length;
		}
		pos += offsetInChunk;
		return pos;
	}

	@Override
	public synchronized void mark(int readlimit) {
		markChunk = chunkIndex;
		markOffset = offsetInChunk;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read() {
		peeked = false;
		if (offsetInChunk < chunkLength) {
			return currentChunk[offsetInChunk++] & 0xFF;
		}
		if (chunkIndex < lastChunk) {
			chunkIndex++;
			seekChunk(chunkIndex, 0);
			return currentChunk[offsetInChunk++] & 0xFF;
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		peeked = false;
		// -1 comes back only when no bytes remain before any copying; a request that runs off the
		// end returns the shorter count instead.
		if (chunkIndex >= lastChunk && offsetInChunk >= chunkLength) {
			return -1;
		}
		int spaceInChunk;
		int chunkCount;
		int count = len;
		while (true) {
			spaceInChunk = chunkLength - offsetInChunk;
			chunkCount = Math.min(spaceInChunk, count);
			System.arraycopy(currentChunk, offsetInChunk, b, off, chunkCount);
			off += chunkCount;
			count -= chunkCount;
			if (count <= 0) {
				break;
			}
			if (chunkIndex >= lastChunk) {
				// no more data: leave the position at the end of the last chunk
				seekChunk(chunkIndex, chunkLength);
				return len - count;
			}
			seekChunk(chunkIndex + 1, 0);
		}
		// chunkCount is the size of the final copy; e.g. len 10 with 4 bytes left in the chunk
		// copies 4, moves on, copies 6 and ends at offset 6.
		offsetInChunk += chunkCount;
		return len;
	}

	@Override
	public synchronized void reset() {
		seekChunk(markChunk, markOffset);
	}

	@Override
	public long skip(long n) {
		if (chunkIndex >= lastChunk && offsetInChunk >= chunkLength) {
			return -1;
		}
		int spaceInChunk;
		long count = n;
		while (count > 0) {
			if (chunkIndex > lastChunk) {
				break;
			}
			if (offsetInChunk >= chunkLength) {
				if (chunkIndex >= lastChunk) {
					break;
				}
				seekChunk(chunkIndex + 1, 0);
				continue;
			}
			spaceInChunk = chunkLength - offsetInChunk;
			if (spaceInChunk >= count) {
				offsetInChunk += count;
				return n;
			} else {
				count -= spaceInChunk;
				if (chunkIndex < lastChunk) {
					seekChunk(chunkIndex + 1, 0);
				} else {
					seekChunk(chunkIndex, chunkLength);
					return n - count;
				}
			}
		}
		return n - count;
	}

	/**
	 * Throws the given exception without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception passes through without a throws clause;
		// the return type lets callers write throw sneakyThrow(...) to end a code path.
		throw (T) thrown;
	}
}
