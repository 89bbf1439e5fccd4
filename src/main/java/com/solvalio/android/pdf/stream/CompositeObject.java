package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.content.XRefTable;

import java.util.Hashtable;

/**
 * A PDF object that can contain other PDF objects.
 */
public abstract class CompositeObject extends PdfBaseObject
{
	/**
	 * An object has only one parent. Adding it to a second container moves its notices to that
	 * container.
	 */
	protected PdfBaseObject parent;

	/**
	 * Called when a contained object has changed; passes the change on to
	 * the parent.
	 * 
	 * @param obj The object that has just been changed or updated.
	 */
	@Override
	public void setValue(PdfObject obj)
	{
		notifyParent();
	}
	
	/**
	 * Callers detach a child by passing null.
	 */
	public void setParent(PdfBaseObject obj)
	{
		parent = obj;
	}

	@Override
	public XRefTable getContext()
	{
		return parent != null ? parent.getContext() : null;
	}

	public abstract void resolve(Hashtable copied, String newContext);

	public abstract PdfObject duplicate();

	public abstract ObjectIterator iterator();

	/**
	 * Passes changes up the chain until an object has no parent or ignores setValue, as
	 * HeadlessReference does.
	 */
	protected void notifyParent()
	{
		if (parent != null)
			parent.setValue(this);
	}
	
	/**
	 * Returns the nearest ancestor reference, or null when the object is detached.
	 */
	@Override
	public PdfIndirectReference toReference()
	{
		if (parent != null)
			return parent.toReference();
		return null;
	}
	
	@Override
	public PdfBaseObject getParent()
	{
		return parent;
	}
}
