package com.solvalio.android.pdf.stream;

/**
 * An object used to iterate over the PdfObject values within a PdfBaseObject.
 */
public interface ObjectIterator
{
	/**
	 * Get the next iterated object.
	 * 
	 * @return The next object.
	 */
	public PdfObject next();

	/**
	 * @return True if there's more objects to iterate over.
	 */
	public boolean hasMore();
}
