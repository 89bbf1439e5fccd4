/*
 * Holds a type 0 sampled function: the decoded sample bytes, the Size per input, BitsPerSample,
 * Order, and the Encode and Decode pairs with their defaults. createEvaluator picks the evaluator
 * from the number of inputs.
 */
package com.solvalio.android.pdfViewer.function;

public class SampledFunction extends PdfFunction {
	protected int bitsPerSample;
	private int order;
	protected byte[] samples;
	protected int[] sizes;
	protected int maxSampleValue;
	protected float[][] encodeValues;
	protected float[][] decodeValues;

	public SampledFunction(com.solvalio.android.pdf.stream.PdfStream dict) {
		super(dict);
		samples = dict.getDecodedBytes();

		com.solvalio.android.pdf.stream.PdfArray size = (com.solvalio.android.pdf.stream.PdfArray) dict.get("Size");
		sizes = new int[size.size()];
		for (int i = 0; i < size.size(); ++i) {
			sizes[i] = com.solvalio.android.pdf.io.PdfValueUtils.toInt(size.getObject(i));
		}
		bitsPerSample = com.solvalio.android.pdf.io.PdfValueUtils.toInt(dict.get("BitsPerSample"));
		// E.g. 8 bits per sample gives 255, the largest raw sample.
		maxSampleValue = (int) Math.pow(2, bitsPerSample) - 1;

		if (dict.get("Order") != null) {
			order = com.solvalio.android.pdf.io.PdfValueUtils.toInt(dict.get("Order"));
		} else {
			// Order defaults to 1 when absent.
			order = 1;
		}

		encodeValues = parseRangePairs((com.solvalio.android.pdf.stream.PdfArray) dict.get("Encode"));
		if (encodeValues == null) {
			// The default Encode maps each input onto its full sample grid, e.g. Size 256 gives
			// [0, 255].
			encodeValues = new float[sizes.length][2];

			for (int i = 0; i < sizes.length; ++i) {
				encodeValues[i][0] = 0;
				encodeValues[i][1] = (sizes[i] - 1);
			}
		}

		decodeValues = parseRangePairs((com.solvalio.android.pdf.stream.PdfArray) dict.get("Decode"));
		if (decodeValues == null) {
			// Decode falls back to the same range array object, not a copy.
			decodeValues = range;
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {

		// One domain pair gets the single-input evaluator, two get BilinearFunction, and more get
		// MultilinearFunction.
		if (domain.length == 1) {
			return new OneInputSampledEvaluator(this);
		} else if (domain.length == 2) {
			return new BilinearFunction(this);
		}
		return new MultilinearFunction(this);
	}
}
