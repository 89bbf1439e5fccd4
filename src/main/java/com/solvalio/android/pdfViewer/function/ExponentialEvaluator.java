/*
 * Evaluates an exponential function: each input is clamped to its domain pair, each output is c0 +
 * (c1 - c0) * x^N using only the first input, and the outputs are clamped to Range when it is
 * present.
 */
package com.solvalio.android.pdfViewer.function;

public class ExponentialEvaluator implements FunctionEvaluator {

	private ExponentialFunction function;
	float[] clampedInput;

	private int outputCount = 1;

	ExponentialEvaluator(ExponentialFunction function) {
		this.function = function;

		// Output count comes from the Range pairs first, then C0, then C1, or else 1.
		if (function.range != null) {
			outputCount = function.range.length;
		} else if (function.c0Values != null) {
			outputCount = function.c0Values.length;
		} else if (function.c1Values != null) {
			outputCount = function.c1Values.length;
		}
	}

	@Override
	public float[] evaluate(float[] input, float[] result) {
		// Scratch buffer kept between calls and reallocated only when the input length changes.
		if (clampedInput == null || clampedInput.length != input.length) {
			clampedInput = new float[input.length];
		}

		for (int i = 0; i < input.length; ++i) {
			clampedInput[i] = Math.min(Math.max(input[i], function.domain[i][0]), function.domain[i][1]);
		}

		// The caller's array is reused only when its length matches the output count.
		if (result == null || result.length != outputCount) {
			result = new float[outputCount];
		}

		for (int i = 0; i < outputCount; ++i) {
			double c0;
			double c1;

			if (function.c0Values != null && function.c0Values.length > i) {
				c0 = function.c0Values[i];
			} else {
				c0 = 0;
			}
			if (function.c1Values != null && function.c1Values.length > i) {
				c1 = function.c1Values[i];
			} else {
				c1 = 1;
			}
			// E.g. C0 0, C1 1, N 2 and input 0.5 give 0.25.
			result[i] = (float) (c0 + (c1 - c0) * Math.pow(clampedInput[0], function.exponent));
		}
		if (function.range != null) {
			// clamp result to range
			for (int i = 0; i < function.range.length; ++i) {
				result[i] = Math.min(Math.max(result[i], function.range[i][0]), function.range[i][1]);
			}
		}
		return result;
	}

}
