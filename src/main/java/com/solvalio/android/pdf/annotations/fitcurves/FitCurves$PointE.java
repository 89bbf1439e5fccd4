/*
 * Subclass of PointF that adds no fields or methods of its own.
 */
package com.solvalio.android.pdf.annotations.fitcurves;

import android.graphics.PointF;

public class FitCurves$PointE extends PointF {
}
