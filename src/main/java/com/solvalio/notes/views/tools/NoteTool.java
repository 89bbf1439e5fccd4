/*
 * Drags out a SquareAnnotation through ResizableTool, styled from the ArrowDefaults values read in
 * the constructor. A zero-size box is enlarged to 30 by 30 before the base finishAnnotation runs.
 * A fresh NoteTool is configured when ArrowDefaults.hidden is set.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.notes.defaults.ArrowDefaults;
import com.solvalio.notes.factory.DialogFactory;

public class NoteTool extends ResizableTool {
	public NoteTool(Context context) {
		super(context);

		strokeWidth = ArrowDefaults.lineWidth;
		color = ArrowDefaults.color;
		locked = ArrowDefaults.visible;
		fillColor = ArrowDefaults.fillColor;
		// filled is read from ArrowDefaults.readOnly and passed to setFilled; locked goes to
		// setVisible.
		filled = ArrowDefaults.readOnly;
		opacity = ArrowDefaults.opacity;
	}

	@Override
	protected boolean replaceWithNewTool() {
		if (ArrowDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new NoteTool(getContext()));
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void finishAnnotation() {
		ensureMinimumSize();
		super.finishAnnotation();
	}
	
	@Override
	protected void newAnnotationObject() {
		annotation = new SquareAnnotation("");
		annotation.setLineWidth(strokeWidth);
		annotation.setAnnotationColor(color);
		annotation.setVisible(locked);
		((SquareAnnotation)annotation).setFillColor(fillColor);
		((SquareAnnotation)annotation).setFilled(filled);
		annotation.setOpacity(opacity);
	}
}
