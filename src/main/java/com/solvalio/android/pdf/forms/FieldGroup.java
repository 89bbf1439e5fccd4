/*
 * A non-terminal form field that only holds child AcroFields and passes most work on to them.
 * Script XML, saved field content, the encoded value string and incoming form data each go through
 * the kids in order. Its own value, calculation, dictionary loading, defaults and reset are
 * no-ops. It is never reported empty or hidden and has no field type.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.Vector;

public class FieldGroup extends AcroField
{
	protected FieldGroup (AcroForm acroForm, AcroField parent,
			PdfDictionary dictionary, PageResources resources, ViewerContext viewerContext,
			int pageIndex, int fieldIndex, DestinationTable destinations,
			boolean recurse, Stack<AcroField> checkedFields)
			throws PdfException
	{
		super (acroForm, parent, dictionary, resources, viewerContext, pageIndex, fieldIndex, destinations, recurse, checkedFields);
	}

	@Override
	protected void setFromScript (FormNode root)
	{
		// Each child appends its own XML under the same root node.
		if (kids != null)
		{
			for (int i = 0; i < kids.size (); i++)
				((AcroField) kids.get (i)).writeXml (root);

			return;
		}
	}

	@Override
	protected void applyCalculation (FormNode calcResult, FormNode field) {
	}

	@Override
	protected void loadFromDictionary (AcroField parent, PdfDictionary fieldDictionary)
	{
	}

	@Override
	protected void writeContent (ByteCountingOutputStream out) throws PdfException, IOException
	{
		// Every child's dictionary is written directly between << and >> inside one /Kids array,
		// in list order.
		if (kids != null)
		{
			out.writeString ("/Kids [\n");
			for (int i = 0; i < kids.size (); i++)
			{
				AcroField field = (AcroField) kids.get (i);
				out.writeString ("<<\n");
				field.writeField (out);
				out.writeString (">>\n");
			}
			out.writeString ("]\n");
		}
	}

	@Override
	protected void setValue (Object value)
	{

	}

	@Override
	protected void writeValue (StringBuffer xfdfBuffer, boolean ignoreReadOnly)
			throws UnsupportedEncodingException
	{
		if (kids != null && kids.size () > 0)
		{
			// Becomes true only after a writable child has written, so no separator comes before
			// the first written value.
			boolean append = false;
			for (int i = 0; i < kids.size (); i++)
			{
				AcroField field = (AcroField) kids.get (i);

				if (append)
					xfdfBuffer.append ('&');

				// Children that are not writable add nothing; ignoreReadOnly is passed on so
				// nested groups apply the same rule.
				if (field.isWritable (ignoreReadOnly))
				{
					field.writeValue (xfdfBuffer, ignoreReadOnly);

					append = true;
				}
			}
		}
	}

	@Override
	protected void setFromForm (FormNode root) throws PdfSyntaxException
	{
		// Each "field" node is matched to a direct child by its name attribute; nodes with no name
		// or no matching child are skipped.
		Vector nodes = root.getChildren ("field");
		if (nodes != null && nodes.size () > 0)
		{
			for (int i = 0; i < nodes.size (); i++)
			{
				FormNode field = (FormNode) nodes.get (i);
				if (field != null)
				{
					String name = PdfValueUtils.toStringOrNull(field.getAttribute ("name"));
					if (name != null)
					{
						AcroField f = getChild (name);
						if (f != null)
							f.fillFromData (field);
					}
				}
			}
		}
	}

	@Override
	protected boolean isEmpty ()
	{
		// A group never counts as empty, whatever its children hold.
		return false;
	}

	@Override
	public String getType ()
	{
		// A group has no field type of its own.
		return null;
	}

	@Override
	protected void setDefault (FormNode root)
	{
	}

	@Override
	public boolean isHidden ()
	{
		return false;
	}

	@Override
	protected void resetValue() {
	}

}
