package com.solvalio.android.pdfViewer.postscript;

import com.solvalio.android.pdf.PdfException;

import java.util.Stack;
import java.util.Vector;

/**
 * A procedure of a type 4 (PostScript calculator) function: the operators and operands between
 * one pair of braces, run in order.
 */
public class PsProcedure {

	private PsProcedure parent;
	private Vector<PsOperator> items = new Vector<PsOperator>();

	/**
	 * @param parent the procedure this one is nested in, or null for the outermost one
	 */
	public PsProcedure(PsProcedure parent) {
		this.parent = parent;
	}

	public PsProcedure getParent() {
		return parent;
	}

	public void add(PsOperator item) {
		items.add(item);
	}

	public void execute(Stack stack) throws PdfException {
		for (PsOperator item : items) {
			item.execute(stack);
		}
	}

}
