/*
 * Wraps an in-memory object so it can stand where an indirect reference is expected, with no
 * cross-reference context. resolve forwards to the target. A composite target gets this wrapper as
 * its parent, so the target's change notices reach setValue here and are discarded. Writing always
 * fails. Equality uses the target's identity, so two wrappers of the same object are equal and
 * share its hash code.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class HeadlessReference extends PdfIndirectReference
{
	private PdfObject target;
	
	public HeadlessReference(PdfObject obj)
	{
		super(null, 0, 0);
		this.target = obj;
		if (target instanceof CompositeObject)
			((CompositeObject) target).setParent(this);
	}
	
	@Override
	public PdfObject resolve()
	{
		return target.resolve();
	}

	@Override
	public void setValue(PdfObject obj)
	{
	}
	
	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption encryption, int lastObjNum, int nextObjNum) throws IOException
	{
		throw new IOException("Headless references can not be written.");
	}
	
	@Override
	public XRefTable getContext()
	{
		return null;
	}
	
	@Override
	public boolean equals(Object o)
	{
		return (o instanceof HeadlessReference) && target == ((HeadlessReference)o).target;
	}
	
	@Override
	public int hashCode()
	{
		return target.hashCode();
	}
	
	@Override
	public String toString()
	{
		return "HRef ->" + target.toString();
	}
}
