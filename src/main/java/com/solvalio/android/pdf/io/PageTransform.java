/*
 * Plain holder pairing a graphics matrix with an origin point.
 */
package com.solvalio.android.pdf.io;

import android.graphics.Matrix;
import android.graphics.PointF;

public class PageTransform {
	public Matrix transform;
	public PointF origin;
}
