package com.solvalio.android.pdf.content;

import android.graphics.Canvas;

/**
 * This interface is implemented by objects which draw something to a
 * canvas.
 */
public interface CanvasDrawable {
	/**
	 * Perform drawing on the canvas.
	 * 
	 * @param canvas
	 *            The render target.
	 */
	void draw(Canvas canvas);
}
