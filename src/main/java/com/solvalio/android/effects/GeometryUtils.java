package com.solvalio.android.effects;

import android.graphics.PointF;

import com.solvalio.android.util.GraphicsUtils;

/**
 * Distances between points given as PointF or as coordinates.
 */
public class GeometryUtils {

	public static float distance(PointF p1, PointF p2) {
		return GraphicsUtils.distance(p1, p2);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}
}
