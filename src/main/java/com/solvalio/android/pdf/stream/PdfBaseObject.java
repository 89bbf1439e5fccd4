package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.content.XRefTable;

import java.util.Hashtable;

/**
 * Base for PDF objects that can be copied deeply, belong to a document context
 * and can be placed under a parent object.
 */
public abstract class PdfBaseObject extends PdfObject {
	
	/**
	 * Get a deep copy of this object.
	 * 
	 * @param visited Table which holds our references we've already visited
	 * 
	 * @return PdfBaseObject New copy
	 */
	public abstract PdfBaseObject copy(Hashtable visited);

	/**
	 * Get a deep copy of this object.
	 * 
	 * @param visited Table which holds our references we've already visited
	 * @param deleteKey This is a key to check child dictionaries for and delete.
	 * 
	 * @return PdfBaseObject New copy
	 */
	public abstract PdfBaseObject copy(Hashtable visited, String deleteKey);
	
	/**
	 * Revises the value of the object (for most objects, the value may not be
	 * changed).
	 * 
	 * @param pdo
	 *           The new object to reference
	 */
	public abstract void setValue(PdfObject pdo);
	
	/**
	 * Get the document context of this object
	 */
	@Override
	public abstract XRefTable getContext();
	
	/**
	 * Returns a reference to this object
	 */
	public abstract PdfIndirectReference toReference();

	/**
	 * Get our parent object
	 */
	public abstract PdfBaseObject getParent(); 
	
}
