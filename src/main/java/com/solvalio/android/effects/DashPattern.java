/*
 * A DashPathEffect that also keeps its intervals and phase, which the Android class does not
 * expose, so they can be read back later.
 */
package com.solvalio.android.effects;

import android.graphics.DashPathEffect;

public class DashPattern extends DashPathEffect {

	private float[] intervals;
	private float phase;

	public DashPattern(float[] intervals, float phase) {
		super(intervals, phase);

		this.intervals = intervals;
		this.phase = phase;
	}

	public float[] getIntervals() {
		return intervals;
	}

	public float getPhase() {
		return phase;
	}

}
