/*
 * Pops n and pushes a copy of the element n places below the new top. Example: with a b c on the
 * stack and n 1, the stack becomes a b c b.
 */
package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PdfException;

import java.util.Stack;

public class IndexOperator extends PsOperator {

	@Override
	public void execute(Stack stack) throws PdfException {
		Number idx = (Number)stack.pop();
		int index = idx.intValue();
		
		// An n equal to or larger than the stack size would reach below the bottom, so it is
		// reported as underflow.
		if (index >= stack.size()) {
			throw new PdfException("Postscript stack underflow on 'index'.");
		}
		
		Object val = stack.get(stack.size() - index - 1);
		if (val instanceof Integer) {
			int ival = ((Integer)val).intValue();
			stack.push(new Integer(ival));
		} else if (val instanceof Double) {
			double dval = ((Double)val).doubleValue();
			stack.push(new Double(dval));
		} else if (val instanceof Boolean) {
			boolean bval = ((Boolean)val).booleanValue();
			stack.push(new Boolean(bval));
		} else if (val instanceof Number) {
			double dval = ((Number)val).doubleValue();
			stack.push(new Double(dval));
		} else {
			throw new PdfException("Unable to duplicate PS operand: " + val);
		}
	}

}
