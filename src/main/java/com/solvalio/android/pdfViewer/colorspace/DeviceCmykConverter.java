/*
 * Adapts the CMYK color space to ColorConverter, forwarding float colors to toRgb and planar 8-bit
 * samples to toRgbBatch, with no state of its own.
 */
package com.solvalio.android.pdfViewer.colorspace;

class DeviceCmykConverter implements ColorConverter {

    final DeviceCmykColorSpace colorSpace;

    DeviceCmykConverter(DeviceCmykColorSpace colorSpace) {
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
