/*
 * Replaces each sample of every component with its entry in a lookup table, in place, then passes
 * the row to the wrapped renderer. The static ramps are ready-made tables for this.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;

public class LookupSink implements ImageRowRenderer {

	/**
	 * The Up ramps spread indices 0..1, 0..3 and 0..15, that is every value of a 1-, 2- or 4-bit
	 * sample, evenly over 0..255. The step 0x11 is 17, and 15 * 17 is 255.
	 */
	public final static int[] ramp2Up = {
		0, 255
	};
	
	public final static int[] ramp4Up = {
		0, 0x55, 0xAA, 0xFF
	};

	public final static int[] ramp16Up = {
		0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
		0x88, 0x99, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF
	};

	/**
	 * The Down ramps hold the same values in reverse, so index 0 maps to 255.
	 */
	public final static int[] ramp2Down = {
		255, 0
	};
	
	public final static int[] ramp4Down = {
		255, 0xAA, 0x55, 0x00
	};

	public final static int[] ramp16Down = {
		0xFF, 0xEE, 0xDD, 0xCC, 0xBB, 0xAA, 0x99, 0x88, 
		0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00, 
	};

	private ImageRowRenderer sink;

	private int[] lookup;

	public LookupSink(int[] lookup, ImageRowRenderer sink) {
		this.lookup = lookup;
		this.sink = sink;
	}

	@Override
	public ColorConverter getContext() {
		return this.sink.getContext();
	}

	@Override
	public void drawRow(int row, int[][] data, Canvas canvas, Paint paint, ColorConverter context) {
		for (int i=0; i<data.length; ++i) {
			for (int j=0; j<data[i].length; ++j) {
				// Every sample must be a valid index into the table, or the array access throws.
				data[i][j] = this.lookup[data[i][j]];
			}
		}
		this.sink.drawRow(row, data, canvas, paint, context);
	}
}
