/*
 * Base for resampling kernels: subclasses supply a weight function and a default radius, and the
 * constructor applies that radius through setRadius.
 */
package com.solvalio.android.pdfViewer.images;

public abstract class Filter {
	private float radius;
	public Filter() {
		setRadius(defaultRadius());
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float r) {
		// A zero or negative radius is rejected with an exception.
		if (r <= 0.0f) 
			throw new IllegalArgumentException("Sampling radius must be larger than 0.0f.");
		radius = r;
	}
	public abstract float defaultRadius();

	public abstract float weight(float x);
}
