/*
 * Adapts a DeviceRgbColorSpace to ColorConverter by passing single colors and planar batches
 * straight to its toRgb and toRgbBatch.
 */
package com.solvalio.android.pdfViewer.colorspace;

class LookupConverter implements ColorConverter {
	
	final DeviceRgbColorSpace delegate;
	
	LookupConverter(DeviceRgbColorSpace owner) {
		this.delegate = owner;
	}

	@Override
	public int toArgb(float[] comps) {
		return delegate.toRgb(comps);
	}

	@Override
	public void toArgbPlanar(int[][] planes, int[] dst) {
		delegate.toRgbBatch(planes, dst);
	}
}
