/*
 * Records one path paint for later replay: the constructor keeps the path, painter, paint and the
 * clip and transform ops recorded before it, and draw reapplies those ops before painting the
 * path.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdfViewer.shading.PatternPainter;

/**
 * A wrapper class for implementing clipped paths.
 *
 */
public class ClippedPathOp implements CanvasDrawable {
	private PatternPainter viewerPath;
	private Object[] ops;
	private Matrix matrix;
	private Path path;
	private Paint paint;
	
	public ClippedPathOp (Path path, PatternPainter viewerPath, Object[] ops, Matrix matrix, Paint paint)
	{
		this.viewerPath = viewerPath;
		this.ops = ops;
		// Copied, so later changes to the caller's matrix do not alter the replay.
		this.matrix = new Matrix(matrix);
		this.path = path;
		this.paint = paint;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Restoring to this count undoes every save, clip and transform that applyOps adds.
		int count = canvas.save();
		CanvasRecorder.applyOps(canvas, ops);
		viewerPath.paintUnclipped(path, canvas, matrix, paint);
		canvas.restoreToCount(count);
	}
}
