package com.solvalio.android.pdfViewer.function;

/**
 * Multilinear interpolation for n-dimensional PDF sampled functions.
 */
public class MultilinearFunction extends SampledFunctionEvaluator {
	/**
	 * This runs after the superclass constructor, so spec is set. There is one corner for each
	 * combination of floor and ceiling across the inputs.
	 */
	private int cornerCount = (int)Math.pow(2, spec.domain.length);
	private long[][] cornerSamples = new long[cornerCount][];
	float[] fractions;
	float[] cornerWeights;
	int[][] cornerIndices;
	  
	/*
	 * Allocate the sample buffers for each corner of the
	 * interpolation cell.
	 */
	MultilinearFunction(SampledFunction spec) {
		super(spec);		

		for (int i=0; i<cornerCount; i++) {
			cornerSamples[i] = new long[spec.range.length];
		}
	}
	
	/**
	 * Retrieve the 2^n corners of the input space surrounding
	 * <code>input</code>, and linearly interpolate the output.
	 */
	@Override
	protected float[] interpolate(float[] input) {
		computeCorners(input);
		
		for (int i=0; i<cornerCount; i++) {
			/*
			 * Retrieve the sample/samples that correspond to
			 * the vertices of the sampled area.
			 */
			fetchCell(cornerIndices[i], cornerSamples[i]);
		}
		
		computeWeights(input);
		
		for (int j=0; j<spec.range.length; j++) {
			for (int i=0; i<cornerCount; i++) {
				// This adds onto output and relies on evaluate having zeroed it first.
				output[j] += cornerSamples[i][j] * cornerWeights[i];
			}
		}
		
		return output;
	}
	
	/*
	 * Compute the interpolation weight of each vertex of the region of
	 * the input space that encloses <code>input</code>.
	 */
	void computeWeights(float[] input) {
		if (fractions == null || fractions.length != input.length) {
			fractions = new float[input.length];
		}
		
		for (int i=0; i<input.length; i++) {
			// This is the fraction past the floor in each dimension, in [0, 1).
			fractions[i] = (float)(input[i] - Math.floor(input[i]));
		}

		int cornerCount = (int)Math.pow(2.0, input.length);
		
		if (cornerWeights == null || cornerWeights.length != cornerCount) {
			cornerWeights = new float[cornerCount];
		}
		
		for (int i=0; i<cornerCount; i++) {
			cornerWeights[i] = 1.0f;
			for (int j=0; j<input.length; j++) {
				// Bit j of the corner index selects the ceiling in dimension j, matching
				// computeCorners. With fractions (0.25, 0.5), corner 3 weighs 0.25 * 0.5 = 0.125,
				// and the four weights sum to 1.
				if ((i & (1<<j)) != 0) {
					cornerWeights[i] *= fractions[j];
				} else {
					cornerWeights[i] *= (1.0f - fractions[j]);
				}
			}
		}
}

	
	/*
	 * Compute the position of each vertex of the region of the input space
	 * that encloses <code>input</code>.
	 */
	void computeCorners(float[] input) {
		int cornerCount = (int)Math.pow(2.0, input.length);
		
		if (cornerIndices == null || cornerIndices.length != cornerCount) {
			cornerIndices = new int[cornerCount][];
		}

		/*
		 * For each corner
		 */
		for (int j=0; j<cornerCount; j++) {
			/*
			 * For each dimension, take the floor or the ceiling of the input.
			 */
			if (cornerIndices[j] == null || cornerIndices[j].length != input.length) {
				cornerIndices[j] = new int[input.length];
			}
			
			for (int i=0; i<input.length; i++) {
				// A set bit i means ceiling and a clear bit means floor, so corner 0 is all
				// floors.
				if ((j & (1<<i)) != 0) {
					cornerIndices[j][i] = (int)Math.ceil(input[i]);
				} else {
					cornerIndices[j][i] = (int)Math.floor(input[i]);
				}
			}
		}
	}
}
