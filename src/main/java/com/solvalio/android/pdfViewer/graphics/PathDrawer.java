/*
 * Draws a path either onto a canvas or through a canvas recorder, with the current transformation
 * matrix and paint.
 */
package com.solvalio.android.pdfViewer.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdf.content.CanvasRecorder;

public interface PathDrawer {
	public void drawPath(Path path, Canvas canvas, Matrix ctm, Paint paint);
	public void drawPath(Path path, CanvasRecorder canvas, Matrix ctm, Paint paint);
}
