package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;

import java.util.Stack;

/**
 * Base class for button fields.
 */
public abstract class ButtonField extends AcroField {
	
	/**
	 * Create a new ButtonField with the specified attributes.  
	 * 
	 * @param form interactive form to which this field belongs 
	 * @param parent parent field of this field.  
	 * @param dict the dictionary representation of this field
	 * @param res the fields resources
	 * @param context the context of the viewer
	 * @param obNum ObjectNumber of the underlying field
	 * @param genNum Generation number of the underlying field
	 * @param dt the destination table
	 * @param debug flag passed on to the base field
	 * @param anchestors the fields above this one in the hierarchy
	 * @throws PdfException 
	 */
	protected ButtonField(AcroForm form, AcroField parent, PdfDictionary dict, PageResources res, ViewerContext context, int obNum, int genNum,
			DestinationTable dt, boolean debug, Stack<AcroField> anchestors) throws PdfException {
		// Adds no state of its own, and all setup is done by the AcroField constructor.
		super(form, parent, dict, res, context, obNum, genNum, dt, debug, anchestors);
	}
	/** Return the type string for this field.  */
	@Override
	public String getType() {
		// Btn is the PDF field type shared by all button kinds, so this string alone does not
		// identify a RadioField.
		return "Btn";
	}

}
