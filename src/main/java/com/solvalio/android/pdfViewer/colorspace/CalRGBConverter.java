/*
 * Adapts a CalRGBColorSpace to ColorConverter by forwarding to toRgb and toRgbBatch; toArgb hands
 * over the caller's own array, which toRgb overwrites with gamma-corrected values.
 */
package com.solvalio.android.pdfViewer.colorspace;

class CalRGBConverter implements ColorConverter {

    final CalRGBColorSpace colorSpace;

    CalRGBConverter(CalRGBColorSpace colorSpace) {
        this.colorSpace = colorSpace;
    }

    @Override
    public int toArgb(float[] comps) {
        return colorSpace.toRgb(comps);
    }

    @Override
    public void toArgbPlanar(int[][] comps, int[] out) {
        colorSpace.toRgbBatch(comps, out);
    }
}
