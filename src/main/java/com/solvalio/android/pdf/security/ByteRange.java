package com.solvalio.android.pdf.security;

/**
 * One start/length pair of a signature's ByteRange: the bytes of the file that the signature
 * covers.
 */
public class ByteRange {
	private int start;
	private int length;

	public ByteRange(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	/**
	 * The offset just past the range.
	 */
	public int getEnd() {
		return start + length;
	}
}
