package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdfViewer.shading.PatternPainter;

/**
 * Draws a pattern using the given transform and paint which only draws inside
 * the area inside of the path outline.
 */
public class ClipPathDrawable implements CanvasDrawable {
	
	/**
	 * The pattern used to fill the clip path.
	 */
	private PatternPainter shape;

	/**
	 * The array of {@code CanvasRecorder} operations to transform the canvas
	 * with.
	 */
	private Object[] state;

	/**
	 * Options {@code Paint} object used to define properties when drawing.
	 */
	private Paint paint;

	/**
	 * {@code Path} outline specifying the clip path.
	 */
	private Path path;

	/**
	 * Transform matrix
	 */
	private Matrix matrix;

	/**
	 * Sets up the {@code CanvasDrawable} object to draw the clip path in a clipped
	 * area.
	 * 
	 * @param clip
	 *            The {@code Path} for the clip region.
	 * @param shape
	 *            The {@code PatternPainter} defining the area enclosed by the
	 *            curve.
	 * @param state
	 *            The stack of operations to transform the canvas.
	 * @param matrix
	 *            The transformation matrix for the pattern.
	 * @param paint
	 *            The {@code Paint} object defining the alpha/blend properties
	 *            when the clip path is drawn.
	 */
	public ClipPathDrawable(Path clip, PatternPainter shape, Object[] state, Matrix matrix, Paint paint) {
		this.shape = shape;
		this.state = state;
		// The matrix is copied, so later changes by the caller do not affect drawing. Path, shape
		// and paint are kept by reference and are read as they are at draw time.
		this.matrix = new Matrix(matrix);
		this.path = clip;
		this.paint = paint;
	}

	/**
	 * Fills the area defined by the clip path with the pattern defined by the
	 * {@code PatternPainter} object.
	 * 
	 * @param canvas
	 *            The {@code Canvas} to render onto.
	 */
	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		CanvasRecorder.applyOps(canvas, state);
		// The clip is set after the state ops, so the path uses the same transformed coordinates
		// as the pattern and painting stays inside it.
		canvas.clipPath(path);
		shape.paintClipped(path, canvas, matrix, paint);
		// Removes both the transform and the clip before returning.
		canvas.restoreToCount(save);
	}
}
