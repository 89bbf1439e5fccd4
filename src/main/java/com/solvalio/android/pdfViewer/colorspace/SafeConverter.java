/*
 * Adapts a SafeColorSpace to ColorConverter, so its null-base fallbacks also apply to single and
 * planar conversions.
 */
package com.solvalio.android.pdfViewer.colorspace;

class SafeConverter implements ColorConverter {

	final SafeColorSpace owner ;
	
	SafeConverter(SafeColorSpace owner) {
		this.owner = owner ;
	}
	
	@Override
	public int toArgb(float[] comps) {
		return owner.toRgb(comps) ;
	}

	@Override
	public void toArgbPlanar(int[][] planes, int[] dst) {
		owner.toRgbBatch(planes, dst) ;
	}
}
