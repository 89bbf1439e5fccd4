/*
 * Pops two operands and pushes whether the lower one is less than or equal to the top one.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class LessOrEqual extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Comparable rhs = (Comparable)stack.pop();
		Comparable lhs = (Comparable)stack.pop();
		
		// Numbers of different classes are compared as doubles because compareTo between Integer
		// and Double throws. For example, 2 and 2.0 push true.
		if (lhs instanceof Number && rhs instanceof Number && !lhs.getClass().equals(rhs.getClass())) {
			Number lnum = (Number)lhs;
			Number rnum = (Number)rhs;
			if (lnum.doubleValue() <= rnum.doubleValue()) {
				stack.push(Boolean.TRUE);
			} else {
				stack.push(Boolean.FALSE);
			}
		} else {
			if (lhs.compareTo(rhs) <= 0) {
				stack.push(Boolean.TRUE);
			} else {
				stack.push(Boolean.FALSE);
			}
		}
	}

}
