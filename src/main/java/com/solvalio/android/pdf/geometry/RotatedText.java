/*
 * Places one text run on the page through a matrix and measures it two ways. X bounds come from
 * the run's path under that matrix; Y bounds come from the same path also rotated by minus the
 * baseline angle, so the word lies flat. The constructor copies the matrix, stores its inverse,
 * computes the angle from the mapped baseline and builds the flattening matrix, and each kind of
 * bounds is cached on first request. Text and corner extraction clip a Position range to the run's
 * character count.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.solvalio.android.effects.LineSegment;

import java.util.List;
import java.util.Vector;

public class RotatedText extends Bounds {
	protected TextRun source;
	protected Matrix matrix;
	protected Matrix inverseMatrix;
	protected Matrix rotationMatrix;
	private BoundingBox rotatedRegion;
	private BoundingBox pathRegion;
	private float angle;
	
	public RotatedText(TextRun source, Matrix matrix) {
		this.source = source;
		// The matrix is copied, so later changes to the caller's matrix do not move this word.
		this.matrix = new Matrix(matrix);
		this.inverseMatrix = new Matrix();
		this.matrix.invert(inverseMatrix);
		
		// The angle must be known before the rotation matrix is built from it.
		computeAngle();
		rotationMatrix = new Matrix();
		rotationMatrix.setRotate(-angle);
		// Rotate after preConcat gives rotate(-angle) times matrix: points go through the matrix
		// first, then turn back to horizontal.
		rotationMatrix.preConcat(this.matrix);
	}
	
	private Path transformedPath() {
		Path path = source.toPath();
		path.transform(rotationMatrix);
		return path;
	}

	private void computeAngle() {
		LineSegment baseline = source.getBaseline();
		float[] pts = {baseline.getStart().x, baseline.getStart().y, baseline.getEnd().x, baseline.getEnd().y};
		matrix.mapPoints(pts);
		// Angle in degrees of the mapped baseline; a baseline mapped from (0,0) to (1,1) gives 45.
		angle = (float) Math.toDegrees((float) Math.atan2(pts[3] - pts[1], pts[2] - pts[0]));
	}
	
	@Override
	public BoundingBox getXBounds() {
		if (pathRegion == null) {
			pathRegion = new BoundingBox(getPath());
		}
		return pathRegion;
	}
	
	@Override
	public void applySpans(SpannableStringBuilder ssb, float medianSize) {
		// Words whose flattened bottom reaches the threshold are appended at 1.5 times size.
		if (getBottom() >= medianSize) {
			SpannableString str = new SpannableString(getText());
			RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
			str.setSpan(span, 0, str.length(), 0);
			ssb.append(str);
		} else {
			ssb.append(getText());
		}
	}

	@Override
	public void writeText(StringBuffer buffer, Position p1, Position p2)
	{
		int i1 = 0;
		int i2 = source.getCharCount();
		// A null position stands for the start or end of the run.
		if (p1 != null)	{
			i1 = p1.value;
		}
		
		if (p2 != null) {
			i2 = p2.value;
		}
		
		int charCount = source.getCharCount();
		// An end past the character count is clamped, and an empty or inverted range writes
		// nothing.
		if (i2 > charCount) {
			i2 = charCount;
		}
		
		if (i1 < i2) {
			buffer.append(source.getText(i1, i2));
		}
	}
	
	@Override
	public void collectSizes(List<Float> sizes) {
	}

	@Override
	public void collectPoints(Vector<PointF[]> vector, Position p1, Position p2) 
	{
		int i1 = 0;
		int i2 = source.getCharCount();
		if (p1 != null) {
			i1 = p1.value;
		}
		
		if (p2 != null) {
			i2 = p2.value;
		}
		
		int charCount = source.getCharCount();
		if (i2 > charCount) {
			i2 = charCount;
		}
		
		if (i1 < i2) {
			// Corners come in run space and are mapped in place into page space through the
			// matrix.
			PointF[] corners = source.getCornersRange(i1, i2);
			for (PointF p : corners) 
			{
				float[] xy = {p.x, p.y};
				matrix.mapPoints(xy);
				p.set(xy[0], xy[1]);
			}
			vector.add(corners);
		}
	}
	
	public Path getPath()
	{
		Path path = source.toPath();
		path.transform(matrix);
		return path;
	}
	
	@Override
	public BoundingBox getYBounds() {
		if (rotatedRegion == null) {
			rotatedRegion = new BoundingBox(transformedPath());
		}
		return rotatedRegion;
	}
	
	@Override
	public boolean hasText()
	{
		// True when, after optional leading whitespace, a non-whitespace character follows and the
		// rest holds no line break.
		return getText().matches("\\s*\\S.*");
	}

	public int getLength() {
		return source.getCharCount();
	}

	public double getScale() {
		double scale = source.getLength();
		float[] m = new float[9];
		rotationMatrix.getValues(m);
		// Run length scaled by the X scale entry of the flattening matrix.
		return scale * m[Matrix.MSCALE_X];
	}

	public String getText() {
		return extractText();
	}
	
	String extractText() {
		return source.getText();
	}

	public double getAngle() {
		return angle;
	}

	public boolean isEmpty() {
		return source.getCharCount() == 0;
	}

	/**
	 * A word can be laid out when its baseline angle is a number and its flattened box has a
	 * finite, positive height (a degenerate matrix, such as font size 0, gives none).
	 */
	public boolean isValid() {
		double height = getYBounds().getHeight();
		return !Float.isNaN(angle) && !Double.isInfinite(height) && height > 0;
	}
}
