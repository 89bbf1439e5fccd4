/*
 * The constructor reads the required Domain and optional Range as pairs of floats shared by every
 * function type. Subclasses add their own fields, and createEvaluator returns the object that
 * computes outputs.
 */
package com.solvalio.android.pdfViewer.function;

/**
 * 
 * This class encapsulates a PDF Function, providing a uniform interface for evaluation
 *
 */
public abstract class PdfFunction {

	protected float[][] domain;
	protected float[][] range;

	public PdfFunction(com.solvalio.android.pdf.stream.PdfDictionary dict) {
		com.solvalio.android.pdf.stream.PdfArray domainArray = (com.solvalio.android.pdf.stream.PdfArray) dict.get("Domain");
		// One pair per input, e.g. [0 1 -1 1] gives domain[0] = {0,1} and domain[1] = {-1,1}.
		domain = new float[domainArray.size() / 2][2];

		for (int i = 0; i < domainArray.size(); i += 2) {
			domain[i / 2][0] = com.solvalio.android.pdf.io.PdfValueUtils.toFloat(domainArray.getObject(i));
			domain[i / 2][1] = com.solvalio.android.pdf.io.PdfValueUtils.toFloat(domainArray.getObject(i + 1));
		}

		range = parseRangePairs((com.solvalio.android.pdf.stream.PdfArray) dict.get("Range"));
	}
	public abstract FunctionEvaluator createEvaluator();

	/**
	 * Parse a sequence of pairs of reals from a PdfArray
	 * 
	 * @param rangeArray
	 */
	protected float[][] parseRangePairs(com.solvalio.android.pdf.stream.PdfArray rangeArray) {
		// Stays null when the array is absent, and callers such as ExponentialEvaluator test for
		// that.
		float[][] range = null;
		if (rangeArray != null) {
			range = new float[rangeArray.size() / 2][2];

			for (int i = 0; i < rangeArray.size(); i += 2) {
				range[i / 2][0] = com.solvalio.android.pdf.io.PdfValueUtils.toFloat(rangeArray.getObject(i));
				range[i / 2][1] = com.solvalio.android.pdf.io.PdfValueUtils.toFloat(rangeArray.getObject(i + 1));
			}
		}
		return range;
	}
}
