package com.solvalio.android.writer.xref;

/**
 * Cross reference entry of a free object. Instead of an offset it holds the
 * number of the next free object.
 */
public class FreeXRefEntry extends XRefEntry {

	/**
	 * It stays 0 unless linked, which ends the free chain by pointing back to object 0.
	 */
	private int nextFree = 0;

	public FreeXRefEntry(int objNo, int gen) {
		super(objNo, gen, 0);
	}

	@Override
	public String formatEntry(long firstOffset) {
		// The next free number fills the offset column, and firstOffset is not added.
		return offsetFormat.format(nextFree) + " " + genFormat.format(generation) + " f \n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setNextFree(int newNextFree) {
		nextFree = newNextFree;
	}
	
	public int getNextFree() {
		return nextFree;
	}
}
