/*
 * Adapts a LabColorSpace to ColorConverter, forwarding single colors to its toRgb and planar
 * batches to its toRgbBatch.
 */
package com.solvalio.android.pdfViewer.colorspace;

class LabConverter implements ColorConverter {
	
	final LabColorSpace owner ;
	
	LabConverter(LabColorSpace owner) {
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
