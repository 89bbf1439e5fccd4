package com.solvalio.android.pdf;

/**
 * Base for optional content groups: applied to a PdfVisitor, and either on or off.
 */
public abstract class PdfAction {

	/**
	 * Applies the group to the given visitor.
	 */
	public abstract void apply(PdfVisitor visitor);

	/**
	 * Whether the group is on.
	 */
	public abstract boolean isOn();
}
