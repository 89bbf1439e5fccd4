package com.solvalio.android.pdfViewer.shading;

import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.android.pdfViewer.function.PdfFunction;

/**
 * Defines a shading function which manages a list of functions
 * to perform the shading.
 * 
 */
public class MultiFunction extends ShadingFunction {

	/**
	 * One function per color component, in order. MultiFunctionEvaluator uses only the first
	 * output of each.
	 */
	PdfFunction[] functions;
	
	/**
	 * Create a new multi function.
	 */
	public MultiFunction(PdfFunction[] functions) {
		this.functions = functions;
	}

	/**
	 * @see com.solvalio.android.pdfViewer.shading.ShadingFunction#newEvaluator()
	 */
	@Override
	public FunctionEvaluator newEvaluator() {
		return new MultiFunctionEvaluator(this);
	}

}
