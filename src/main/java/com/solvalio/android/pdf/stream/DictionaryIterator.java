/*
 * Walks the values of a PdfDictionary through one enumeration taken at construction, returning
 * each stored object as held, without resolving indirect references.
 */
package com.solvalio.android.pdf.stream;

import java.util.Enumeration;

class DictionaryIterator implements ObjectIterator {
	
	final PdfDictionary dictionary;
 	Enumeration elements;
	
	public DictionaryIterator(PdfDictionary dictionary) {
		this.dictionary = dictionary;
		this.elements = dictionary.values();
	}
	

	@Override
	public PdfObject next() {		
		// Throws when no element remains, so check hasMore first.
		return (PdfObject)elements.nextElement();
	}

	@Override
	public boolean hasMore() {
		return elements.hasMoreElements();
	}
}
