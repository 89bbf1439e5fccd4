package com.solvalio.android.pdfViewer.shading;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Class that defines the interface for pattern painters.
 * 
 */
public interface PatternPainter {

	/**
	 * Paint this pattern in the given region.
	 */
	public void paintClipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p);
	
	/**
	 * Paint this pattern in the currently clipped region.
	 */
	public void paintUnclipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p);
	
}
