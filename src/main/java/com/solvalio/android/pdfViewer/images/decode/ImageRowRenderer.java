package com.solvalio.android.pdfViewer.images.decode;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;

/**
 * An interface for objects that render a single row of an image
 * 
 */
public interface ImageRowRenderer {
	ColorConverter getContext();
	
	void drawRow(int row, int[][] rowData, Canvas canvas, Paint paint, ColorConverter context);
}
