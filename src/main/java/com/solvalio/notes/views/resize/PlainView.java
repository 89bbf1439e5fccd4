/*
 * Adds no behaviour of its own: an annotation host on a plain View with the base class defaults.
 */
package com.solvalio.notes.views.resize;

import android.view.View;

import com.solvalio.android.pdf.annotations.AnnotationBase;

public class PlainView extends AnnotationHost {

	public PlainView(AnnotationBase annot, View hostView) {
		super(annot, hostView);
	}

}
