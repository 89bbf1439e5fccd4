/*
 * Drags out a CircleAnnotation sized by ResizableTool and styled from the InkAnnotationDefaults
 * values copied in the constructor. A zero-size result is enlarged to 30 by 30 before the base
 * finishAnnotation adds it.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;

import com.solvalio.android.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.notes.defaults.InkAnnotationDefaults;
import com.solvalio.notes.factory.DialogFactory;

public class HighlightTool extends ResizableTool {
	public HighlightTool(Context context) {
		super(context);

		strokeWidth = InkAnnotationDefaults.lineWidth;
		color = InkAnnotationDefaults.color;
		// locked takes the visible default and is passed to setVisible; filled takes the readOnly
		// default.
		locked = InkAnnotationDefaults.visible;
		fillColor = InkAnnotationDefaults.fillColor;
		filled = InkAnnotationDefaults.readOnly;
		opacity = InkAnnotationDefaults.opacity;
	}
	
	@Override
	protected boolean replaceWithNewTool() {
		// When hidden is set, a fresh HighlightTool takes over and the dialog factory is not
		// released.
		if (InkAnnotationDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new HighlightTool(getContext()));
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
		annotation = new CircleAnnotation("");
		annotation.setLineWidth(strokeWidth);
		annotation.setAnnotationColor(color);
		annotation.setVisible(locked);
		((CircleAnnotation)annotation).setFillColor(fillColor);
		((CircleAnnotation)annotation).setFilled(filled);
		annotation.setOpacity(opacity);
	}
}
