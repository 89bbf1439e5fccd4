package com.solvalio.android.writer.xref;

import java.text.DecimalFormat;

/**
 * Cross reference entry of an in-use object: object number, generation and
 * byte offset.
 */
public class XRefEntry implements Comparable {

	/**
	 * Fixed widths keep every classic xref line at 20 bytes.
	 */
	protected static final DecimalFormat offsetFormat = new DecimalFormat(
			"0000000000"); //$NON-NLS-1$
	protected static final DecimalFormat genFormat = new DecimalFormat("00000");  //$NON-NLS-1$

	protected int objectNumber;
	protected int generation;
	protected long offset;

	public XRefEntry(int objNo, int gen, long fileOffset) {
		objectNumber = objNo;
		generation = gen;
		offset = fileOffset;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * With an offset of 15, firstOffset 100 and generation 0, this gives "0000000115 00000 n \n".
	 */
	public String formatEntry(long firstOffset) {
		return offsetFormat.format(offset + firstOffset) + " "   //$NON-NLS-1$
				+ genFormat.format(generation) + " n \n";  //$NON-NLS-1$
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGeneration() {
		return generation;
	}

	/**
	 * Compare based on the object number only; entries with the same object
	 * number compare as equal.
	 */
	@Override
	public int compareTo(Object other) {
		// Any object that is not an XRefEntry throws ClassCastException.
		if (!(other instanceof XRefEntry))
			throw new ClassCastException();

		XRefEntry o = (XRefEntry) other;
		return getObjectNumber() < o.getObjectNumber() ? -1 : 
			getObjectNumber() > o.getObjectNumber() ? 1 : 0;
	}
}
