/*
 * Pops the else procedure, then the if procedure, then a Boolean, and runs one of the two
 * procedures on the same stack.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PdfException;

import java.util.Stack;

public class IfElseOperator extends PsOperator {

	@Override
	public void execute(Stack stack) throws PdfException {
		PsProcedure elseProc = (PsProcedure)stack.pop();
		PsProcedure ifProc = (PsProcedure)stack.pop();
		Boolean condition = (Boolean)stack.pop();
		if (condition) {
			ifProc.execute(stack);
		} else {
			elseProc.execute(stack);
		}
	}

}
