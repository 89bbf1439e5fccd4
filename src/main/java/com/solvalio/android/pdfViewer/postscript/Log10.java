/*
 * Replaces the top number with its base-10 logarithm as a Double, so 100 gives 2 up to rounding.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class Log10 extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number value = (Number)stack.pop();
		stack.push(new Double(Math.log(value.doubleValue()) / Math.log(10)));
	}

}
