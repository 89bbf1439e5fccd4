/*
 * Draws a stamp annotation's picture stretched to fill the view inside the padding, and turns on
 * the aspect lock that ResizableView checks.
 */
package com.solvalio.notes.views.resize;

import android.graphics.Canvas;
import android.graphics.Picture;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.viewer.views.PageView;

/**
 * Moves or resizes a rubber stamp; corner drags keep its aspect ratio.
 */
public class StampView extends ResizableView {

	public StampView(AnnotationBase annot, PageView hostPageView) {
		super(annot, hostPageView);
	}

	@Override
	protected boolean isAspectLocked() {
		return true;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		Picture pict = annotation.getPicture();
		// Skipping empty pictures avoids dividing by a zero width or height. For example, a 220 px
		// wide view with padding 10 and a 100 px picture scales by 2.
		if (pict != null && pict.getWidth() > 0 && pict.getHeight() > 0) {
			// Saving and restoring keeps the translate and scale from carrying over to later
			// drawing on this canvas.
			int saveCount = canvas.save();
			canvas.translate(padding, padding);
			canvas.scale((getViewBounds().width() - 2f * padding) / pict.getWidth(),
					(getViewBounds().height() - 2f * padding) / pict.getHeight());
			canvas.drawPicture(pict);
			canvas.restoreToCount(saveCount);
		}
	}
}
