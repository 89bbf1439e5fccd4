/*
 * Paints a path directly with the given paint, on either a plain canvas or the canvas wrapped by a
 * recorder.
 */
package com.solvalio.android.pdfViewer.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdf.content.CanvasRecorder;

public class CanvasPathDrawer implements PathDrawer {
	
	@Override
	public void drawPath(Path path, Canvas canvas, Matrix matrix, Paint paint) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawPath(Path path, CanvasRecorder canvas, Matrix matrix, Paint paint) {
		// Draws straight onto the recorder's underlying canvas.
		canvas.canvas.drawPath(path, paint);
	}

}
