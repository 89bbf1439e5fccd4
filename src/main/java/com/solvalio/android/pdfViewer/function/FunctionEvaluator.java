package com.solvalio.android.pdfViewer.function;

public interface FunctionEvaluator {

	/**
	 * evaluate the function with the given input. Return the output in the result array.
	 */
	public float[] evaluate(float[] input, float[] result) throws com.solvalio.android.pdf.PdfException;

}
