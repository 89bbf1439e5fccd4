/*
 * Wraps another color space and forwards every conversion to it, but tolerates a null base. With
 * no base it reports one component, maps float colors to opaque black and index codes to 0, and
 * leaves output arrays untouched for range and batch calls.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class SafeColorSpace implements ColorSpace {

    private ColorSpace base;


    public SafeColorSpace(ColorSpace base) {
        this.base = base;

    }

    @Override
    public int getComponentCount() {
        return base != null ? base.getComponentCount() : 1;

    }

    @Override
    public int toRgb(float[] color) {
        return base != null ? base.toRgb(color) : Color.BLACK;
    }

    @Override
    public int toRgbIndex(int[] index) {
        return base != null? base.toRgbIndex(index) : 0;
    }

    @Override
    public void toRgbRange(int[] indexCodes, int offset, int length, int[] out) {
        if (base != null) {
            base.toRgbRange(indexCodes, offset, length, out);
        }
    }

    @Override
    public void toRgbBatch(int[][] planes, int[] dst) {
        if (base != null) {
            base.toRgbBatch(planes, dst);
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new SafeConverter(this) ;
    }
}
