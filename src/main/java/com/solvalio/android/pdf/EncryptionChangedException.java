package com.solvalio.android.pdf;

/**
 * An <code>PdfException</code> thrown when the document's encryption has changed, so
 * the document can't be saved by saveDocument().  saveCopy() must be used.
 */
public class EncryptionChangedException extends PdfException {
	public EncryptionChangedException() {
		// Fixed message with no cause; the type alone signals that saveCopy() is required.
		super(
				"Document cannot be saved using the saveDocument() method because the document's encyrption has changed.  Use saveCopy().");
	}
}
