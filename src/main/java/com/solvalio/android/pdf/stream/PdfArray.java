/*
 * An ordered PDF array backed by a Vector. The add, insertAt, set and remove mutators adopt or
 * release composite values as children, then call notifyParent so the change reaches the enclosing
 * object. write emits the elements in PDF syntax. copy duplicates the element list, then replaces
 * each PdfBaseObject element with its own copy through the shared copied table.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PdfArray extends CompositeObject
{
	/**
	 * Raw values: references stay unresolved here, and set can leave null slots.
	 */
	Vector elements;

	public PdfArray()
	{
		elements = new Vector();
	}
	
	/**
	 * Uses the same spacing as write, passing each delimiter character to getDecodeParms: a space
	 * between neighbours, but a newline before indexes 15, 31, 47 and so on.
	 */
	public static void writeFloatArray(ContentWriter writer, float[] vals)
	{
		writer.getDecodeParms('[');
		for (int xa = 0; xa < vals.length; xa++)
		{
			// Separate values with a delimeter
			if (xa > 0)
			{
				// Periodic newline in long arrays
				if ((xa + 1) % 16 == 0)
					writer.getDecodeParms('\n');
				else
					writer.getDecodeParms(' ');
			}

			writer.writeNumber(vals[xa], true);
		}
		writer.getDecodeParms(']');
	}

	
	public PdfObject get(int index)
	{
		return (PdfObject) elements.get(index);
	}

	@Override
	public PdfBaseObject copy(Hashtable copied)
	{
		PdfArray copy = (PdfArray) duplicate();
		copy.resolveAll(copied);
		return copy;
	}

	@Override
	public PdfBaseObject copy(Hashtable copied, String newContext)
	{
		return copy(copied);
	}
	
	public PdfIndirectReference insert(PdfObject obj, int position)
	{
		PdfIndirectReference ref = PdfIndirectReference.create(this, obj);
		insertAt(ref, position);
		return ref;
	}

	public void set(int index, PdfObject value)
	{
		// Setting past the end grows the array: set(5, v) on a 2-element array leaves indexes 2 to
		// 4 null.
		if (elements.size() <= index)
			elements.setSize(index + 1);
		elements.set(index, value);
		if (value instanceof CompositeObject)
			((CompositeObject) value).setParent(this);
		notifyParent();
	}

	@Override
	public void setParams(StandardEncryption encryption, int number, int generation)
	{
		for (int x = 0; x < elements.size(); x++)
			((PdfObject) elements.get(x)).setParams(encryption, number, generation);
	}

	/**
	 * Write the PDF version of the object
	 */
	@Override
	public void write(ByteCountingOutputStream writer, StandardEncryption encryption, int number, int generation) throws PdfException, IOException
	{
		writer.write('[');
		for (int x = 0; x < elements.size(); x++)
		{
			PdfObject value = (PdfObject) elements.get(x);
			if (x > 0)
			{
				// (x + 1) % 16 is 0 at index 15, 31, …, which breaks long arrays into lines of 16
				// values.
				if ((x + 1) % 16 == 0)
					writer.write('\n');
				else
					writer.write(' ');
			}
			value.write(writer, encryption, number, generation);
		}
		writer.write(']');
	}

	public PdfObject getObject(int index)
	{
		// Unlike get, this follows a reference to its target.
		return ((PdfObject) elements.elementAt(index)).resolve();
	}
	
	public void add(PdfObject value)
	{
		elements.addElement(value);
		if (value instanceof CompositeObject)
			((CompositeObject) value).setParent(this);
		notifyParent();
	}

	public void insertAt(PdfObject value, int loc)
	{
		elements.insertElementAt(value, loc);
		if (value instanceof CompositeObject)
			((CompositeObject) value).setParent(this);
		notifyParent();
	}

	public void resolveAll(Hashtable copied)
	{
		// A fresh vector means that any other holder of the old vector does not see the copied
		// elements.
		elements = new Vector(elements);
		for (int x = 0; x < elements.size(); x++)
		{
			PdfObject obj = (PdfObject) elements.get(x);

			// Values that are not PdfBaseObject are kept as they are; the rest are replaced by
			// copies and adopted by this array.
			if (obj instanceof PdfBaseObject)
			{
				obj = ((PdfBaseObject) obj).copy(copied);
				if (obj instanceof CompositeObject)
					((CompositeObject) obj).setParent(this);
			}

			elements.set(x, obj);
		}
	}

	@Override
	public void resolve(Hashtable copied, String newContext)
	{
		resolveAll(copied);
	}

	public int size()
	{
		return elements.size();
	}

	public PdfObject remove(int pos)
	{
		PdfObject value = (PdfObject) elements.remove(pos);
		// The removed composite is detached, so its later changes no longer notify this array.
		if (value instanceof CompositeObject)
			((CompositeObject) value).setParent((PdfBaseObject) null);
		notifyParent();
		return value;
	}

	public PdfIndirectReference newRef(PdfObject obj)
	{
		PdfIndirectReference ref = PdfIndirectReference.create(this, obj);

		add(ref);
		return ref;
	}

	@Override
	public PdfObject duplicate()
	{
		PdfArray copy = new PdfArray();
		// Only the list is copied; the copy shares its elements until resolveAll replaces them.
		copy.parent = null;
		copy.elements = new Vector(elements);

		return copy;
	}

	@Override
	public boolean sameValue(PdfObject obj) throws PdfException
	{
		// Equal only when the lengths match and each pair in order is equal by sameValue.
		if (obj instanceof PdfArray)
		{
			PdfArray arr = (PdfArray) obj;
			if (elements.size() == arr.elements.size())
			{
				for (int x = 0; x < elements.size(); x++)
				{
					if (!((PdfObject) elements.get(x)).sameValue((PdfObject) arr.elements.get(x)))
						return false;
				}

				return true;
			}
		}

		return false;

	}
	@Override
	public ObjectIterator iterator()
	{
		return new ArrayIterator(this);
	}
}
