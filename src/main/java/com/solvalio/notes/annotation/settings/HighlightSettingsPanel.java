/*
 * Settings panel for a circle annotation that reuses BorderColorEditor's editing and, in onApply,
 * copies the annotation's stroke and fill into InkAnnotationDefaults while those are locked.
 */
package com.solvalio.notes.annotation.settings;

import android.app.Activity;
import android.graphics.Color;

import com.solvalio.android.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.notes.defaults.InkAnnotationDefaults;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Adjusts the settings of an existing <code>CircleAnnotation</code>.
 * 
 */
public class HighlightSettingsPanel extends BorderColorEditor {
	/**
	 * Create the settings panel
	 * 
	 * @param context
	 * @param ann
	 * @param readOnly
	 */
	public HighlightSettingsPanel(Activity context, AnnotationView ann, boolean readOnly) {
		super(context, ann, readOnly);
	}

	@Override
	protected void onApply() {
		if (InkAnnotationDefaults.locked) {
			// Both casts assume the edited annotation is a CircleAnnotation; any other type throws
			// ClassCastException.
			InkAnnotationDefaults.lineWidth = annotation.getLineWidth();
			InkAnnotationDefaults.color = annotation.getAnnotationColor();
			// The defaults' readOnly field receives the circle's filled flag.
			InkAnnotationDefaults.readOnly = ((CircleAnnotation) annotation).isFilled();
			InkAnnotationDefaults.fillColor = ((CircleAnnotation) annotation).getColor();
			// Opacity is the 0 to 255 alpha byte of the annotation color, so 0x80FF0000 stores
			// 128.
			InkAnnotationDefaults.opacity = Color.alpha(annotation.getAnnotationColor());
		}
	}

}
