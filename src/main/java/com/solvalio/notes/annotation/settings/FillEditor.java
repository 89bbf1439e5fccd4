package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;

import com.solvalio.android.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.notes.defaults.ArrowDefaults;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Border and fill editor whose applied values become the arrow defaults.
 */
public class FillEditor extends BorderColorEditor {

	public FillEditor(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context, pdfView, readOnly);
	}

	@Override
	protected void onApply() {
		// Values are copied only while the arrow defaults are locked. Opacity is the alpha of the
		// colour from getAnnotationColor, 0 to 255.
		if (ArrowDefaults.locked) {
			ArrowDefaults.lineWidth = annotation.getLineWidth();
			ArrowDefaults.color = annotation.getAnnotationColor();
			ArrowDefaults.readOnly = ((SquareAnnotation) annotation).isFilled();
			ArrowDefaults.fillColor = ((SquareAnnotation) annotation).getColor();
			ArrowDefaults.opacity = Color.alpha(((SquareAnnotation) annotation).getAnnotationColor());
		}
	}

}
