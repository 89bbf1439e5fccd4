/*
 * Adapts an IndexedColorSpace to ColorConverter by forwarding single colors to its toRgb and
 * planar batches to its toRgbBatch.
 */
package com.solvalio.android.pdfViewer.colorspace;

class IndexedConverter implements ColorConverter {
	
	final IndexedColorSpace owner ;
	
	IndexedConverter(IndexedColorSpace owner) {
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
