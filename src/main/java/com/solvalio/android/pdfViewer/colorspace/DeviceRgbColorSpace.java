/*
 * Maps three RGB components to opaque ARGB, exposed as a single instance through getInstance. The
 * float path scales 0..1 by 255, and the integer paths shift 8-bit samples into the red, green and
 * blue bytes. getConverter returns a LookupConverter rather than a direct wrapper.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class DeviceRgbColorSpace implements ColorSpace {

    private final static DeviceRgbColorSpace INSTANCE = new DeviceRgbColorSpace();

    private DeviceRgbColorSpace() {
    }

    public static DeviceRgbColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public int getComponentCount() {
        return 3;
    }

    @Override
    public int toRgb(float[] comps) {
        // Truncates without clamping, so inputs are expected in 0..1; 0.5 gives 127.
        return Color.argb(255, (int) (comps[0] * 255), (int) (comps[1] * 255), (int) (comps[2] * 255));
    }

    @Override
    public int toRgbIndex(int[] comps) {
        // As in the gray space, packed samples must already be 0..255 because nothing masks them.
        return 0xFF000000 | (comps[0] << 16) | (comps[1] << 8) | comps[2];
    }

    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        for (int i = 0; i < num; ++i, off += 3) {
            output[i] = 0xFF000000 | (comps[off] << 16) | (comps[off + 1] << 8) | comps[off + 2];
        }
    }

    @Override
    public void toRgbBatch(int[][] comps, int[] output) {
        int o1, o2, o3;
        for (int i = 0, ln = output.length; i < ln; i++) {
            // Planes 0, 1 and 2 supply red, green and blue at the same index.
            o1 = comps[0][i] << 16;
            o2 = comps[1][i] << 8;
            o3 = comps[2][i];
            output[i] = 0xFF000000 | o1 | o2 | o3;
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new LookupConverter(this);
    }
}
