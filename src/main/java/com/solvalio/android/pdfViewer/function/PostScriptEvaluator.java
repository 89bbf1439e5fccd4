/*
 * Clamps the inputs to the domain and pushes them as Doubles onto a fresh stack, first input
 * deepest. It then runs the procedure tree and pops the results into the output array.
 */
package com.solvalio.android.pdfViewer.function;

import java.util.Stack;

public class PostScriptEvaluator implements FunctionEvaluator {

	private PostScriptFunction calc;
	private float[] clampedInput;

	PostScriptEvaluator(PostScriptFunction calc) {
		this.calc = calc;
	}

	@Override
	public float[] evaluate(float[] input, float[] result) throws com.solvalio.android.pdf.PdfException {
		if (clampedInput == null || clampedInput.length != input.length) {
			clampedInput = new float[input.length];
		}

		for (int i = 0; i < input.length; ++i) {
			clampedInput[i] = Math.min(Math.max(input[i], calc.domain[i][0]), calc.domain[i][1]);
		}

		Stack stack = new Stack();
		for (int i = 0; i < input.length; ++i) {
			stack.push(new Double(clampedInput[i]));
		}
		calc.program.execute(stack);
		// The output length is whatever the program leaves on the stack.
		if (result == null || result.length != stack.size()) {
			result = new float[stack.size()];
		}
		// Popping fills from the last slot, so the top of the stack becomes the last output;
		// calc.range is indexed directly, so Range must have a pair for each value left.
		int size = stack.size() - 1;
		while (stack.size() > 0) {
			result[size] = com.solvalio.android.pdf.io.PdfValueUtils.toFloat(stack.pop());
			result[size] = Math.min(Math.max(result[size], calc.range[size][0]), calc.range[size][1]);
			--size;
		}
		return result;
	}

}
