/*
 * Reads the exponent N and the optional C0 and C1 arrays, on top of the domain and range read by
 * PdfFunction. An absent array stays null, and ExponentialEvaluator then uses 0 for C0 and 1 for
 * C1 in each output.
 */
package com.solvalio.android.pdfViewer.function;

public class ExponentialFunction extends PdfFunction {
	double exponent;
	double[] c0Values;
	double[] c1Values;

	public ExponentialFunction(com.solvalio.android.pdf.stream.PdfDictionary dict) {
		super(dict);
		// N is read unconditionally, so the dictionary must supply it.
		exponent = com.solvalio.android.pdf.io.PdfValueUtils.toDouble(dict.get("N"));

		com.solvalio.android.pdf.stream.PdfArray array = (com.solvalio.android.pdf.stream.PdfArray) dict.get("C0");
		if (array != null) {
			c0Values = new double[array.size()];
			for (int i = 0; i < array.size(); ++i) {
				c0Values[i] = com.solvalio.android.pdf.io.PdfValueUtils.toDouble(array.getObject(i));
			}
		}

		com.solvalio.android.pdf.stream.PdfArray a2 = (com.solvalio.android.pdf.stream.PdfArray) dict.get("C1");

		if (a2 != null) {
			c1Values = new double[a2.size()];
			for (int i = 0; i < a2.size(); ++i) {
				c1Values[i] = com.solvalio.android.pdf.io.PdfValueUtils.toDouble(a2.getObject(i));
			}
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new ExponentialEvaluator(this);
	}
}
