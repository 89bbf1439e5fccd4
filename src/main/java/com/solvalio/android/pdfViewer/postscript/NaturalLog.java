/*
 * Replaces the top number with its natural logarithm as a Double; 0 gives negative infinity.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class NaturalLog extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number value = (Number)stack.pop();
		stack.push(new Double(Math.log(value.doubleValue())));
	}

}
