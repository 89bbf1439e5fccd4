/*
 * Type 3 function that combines subfunctions. The constructor resolves each entry of Functions
 * through the caller's FunctionFactory, so nested functions are built recursively and indirect
 * ones can come from its cache. It copies Bounds and Encode as doubles, and StitchedFunction
 * evaluates the result.
 */
package com.solvalio.android.pdfViewer.function;

import java.util.Vector;

public class StitchingFunction extends PdfFunction {
	Vector<PdfFunction> functions;
	double[] bounds;
	double[] encodeBounds;

	public StitchingFunction(com.solvalio.android.pdf.stream.PdfDictionary dict, FunctionFactory functionFactory)
			throws com.solvalio.android.pdf.PdfException {
		super(dict);
		functions = new Vector<PdfFunction>();
		com.solvalio.android.pdf.stream.PdfArray subfunctions = (com.solvalio.android.pdf.stream.PdfArray) dict.get("Functions");
		for (int i = 0; i < subfunctions.size(); ++i) {
			// Each element must be a dictionary that the factory accepts, or PdfException
			// propagates.
			PdfFunction f = functionFactory.getFunction(subfunctions.getObject(i));
			functions.add(f);
		}

		com.solvalio.android.pdf.stream.PdfArray boundArray = (com.solvalio.android.pdf.stream.PdfArray) dict.get("Bounds");
		bounds = new double[boundArray.size()];
		for (int i = 0; i < boundArray.size(); ++i) {
			bounds[i] = com.solvalio.android.pdf.io.PdfValueUtils.toDouble(boundArray.getObject(i));
		}

		com.solvalio.android.pdf.stream.PdfArray encArray = (com.solvalio.android.pdf.stream.PdfArray) dict.get("Encode");
		// Encode is kept as a flat list of numbers, not split into pairs.
		encodeBounds = new double[encArray.size()];
		for (int i = 0; i < encArray.size(); ++i) {
			encodeBounds[i] = com.solvalio.android.pdf.io.PdfValueUtils.toDouble(encArray.getObject(i));
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new StitchedFunction(this);
	}
}
