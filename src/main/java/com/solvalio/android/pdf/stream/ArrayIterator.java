/*
 * Walks a PdfArray's elements in index order through the ObjectIterator interface by wrapping the
 * iterator of the array's Vector, which is taken when the iterator is built.
 */
package com.solvalio.android.pdf.stream;

import java.util.Iterator;

/**
 * A helper class to iterate over a PdfArray.
 */
class ArrayIterator implements ObjectIterator
{ 
	final PdfArray array;
	Iterator iterator;
	
	public ArrayIterator(PdfArray array)
	{
		this.array = array;
		iterator = array.elements.iterator();
	}
	
	@Override
	public PdfObject next()
	{
		return (PdfObject) iterator.next();
	}
	
	@Override
	public boolean hasMore()
	{
		return iterator.hasNext();
	}
}
