/*
 * Draws an annotation's recorded Picture inside its host view and reports where that picture sits
 * on screen. The bounds are the annotation's rectangle inflated to the page by ViewUtils and then
 * shifted by the page view's left edge. Drawing scales the picture by host zoom times the page
 * scale, then draws handles unscaled.
 */
package com.solvalio.notes.views.resize;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

public class PictureView extends AnnotationHost {

	public PictureView(AnnotationBase annot, PageView hostPageView) {
		super(annot, hostPageView);
	}
	
	@Override
	public RectF getPictureBounds() {
		RectF annotBounds;
		
		if (annotation == null || pageView == null || pageView.getPage() == null) {
			annotBounds = new RectF();
		} else {
			annotBounds = new RectF(annotation.getBounds());
			ViewUtils.inflateRectToPage(annotBounds, pageView.getPage(), getHost(), padding);
			annotBounds.offset(pageView.getLeft(), 0);
		}
		
		return annotBounds;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		
		Picture pict = annotation.getPicture();
		if (pict != null) {
			float zoom = getHost().getZoom();
			float pdfZoom = ViewUtils.computeScale(getHost());
			canvas.translate(padding, padding);
			canvas.scale(zoom * pdfZoom, zoom * pdfZoom);
			canvas.drawPicture(pict);
		}
		
		// Restoring before drawHandles keeps the handles out of the padding translate and zoom
		// scale, so they are drawn in plain view pixels.
		canvas.restoreToCount(saveCount);
		
		drawHandles(canvas);
	}
}
