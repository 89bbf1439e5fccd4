/*
 * Converts four-component CMYK to opaque ARGB by adding black to each ink, clamping the sum and
 * subtracting it from full intensity. A single shared instance is handed out by getInstance. The
 * float path works in 0..1, while the index, range and batch paths stay in integer 0..255 and pack
 * the channels directly.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

public class DeviceCmykColorSpace implements ColorSpace {

    private final static DeviceCmykColorSpace INSTANCE = new DeviceCmykColorSpace();

    public static DeviceCmykColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public int getComponentCount() {
        return 4;
    }

    @Override
    public int toRgb(float[] comps) {
        float compR = comps[0];
        float compG = comps[1];
        float compB = comps[2];
        float compK = comps[3];

        // Example: C = 0.2 and K = 0.5 give 1 − 0.7 = 0.3, so red is 76.5, truncated to 76; any C
        // + K of 1 or more gives 0.
        float r = (1 - Math.max(0, Math.min(1, (compR + compK)))) * 255;
        float g = (1 - Math.max(0, Math.min(1, (compG + compK)))) * 255;
        float b = (1 - Math.max(0, Math.min(1, (compB + compK)))) * 255;

        int argb = Color.argb(255, (int) r, (int) g, (int) b);

        return argb;
    }

    @Override
    public int toRgbIndex(int[] comps) {
        // Integer form of the same rule: C = 51 and K = 128 give 255 − 179 = 76. The result is
        // laid out as alpha, red, green and blue from the high byte down, the same layout
        // Color.argb produces.
        int r = 255 - Math.max(0, Math.min(255, comps[0] + comps[3]));
        int g = 255 - Math.max(0, Math.min(255, comps[1] + comps[3]));
        int b = 255 - Math.max(0, Math.min(255, comps[2] + comps[3]));

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        // Pixels are interleaved four ints apart, with K at off + 3.
        for (int i = 0; i < num; ++i, off += 4) {
            int r = 255 - Math.max(0, Math.min(255, comps[off] + comps[off + 3]));
            int g = 255 - Math.max(0, Math.min(255, comps[off + 1] + comps[off + 3]));
            int b = 255 - Math.max(0, Math.min(255, comps[off + 2] + comps[off + 3]));
            output[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }

    @Override
    public void toRgbBatch(int[][] comps, int[] output) {
        // Plane 3 holds K, and output.length sets the pixel count.
        for (int i = 0, ln = output.length; i < ln; i++) {
            int r = 255 - Math.max(0, Math.min(255, comps[0][i] + comps[3][i]));
            int g = 255 - Math.max(0, Math.min(255, comps[1][i] + comps[3][i]));
            int b = 255 - Math.max(0, Math.min(255, comps[2][i] + comps[3][i]));
            output[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new DeviceCmykConverter(this);
    }

}
