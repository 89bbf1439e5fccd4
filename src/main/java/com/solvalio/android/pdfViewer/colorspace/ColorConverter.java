/*
 * Per-color-space conversion to packed ARGB, either for one color given as float components or for
 * many given as planar 8-bit sample arrays.
 */
package com.solvalio.android.pdfViewer.colorspace;

public interface ColorConverter {
    int toArgb(float[] comps);
    void toArgbPlanar(int[][] comps, int[] out);
}
