package com.solvalio.android.pdfViewer.function;

/**
 * Interpolating function for PDF sampled functions.  Sampled functions
 * get their output by interpolating between the 2^m cells surrounding
 * the input, where m is the number of inputs.
 */
public abstract class SampledFunctionEvaluator implements FunctionEvaluator {
	/*
	 * Reference to the specification of this function.
	 */
	protected SampledFunction spec;

	/**
	 * This buffer is reused across calls and returned by interpolate, so evaluate clears it each
	 * time.
	 */
	float[] output;

	float[] clampedInput;
	
	/**
	 * This function relies on <code>spec</code> for all of its data
	 * to evaluate.  
	 * 
	 * @param spec is the function specification
	 */
	SampledFunctionEvaluator(SampledFunction spec) {
		this.spec = spec;
		clampedInput = new float[this.spec.domain.length];
		output = new float[this.spec.range.length];
	}
	
	/* Convenience function for re-mapping numbers from origin space
	 * to destination space.
	 */
	protected float mapRange(float x, float oldMin, float oldMax, float newMin, float newMax) {
		// Linear remap: 0.5 from [0, 1] into [0, 10] gives 5.
		return (x - oldMin) * (newMax - newMin) / (oldMax - oldMin) + newMin;
	}
	
	/* Retrieve a single sample from the sample table, specified by
	 * the byte it starts in, and the bit within that byte. 
	 */
	protected long readSample(int offset, int bit) {
		long sample = 0;
		int mask;
		
		// Eight-bit samples are byte aligned, so one masked byte gives the unsigned value.
		if (spec.bitsPerSample == 8) {
			sample = spec.samples[offset] & 0x00ff;
		} else {
			// Bits are read most significant first. When the mask runs out the read moves to the
			// next byte, so a sample may span bytes.
			mask = 128 >> bit;
			sample = 0;
			for (int i=0; i<spec.bitsPerSample; i++) {
				sample <<= 1;
				if ((spec.samples[offset] & mask) > 0) {
					sample++;
				}
				
				mask >>= 1;
				
				if (mask == 0) {
					offset++;
					mask = 128;
				}
			}
		}
		
		return sample;
	}

	
	/*
	 * Retrieve a row of output samples from the sample table.
	 */
	protected void fetchSamples(int offset, long[] ret) {
		// firstByte holds the index of the first sample in the flat table, firstBit the byte it
		// starts in, and startBit the bit within that byte. With 3 outputs, 4 bits per sample and
		// offset 5, that is sample 15, byte 7, bit 4.
		int firstByte = spec.range.length * offset;
		int firstBit = spec.bitsPerSample * firstByte / 8;
		int startBit = (spec.range.length * offset * spec.bitsPerSample) % 8;
		
		for (int i=0; i<spec.range.length; i++) {
			ret[i] = readSample(firstBit, startBit);
			
			// Advance by one sample width, carrying whole bytes into the byte index.
			int nextStart = startBit + spec.bitsPerSample;
			firstBit += nextStart / 8;
			startBit = nextStart % 8;
		}
	}
	
	/*
	 * Retrieve a single cell of output samples from the
	 * sample table.
	 */
	protected void fetchCell(int [] offset, long[] ret) {
		int offs = offset[0];
		
		// The table is row-major with the first input varying fastest. Sizes {4, 3} and indices
		// {2, 1} give cell 2 + 1 * 4 = 6.
		for (int i=1, sizeFac = 1; i<spec.domain.length; i++) {
			sizeFac *= spec.sizes[i-1];
			offs += offset[i] * sizeFac;
		}
		
		fetchSamples(offs, ret);
	}
	
	/**
	 * Children override this method to perform the interpolation scheme
	 * of their choice.  By the time this function is called, the input
	 * has been clamped to the domain and mapped into the sample table.
	 * 
	 * @param input is the point to interpolate
	 * @return an array of values for each point in the output space
	 */
	protected abstract float[] interpolate(float[] input);
	
	/**
	 * Evaluate this function using the interpolation of the subclass.
	 * Outside of the function's domain, the input is clamped to the
	 * edge of the domain.
	 */
	@Override
	public float[] evaluate(float[] input, float[] ret) {
		/*
		 * Clear output
		 */
		for (int i=0; i<output.length; i++) {
			// Subclasses may accumulate into output, so it must start at zero.
			output[i] = 0.0f;
		}

		/*
		 * Clamp the input to the domain, and map it to the encode space so
		 * that it lies within the area in which samples exist.
		 */
		for (int i=0; i<spec.domain.length; i++) {
			clampedInput[i] = Math.min(Math.max(input[i], spec.domain[i][0]), spec.domain[i][1]);
			clampedInput[i] = mapRange(clampedInput[i], spec.domain[i][0], spec.domain[i][1], 
										spec.encodeValues[i][0], spec.encodeValues[i][1]);
			// Clamping to the table keeps the ceiling of every coordinate a valid sample index.
			clampedInput[i] = Math.min(Math.max(clampedInput[i], 0), spec.sizes[i] - 1);
		}
		
		/* 
		 * Apply interpolation scheme
		 */
		interpolate(clampedInput);
		
		/*
		 * Apply decode to each value, clamp it to the range to be certain.
		 */
		if (ret == null || ret.length != spec.range.length) {
			// The caller's array is reused only when its length matches the output count.
			ret = new float[spec.range.length];
		}

		for (int i=0; i<spec.range.length; i++) {
			// Samples run from 0 to maxSampleValue and are mapped into the Decode interval, then
			// clamped to Range.
			ret[i] = mapRange(output[i], 0, spec.maxSampleValue, spec.decodeValues[i][0], spec.decodeValues[i][1]);
			ret[i] = Math.min(Math.max(ret[i], spec.range[i][0]), spec.range[i][1]);
		}
		
		return ret;
	}
}
