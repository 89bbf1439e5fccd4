package com.solvalio.android.pdfViewer.shading;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.android.pdfViewer.function.PdfFunction;
import com.solvalio.android.pdfViewer.document.ViewerContext;

/**
 * 
 * Defines a function portion of a shading pattern.  This maps the gradient
 * transition range onto colors in some manner defined by the function.  The
 * function can perform a mapping with multiple input or output values, and can include
 * a sequence of functions to calculate the shading.
 * 
 */
public abstract class ShadingFunction {

	/**
	 * Create a new appropriate shading function object based on the type of object
	 * found at the function entry.
	 */
	public static ShadingFunction create(PdfObject f, ViewerContext cxt) throws PdfException {
		// A dictionary is one function returning every color component. An array holds one
		// function per component, each read for a single value.
		if (f instanceof PdfDictionary) {
			return new SingleFunction(cxt.getDrawingCache().getFunction(f));
		} else if (f instanceof PdfArray) {
			PdfArray funcArray = (PdfArray) f;
			// An empty array yields a MultiFunction with no functions, whose evaluation returns an
			// empty array.
			PdfFunction[] functions = new PdfFunction[funcArray.size()];
			for (int i = 0; i < functions.length; i++) {
				functions[i] = cxt.getDrawingCache().getFunction(funcArray.getObject(i));
			}
			return new MultiFunction(functions);
		} else {
			// Null or any other object type is rejected; the message includes the object's string
			// form.
			throw new PdfException("Invalid function entry in shading definition: " + f);
		}
	}

	/**
	 * Create a function evaluation object for this function.
	 */
	public abstract FunctionEvaluator newEvaluator();

}
