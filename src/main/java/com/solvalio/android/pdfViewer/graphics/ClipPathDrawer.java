/*
 * Fills a path with a pattern painter by clipping to the path and letting the painter paint inside
 * it.
 */
package com.solvalio.android.pdfViewer.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvalio.android.pdf.content.CanvasRecorder;
import com.solvalio.android.pdfViewer.shading.PatternPainter;

public class ClipPathDrawer implements PathDrawer {
	private PatternPainter renderer;
	
	public ClipPathDrawer(PatternPainter renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void drawPath(Path path, Canvas canvas, Matrix ctm, Paint paint) {
		// Saving before the clip and restoring afterward keeps the clip from affecting later
		// drawing.
		canvas.save();
		
		canvas.clipPath(path);
		
		renderer.paintClipped(path, canvas, ctm, paint);
		
		canvas.restore();
	}

	@Override
	public void drawPath(Path path, CanvasRecorder canvas, Matrix ctm, Paint paint) {
		// Passes the path to the recorder together with the painter rather than clipping here.
		canvas.fillPath(path, renderer, ctm, paint);
	}
}
