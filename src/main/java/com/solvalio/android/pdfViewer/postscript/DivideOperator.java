package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class DivideOperator extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number rhs = (Number)stack.pop();
		Number lhs = (Number)stack.pop();
		// div always gives a real: 7 / 2 pushes 3.5 (idiv is the integer division).
		stack.push(new Double(lhs.doubleValue() / rhs.doubleValue()));
	}

}
