package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.PdfAction;
import com.solvalio.android.pdf.PdfVisitor;
import com.solvalio.android.pdf.stream.PdfIndirectReference;

import java.util.HashSet;
import java.util.Vector;

/**
 * An action bound to an indirect target, holding a name, an optional flag,
 * registered listeners and child entries.
 */
public class ScriptAction extends PdfAction {
	private String name;
	private boolean optional;
	private HashSet listeners;
	private PdfIndirectReference target;
	private Vector children;

	public ScriptAction(PdfIndirectReference target, String eventName, int options) {
		this.name = eventName;
		// Only options equal to 1 marks the action optional.
		this.optional = options == 1;
		this.target = target;
	}

	/**
	 * Adds the visitor as a listener of this action.
	 */
	@Override
	public void apply(PdfVisitor listener) {
		// The set is created on the first add; a listener equal to one already added is kept once.
		if (listeners == null) {
			listeners = new HashSet();
		}
		listeners.add(listener);
	}

	public void setChildren(Vector children) {
		// Keeps the caller's Vector itself, so later changes to it show here.
		this.children = children;
	}

	@Override
	public boolean isOn() {
		return optional;
	}
}
