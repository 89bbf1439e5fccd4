package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.images.BaseImage;

/**
 * Draws an image using the given transform and paint.
 */
public class ImageDrawable implements CanvasDrawable {
	/**
	 * The image to be drawn to the canvas.
	 */
	private BaseImage image;
	/**
	 * The array of {@code CanvasRecorder} operations to transform the canvas
	 * with.
	 */
	public Object[] state;
	/**
	 * The {@code Paint} object defining the alpha/blend properties when the
	 * image is drawn.
	 */
	private Paint paint;

	/**
	 * @param image
	 *            The {@code BaseImage} to draw when {@link #draw(Canvas)} is
	 *            called.
	 * @param state
	 *            The stack of operations needed to transform the canvas to
	 *            display the image properly.
	 * @param paint
	 *            The {@code Paint} object defining the alpha/blend properties
	 *            when the image is drawn.
	 */
	public ImageDrawable(BaseImage image, Object[] state, Paint paint) {
		this.image = image;
		this.state = state;
		this.paint = paint;
	}

	/**
	 * Render the image to the canvas, mapped into the unit square of the
	 * transformed canvas.
	 * 
	 * @param canvas
	 *            The {@code Canvas} to render onto.
	 */
	@Override
	public void draw(Canvas canvas) {
		// restoreToCount undoes the state ops and any save made after this one, so nothing leaks
		// into later drawing.
		int save = canvas.save();
		CanvasRecorder.applyOps(canvas, state);
		// Maps image pixels into the unit square with y flipped: (x, y) ends at (x/w, 1 - y/h), so
		// the top pixel row lands at y = 1 and the bottom at y = 0. The translate below acts on
		// points before this scale.
		canvas.scale(1f / image.getWidth(), -1f / image.getHeight());
		canvas.translate(0, -image.getHeight());

		// Only draw the image if some part of it lies inside the clip.
		if (!canvas.quickReject(0, 0, image.getWidth(), image.getHeight(), Canvas.EdgeType.AA))
			image.draw(canvas, paint);

		canvas.restoreToCount(save);
	}
}
