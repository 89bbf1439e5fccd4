/*
 * Evaluates a one-input stitching function. It picks the subfunction whose bounds interval holds
 * the input and rescales the input from that interval into the subfunction's encode pair. It then
 * delegates to that subfunction's evaluator, which is created on first use and cached.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PdfException;

public class StitchedFunction implements FunctionEvaluator {

	private StitchingFunction spec;
	private float[] inputBuffer;
	private FunctionEvaluator[] subFunctions;
	
	StitchedFunction(StitchingFunction spec) {
		this.spec = spec;
		subFunctions = new FunctionEvaluator[this.spec.functions.size()];
	}

	@Override
	public float[] evaluate(float[] input, float[] result) throws PdfException {
		double domainStart = spec.domain[0][0];
		double domainEnd = spec.domain[0][1];
		int whichFunction;
		
		// An input equal to a bound selects the next function. An input at or past every bound
		// leaves whichFunction at bounds.length, the last function, whose interval ends at the
		// domain's end.
		for (whichFunction=0; whichFunction<spec.bounds.length; whichFunction++) {
			if (input[0] < spec.bounds[whichFunction]) {
				domainEnd = spec.bounds[whichFunction];
				break;
			} else {
				domainStart = spec.bounds[whichFunction];
			}
		}
		
		/*
		 * Cache functions evaluators.
		 */
		if (subFunctions[whichFunction] == null) {
			subFunctions[whichFunction] = spec.functions.get(whichFunction).createEvaluator();
		}
		
		double domainFraction = (input[0] - domainStart) / (domainEnd - domainStart);
		
		double encodeStart = spec.encodeBounds[whichFunction * 2];
		
		// Example: bounds [0.5] and encode [0 1 1 0] with input 0.75 select function 1 with
		// fraction 0.5, so x = 0.5*(0-1)+1 = 0.5.
		double x = domainFraction * (spec.encodeBounds[whichFunction * 2 + 1] - spec.encodeBounds[whichFunction * 2]) + encodeStart;
		
		if (inputBuffer == null) {
			inputBuffer = new float[1];
		}
		
		inputBuffer[0] = (float)x;
		return subFunctions[whichFunction].evaluate(inputBuffer, result);
	}
}
