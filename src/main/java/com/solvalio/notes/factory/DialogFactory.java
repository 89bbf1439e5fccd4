/*
 * Contract for building page dialogs around an AnnotationView, with or without selection-dependent
 * options, for configuring annotation tools, and for a release step.
 */
package com.solvalio.notes.factory;

import android.app.Dialog;

import com.solvalio.notes.views.tools.AnnotationTool;
import com.solvalio.viewer.views.annotation.AnnotationView;

public interface DialogFactory {
	
	public Dialog createPageDialog(final AnnotationView av);
	public Dialog createPageDialogWithOptions(final AnnotationView av, final boolean objectSelected);
	
	public void configureTool(AnnotationTool tool);

	public void release();
}
