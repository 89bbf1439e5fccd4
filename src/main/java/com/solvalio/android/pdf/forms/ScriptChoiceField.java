/*
 * A choice field that takes values from scripts. A Java array or Rhino NativeArray becomes a
 * multi-value selection, and any other value becomes a single string. Both routes skip commit,
 * refresh annotations and pass no saved flags. The field counts as empty, and so hidden, when its
 * first selected value is blank.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.upload.FormGroup;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;

import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import org.mozilla.javascript.NativeArray;

public class ScriptChoiceField extends ChoiceField implements FormGroup
{
	public ScriptChoiceField (AcroForm acroForm, AcroField parent,
			PdfDictionary dictionary, PageResources resources, ViewerContext viewerContext,
			int pageIndex, int fieldIndex, DestinationTable destinations,
			boolean recurse, Stack<AcroField> checkedFields)
			throws PdfException
	{
		super (acroForm, parent, dictionary, resources, viewerContext, pageIndex, fieldIndex, destinations, recurse, checkedFields);
	}

	@Override
	protected void setValue (Object value) throws PdfSyntaxException
	{
		if (value instanceof Object[])
		{
			Object[] objs = (Object[]) value;
			setSelectedValues(new Vector(Arrays.asList(objs)), false, true, null);
		}
		else if (value instanceof NativeArray)
		{
			// Rhino array elements are used as they come, without converting them to strings.
			Object[] ids = ((NativeArray) value).toArray();
			setSelectedValues(new Vector(Arrays.asList(ids)), false, true, null);
		}
		else setValue(PdfValueUtils.toStringOrNull(value), false, true, null);
	}

	@Override
	public boolean isEmpty() {
		// getFirstValue returns null when nothing is selected.
		return PdfValueUtils.isBlank(getFirstValue());
	}
	
	@Override
	public boolean isHidden() {
		return isEmpty();
	}
}
