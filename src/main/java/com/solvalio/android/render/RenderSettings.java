/*
 * Holds image sampling and quality values, defaulting to 1 and 0.8, with no setters; clone copies
 * both into a new instance.
 */
package com.solvalio.android.render;

public class RenderSettings implements Cloneable {

	private int sampling = 1;
	private float quality = 0.8f;

	public int getSampling() {
		return sampling;
	}

	public float getQuality() {
		return quality;
	}

	@Override
	public Object clone() {
		RenderSettings settings = new RenderSettings();
		settings.sampling = sampling;
		settings.quality = quality;
		return settings;
	}
}
