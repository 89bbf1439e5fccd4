package com.solvalio.android.effects;

import android.graphics.PointF;

/**
 * A straight segment between two points, such as the baseline of a text run.
 */
public class LineSegment {

	private final PointF start;
	private final PointF end;

	public LineSegment(PointF start, PointF end) {
		this.start = start;
		this.end = end;
	}

	public LineSegment(float x1, float y1, float x2, float y2) {
		this(new PointF(x1, y1), new PointF(x2, y2));
	}

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}
}
