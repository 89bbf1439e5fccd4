package com.solvalio.android.pdfViewer.postscript;

import java.util.Stack;

/**
 * A literal in a calculator procedure: an Integer, Double, Boolean or a nested PsProcedure (the
 * operand of if and ifelse). Running it pushes the value.
 */
public class PsOperand extends PsOperator {

	private Object value;

	public PsOperand(Object value) {
		this.value = value;
	}

	@Override
	public void execute(Stack stack) {
		stack.push(value);
	}

}
