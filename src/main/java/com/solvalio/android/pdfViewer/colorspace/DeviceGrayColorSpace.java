/*
 * Maps one gray value to an opaque ARGB color with equal red, green and blue. A single instance is
 * exposed through getInstance, and the integer paths pack the 8-bit sample straight into each
 * channel.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class DeviceGrayColorSpace implements ColorSpace {

    private final static DeviceGrayColorSpace INSTANCE = new DeviceGrayColorSpace();

    private DeviceGrayColorSpace() {
    }

    public static DeviceGrayColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    public int toRgb(float[] comps) {
        return Color.argb(255, (int) (comps[0] * 255), (int) (comps[0] * 255), (int) (comps[0] * 255));
    }

    @Override
    public int toRgbIndex(int[] comps) {
        // Samples must already be 0..255: nothing masks them, so a larger value would spill into
        // the neighbouring channel's bits.
        return 0xFF000000 | (comps[0] << 16) | (comps[0] << 8) | comps[0];
    }

    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        // One int per pixel is read at off + i, so off itself never moves.
        for (int i = 0; i < num; ++i) {
            output[i] = 0xFF000000 | (comps[off + i] << 16) | (comps[off + i] << 8) | comps[off + i];
        }
    }

    @Override
    public void toRgbBatch(int[][] comps, int[] output) {
        for (int i = 0, ln = output.length; i < ln; i++) {
            output[i] = 0xFF000000 | (comps[0][i] << 16) | (comps[0][i] << 8) | comps[0][i];
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new DeviceGrayConverter(this);
    }
}
