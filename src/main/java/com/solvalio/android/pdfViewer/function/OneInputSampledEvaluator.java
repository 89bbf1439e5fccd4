package com.solvalio.android.pdfViewer.function;

/**
 * 
 * This class provides an implementation of the sampled function evaluator
 * specialized for when there is a single input.
 * 
 */
public class OneInputSampledEvaluator extends SampledFunctionEvaluator {

	long[] lowSamples = new long[this.spec.range.length];
	long[] highSamples = new long[this.spec.range.length];

	OneInputSampledEvaluator(SampledFunction spec) {
		super(spec);
	}

	@Override
	protected float[] interpolate(float[] input) {
		fetchSamples((int) Math.floor(input[0]), lowSamples);
		fetchSamples((int) Math.ceil(input[0]), highSamples);

		float interp = (float) (input[0] - Math.floor(input[0]));

		for (int i = 0; i < spec.range.length; ++i) {
			output[i] = lowSamples[i] + (highSamples[i] - lowSamples[i]) * interp;
		}

		return output;
	}
}
