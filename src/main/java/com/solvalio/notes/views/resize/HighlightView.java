package com.solvalio.notes.views.resize;

import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.viewer.views.PageView;

/**
 * Selection of a text markup: shows its bounds and takes the long press, but the markup follows
 * the text, so it is neither moved nor resized.
 */
public class HighlightView extends AnnotationHost {

	public HighlightView(AnnotationBase annot, PageView hostPageView) {
		super(annot, hostPageView);
	}

	@Override
	public void onDrag(MotionEvent event) {
	}
}
