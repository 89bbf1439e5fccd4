package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class DivideOperator extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number rhs = (Number)stack.pop();
		Number lhs = (Number)stack.pop();
		// Both operands are truncated to int first, so 7.9 / 2.1 pushes 7 / 2 = 3.
		stack.push(new Integer(lhs.intValue() / rhs.intValue()));
	}

}
