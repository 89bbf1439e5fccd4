package com.solvalio.android.pdf;

/**
 * Base for actions, run either directly or with a PdfVisitor.
 */
public abstract class PdfAction {

	/**
	 * Process the action.
	 */
	public abstract boolean execute();

	/**
	 * Process the action with the given visitor.
	 */
	public abstract void execute(PdfVisitor visitor);
}
