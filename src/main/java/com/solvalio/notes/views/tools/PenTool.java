/*
 * Ink tool variant that uses HighlightDefaults style values. It reuses InkTool's point capture and
 * idle timer, marks each new InkAnnotation with setFreehandIntent, and configures a fresh PenTool
 * when HighlightDefaults.hidden is set.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.notes.defaults.HighlightDefaults;
import com.solvalio.notes.factory.DialogFactory;

public class PenTool extends InkTool {
	public PenTool(Context context) {
		super(context);
	}

	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		// The base method builds the annotation and adds the first point; only the intent is added
		// here.
		InkAnnotation ink = (InkAnnotation) super.createAnnotation(point);
		ink.setFreehandIntent();
		return ink;
	}
	
	@Override
	protected boolean replaceWithNewTool() {
		if (HighlightDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new PenTool(getContext()));
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void loadDefaults() {
		strokeWidth = HighlightDefaults.lineWidth;
		color = HighlightDefaults.color;
		locked = HighlightDefaults.visible;

		opacity = HighlightDefaults.opacity;
	}
}
