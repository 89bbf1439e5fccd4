/*
 * Multiplies the top two numbers and always pushes a Double, so 3 and 4 give 12.0.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class MultiplyOperator extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number rhs = (Number)stack.pop();
		Number lhs = (Number)stack.pop();
		double result = (lhs.doubleValue() * rhs.doubleValue());
		stack.push(new Double(result));
	}

}
