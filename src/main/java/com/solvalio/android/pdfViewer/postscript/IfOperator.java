/*
 * Pops a procedure and then a Boolean. The procedure runs on the same stack only when the Boolean
 * is true.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PdfException;

import java.util.Stack;

public class IfOperator extends PsOperator {

	@Override
	public void execute(Stack stack) throws PdfException {
		PsProcedure proc = (PsProcedure)stack.pop();
		Boolean condition = (Boolean)stack.pop();
		if (condition) {
			proc.execute(stack);
		}
	}

}
