/*
 * Evaluates a two-input sampled function by bilinear interpolation. It takes the floor and ceiling
 * corners of the input cell, fetches each corner's output samples through the inherited fetchCell,
 * and blends them with area weights. The base class's evaluate clamps and encodes the input first,
 * then decodes the shared output array that this method fills.
 */
package com.solvalio.android.pdfViewer.function;

/**
 * A bilinear evaluator for two-dimensional PDF sampled functions.  Since
 * bilinear only applies to two-dimension, this only works with 
 * inputCount == 2.
 */
public class BilinearFunction extends SampledFunctionEvaluator {
	/**
	 * These sizes can come from spec because field initializers run only after super(spec) has
	 * assigned it.
	 */
	long[] cornerSamples00 = new long[spec.range.length];
	long[] cornerSamples01 = new long[spec.range.length];
	long[] cornerSamples10 = new long[spec.range.length];
	long[] cornerSamples11 = new long[spec.range.length];
	int[] corner00 = new int[2];
	int[] corner01 = new int[2];
	int[] corner10 = new int[2];
	int[] corner11 = new int[2];
	
	BilinearFunction(SampledFunction spec) {
		super(spec);
	}
	
	/**
	 * Retrieve the four corners of the input space surrounding
	 * <code>input</code>, and linearly interpolate the output.
	 */
	@Override
	protected float[] interpolate(float[] input) {
		corner00[0] = (int)Math.floor(input[0]);
		corner00[1] = (int)Math.floor(input[1]);

		corner01[0] = (int)Math.floor(input[0]);
		corner01[1] = (int)Math.ceil(input[1]);
		
		corner10[0] = (int)Math.ceil(input[0]);
		corner10[1] = (int)Math.floor(input[1]);

		corner11[0] = (int)Math.ceil(input[0]);
		corner11[1] = (int)Math.ceil(input[1]);
		
		fetchCell(corner00, cornerSamples00);
		fetchCell(corner01, cornerSamples01);
		fetchCell(corner10, cornerSamples10);
		fetchCell(corner11, cornerSamples11);
		
		// Example: input (2.25, 5.5) gives corners x 2 and 3, y 5 and 6, with fracX00 = 0.75 and
		// fracY00 = 0.5. That yields weights 0.375, 0.375, 0.125 and 0.125, which sum to 1. On an
		// integer coordinate, ceil equals floor, so all the weight moves to corners that coincide
		// with it.
		float fracX00 = (float)(Math.ceil(input[0]) - input[0]);
		float fracY00 = (float)(Math.ceil(input[1]) - input[1]);
		float fracX01 = fracX00;
		float fracY01 = 1 - fracY00;
		float fracX10 = 1 - fracX00;
		float fracY10 = fracY00;
		float fracX11 = 1 - fracX00;
		float fracY11 = 1 - fracY00;
		
		float weight00 = fracX00 * fracY00;
		float weight01 = fracX01 * fracY01;
		float weight10 = fracX10 * fracY10;
		float weight11 = fracX11 * fracY11;
		
		for (int i=0; i<spec.range.length; i++) {
			output[i] = cornerSamples00[i] * weight00 + 
						cornerSamples01[i] * weight01 + 
						cornerSamples10[i] * weight10 + 
						cornerSamples11[i] * weight11;
		}
		
		return output;
	}
}
