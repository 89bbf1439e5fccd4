package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An indirect reference, identified by an object number, a generation number
 * and the cross-reference table of its document.
 */
public class PdfIndirectReference extends PdfBaseObject {

	private int objectNumber;
	private int generation;
	private XRefTable context;

	public PdfIndirectReference(XRefTable context, int objectNumber, int generation) {
		this.objectNumber = objectNumber;
		this.generation = generation;
		this.context = context;
	}

	/**
	 * Returns an indirect reference to <code>pdo</code> in the document of
	 * <code>parent</code>
	 * @param parent the object that will hold the reference
	 * @param pdo the object to reference
	 * @return the reference
	 */
	public static PdfIndirectReference create(PdfBaseObject parent, PdfObject pdo) {
		// Without a document context, a headless reference is created that holds the object
		// directly.
		XRefTable xr = parent.getContext();
		// No document context: create a headless reference
		if (xr == null) {
			return new HeadlessReference(pdo);
		}
		if (pdo instanceof PdfBaseObject) {
			return wrap(xr, (PdfBaseObject) pdo);
		}
		
		// Plain object: add it to the document
		return xr.addObjectDeep(pdo);
	}

	/**
	 * Reuses the existing reference of the object if it belongs to the same
	 * document, otherwise adds the object to the document.
	 * 
	 * @param xr the document's cross-reference table
	 * @param ref the object to reference
	 * @return the reference
	 */
	private static PdfIndirectReference wrap(XRefTable xr, PdfBaseObject ref) {
		// Referred doc differs from reference doc, carry object over into xref
		if (ref.getContext() != xr) {
			// The object belongs to another document, so it and what it refers to are added to
			// this one.
			return xr.addObjectDeep(ref);
		} 
		
		// If the parent is already an indirect reference, use that reference
		if (ref.getParent() instanceof PdfIndirectReference) {
			// The object was loaded through a reference, so that reference is reused instead of
			// adding a second copy.
			return (PdfIndirectReference) ref.getParent();
		}
		
		// Duplicate if source was a composite object
		if (ref instanceof CompositeObject)
			ref = (PdfBaseObject) ((CompositeObject)ref).duplicate();

		return xr.addObjectDeep(ref);

	}

	@Override
	public PdfObject resolve() {
		// resolve further: indirect ref can return another indirect ref
		PdfObject pdo = context.loadObject(this);
		if(pdo == null){
			// the object could not be loaded
			return null;
		}
		return pdo.resolve();
			

	}

	@Override
	public PdfBaseObject copy(Hashtable copies) {
		return copy(copies, "");
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.stream.PdfBaseObject#copy(java.util.Hashtable, java.lang.String)
	 */
	@Override
	public PdfBaseObject copy(Hashtable copies, String deleteKey) {

		// copies maps each original reference to its copy. A reference seen again returns the same
		// copy, so shared targets stay shared.
		PdfIndirectReference dup = (PdfIndirectReference) copies.get(this);
		if (dup == null) {
			PdfObject pdo = resolve();
			// An unloadable target gives a null copy, which callers keep the original for.
			if (pdo != null) {
				// Composite objects are duplicated before their children are copied
				if (pdo instanceof CompositeObject) {
					pdo = ((CompositeObject) pdo).duplicate();
				}
				// The copy is headless: it holds the object and is not tied to a document.
				HeadlessReference indr = new HeadlessReference(pdo);
				// Register the copy before going deeper so circular
				// references end here
				copies.put(this, indr);
				// If composite resolve references in the duplicate object
				if (pdo instanceof CompositeObject) {
					((CompositeObject) pdo).resolve(copies, deleteKey);
				}
				dup = indr;
			}
		}
		return dup;

	}

	@Override
	public void setValue(PdfObject pdo) {
		// Replaces the object this number maps to in the document's table.
		context.putObject(this, pdo);
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws IOException {
		// Written in PDF reference form, e.g. object 12 generation 0 writes "12 0 R". Encryption
		// does not apply to a reference.
		out.writeString(Integer.toString(objectNumber) + " " + generation + " R");
	}

	@Override
	public XRefTable getContext() {
		return context;
	}
	
	
	/**
	 * Return the object number of the reference.
	 * 
	 * @return Object number
	 */
	public int getObjectNumber() {
		return objectNumber;
	}

	@Override
	public int intValue() {
		return resolve().intValue();
	}

	@Override
	public boolean sameValue(PdfObject pdo2) throws PdfException {
		// Both sides are resolved, so two references are equal when their targets hold the same
		// value.
		PdfObject other = pdo2 instanceof PdfIndirectReference ? pdo2.resolve() : pdo2;
		return resolve().sameValue(other);
	}
	
	@Override
	public double doubleValue() {
		return resolve().doubleValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PdfIndirectReference) {
			PdfIndirectReference idx = (PdfIndirectReference)obj;
			// The context is compared by identity, so the same numbers in another document do not
			// match.
			return idx.objectNumber == objectNumber && idx.generation == generation && idx.context == context;
		}
		return false;
	}

	/**
	 * We are a reference.
	 */
	@Override
	public PdfIndirectReference toReference() {
		return this;
	}
	
	/**
	 * Returns null as a reference has no parent
	 */
	@Override
	public PdfBaseObject getParent() {
		return null;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal references hash alike.
		return objectNumber ^ generation ^ context.hashCode();
	}

	/**
	 * Gets the generation number of the Indirect Reference.
	 * 
	 * @return The Generation Number.
	 */
	public int getGeneration() {
		return generation;
	}

	@Override
	public String toString() {
		return objectNumber + " " + generation + " R";
	}
	
	

}
