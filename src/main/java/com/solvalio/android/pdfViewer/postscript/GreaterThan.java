/*
 * Pops two operands and pushes whether the lower one is greater than the top one.
 */
package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

public class GreaterThan extends PsOperator {

	@Override
	public void execute(Stack stack) {
		Comparable rhs = (Comparable)stack.pop();
		Comparable lhs = (Comparable)stack.pop();
		
		// Numbers of different classes, such as Integer 3 and Double 2.5, are compared as doubles
		// because compareTo across those classes throws. In this example true is pushed.
		if (lhs instanceof Number && rhs instanceof Number && !lhs.getClass().equals(rhs.getClass())) {
			Number lnum = (Number)lhs;
			Number rnum = (Number)rhs;
			if (lnum.doubleValue() > rnum.doubleValue()) {
				stack.push(Boolean.TRUE);
			} else {
				stack.push(Boolean.FALSE);
			}
		} else {
			if (lhs.compareTo(rhs) > 0) {
				stack.push(Boolean.TRUE);
			} else {
				stack.push(Boolean.FALSE);
			}
		}
	}

}
