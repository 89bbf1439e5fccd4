/*
 * Contract for anything that supplies quadrilaterals as arrays of points.
 */
package com.solvalio.android.pdf;

import android.graphics.PointF;

import java.util.Vector;

public interface QuadPointsSource
{
	public Vector<PointF[]> getQuadPoints();
}
