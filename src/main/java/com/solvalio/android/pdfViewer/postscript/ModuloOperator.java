/*
 * Truncates both operands to int and pushes the Integer remainder. The sign follows the dividend,
 * so -7 and 3 give -1.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class ModuloOperator extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Number rhs = (Number)stack.pop();
		Number lhs = (Number)stack.pop();
		stack.push(new Integer(lhs.intValue() % rhs.intValue()));
	}

}
