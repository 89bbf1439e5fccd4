/*
 * List-box choice field that treats the vector from getKids as its current selection. It writes
 * that selection as /V and fills it from scripts or form nodes.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.upload.FormParent;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import org.mozilla.javascript.NativeArray;

public class ListBoxField extends ChoiceField implements FormParent {

	public ListBoxField(AcroForm form, AcroField parent, PdfDictionary dictionary,
			PageResources defaultResources, ViewerContext docResources, int objId, int gen,
			DestinationTable destMap, boolean forceNow, Stack<AcroField> dirtyStack) throws PdfException {
		super(form, parent, dictionary, defaultResources, docResources, objId, gen, destMap, forceNow, dirtyStack);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void writeContent(ByteCountingOutputStream stream) throws IOException {
		// One selected value is written as a literal string, several as an array through
		// ListWriter, and none writes no /V at all.
		Vector folks = getKids();
		if (folks != null && folks.size() > 0)
			if (folks.size() == 1)
				stream.writeString("/V (" + escapeLiteral(String.valueOf(folks.get(0))) + ")\n");
			else {
				stream.writeString("/V\n");
				ListWriter.writeList(folks, stream);
			}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void setValue(Object value) throws PdfSyntaxException {
		// Java arrays and script NativeArray values become a multi-value selection; anything else
		// is set as one string value, possibly null.
		if (value instanceof Object[])
			setSelectedValues(new Vector(Arrays.asList((Object[]) value)), false, false, null);
		else if (value instanceof NativeArray)
			setSelectedValues(new Vector(Arrays.asList(((NativeArray) value).toArray())), false, false, null);
		else
			setValue(PdfValueUtils.toStringOrNull(value), false, false, null);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void setFromForm(FormNode data) throws PdfSyntaxException {
		// Collects the text of each value child in order, skipping null nodes. No value children
		// gives an empty selection.
		Vector selections = data.getChildren("value");
		Vector<String> selectedValues = new Vector<String>();

		if (selections != null) {
			for (int i = 0; i < selections.size(); i++) {
				FormNode selected = (FormNode) selections.get(i);
				if (selected != null)
					selectedValues.add(PdfValueUtils.toStringOrNull(selected.getText()));
			}
		}

		setSelected(selectedValues);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isEmpty() {
		// True when no value is selected
		Vector folksV = getKids();
		return folksV == null || folksV.size() == 0;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean isHidden() {
		return false;
	}

}
