/*
 * FreeTextAnnotation subclass that also implements ImageAnnotation and holds a dash count, a dash
 * array and on/off lengths with fixed defaults.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.ImageAnnotation;

public class DashedBorderAnnotation extends FreeTextAnnotation implements ImageAnnotation {
	private int dashCount = 4;
	private float[] dashes = new float[0];
	private float dashOn = 10f;
	private float dashOff = 10f;

	public DashedBorderAnnotation(float h) {
		super(h);
	}


}
