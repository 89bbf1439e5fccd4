package com.solvalio.android.pdfViewer.shading;

import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.android.pdfViewer.function.PdfFunction;

/**
 * 
 * Defines a shading function consisting of a single 
 * color returning function.
 * 
 */
public class SingleFunction extends ShadingFunction {

	/**
	 * Package-visible so SingleFunctionEvaluator can create the inner evaluator from it.
	 */
	PdfFunction function;

	/**
	 * Create a new single function with the function.
	 */
	public SingleFunction(PdfFunction function) {
		this.function = function;
	}
	
	/**
	 * @see com.solvalio.android.pdfViewer.shading.ShadingFunction#newEvaluator()
	 */
	@Override
	public FunctionEvaluator newEvaluator() {
		// Each call returns a fresh evaluator, so separate paints do not share evaluation state.
		return new SingleFunctionEvaluator(this);
	}

}
