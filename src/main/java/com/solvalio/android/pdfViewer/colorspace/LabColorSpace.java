/*
 * Converts CIELAB colors to opaque ARGB. toRgb clamps L to 0..100 and a and b to their ranges,
 * inverts the Lab transform against a fixed D65 white, then applies the shared XYZ-to-RGB matrix
 * and the sRGB gamma. The integer paths divide each code by 255 and call toRgb once per pixel:
 * toRgbRange reads interleaved triples and toRgbBatch reads separate planes.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

/**
 * Colors are represented in terms of the 1976 L*, a*, b* color space (also known as CIELAB).
 */
public class LabColorSpace implements ColorSpace {

    /**
     * Default a* and b* clamping bounds; the constructor overwrites them element by element when
     * ranges are given.
     */
    private float[] rangeA = {-100f, 100f};
    private float[] rangeB = {-100f, 100f};


    private float[] whitePoint = {0.0f, 0.0f, 0.0f};

    /**
     * Fixed white that scales the XYZ result in toRgb.
     */
    private float[] d65WhitePoint = {0.9505f, 1.000f, 1.0890f};


    public LabColorSpace(float[] blackPoint, float[] whitePoint, float[] rangeA, float[] rangeB) {
        if (whitePoint != null) {
            this.whitePoint[0] = whitePoint[0];
            this.whitePoint[1] = whitePoint[1];
            this.whitePoint[2] = whitePoint[2];
        }

        if (rangeA != null) {
            this.rangeA[0] = rangeA[0];
            this.rangeA[1] = rangeA[1];
        }
        if (rangeB != null) {
            this.rangeB[0] = rangeB[0];
            this.rangeB[1] = rangeB[1];
        }
    }

    /**
     * Inverse of the Lab companding: the cube at or above 6/29, a straight line below it. The two
     * branches meet at 6/29, where both give about 0.008856.
     */
    private float inverseLabTransform(float l) {
        return l >= 6f / 29f ? (float) Math.pow(l, 3) : 0.12841855f * (l - 4f/29f);
    }

    /**
     * The matrix is read column-wise, so entries 0, 3 and 6 make red. Values are clamped to 0..1
     * before the sRGB gamma so pow never sees a negative. For example, white (0.9505, 1, 1.089)
     * gives red of about 1.0002, which is clamped to 1.
     */
    private float[] xyzToRgb(float x, float y, float z) {
        float r =  xyzToRgbMatrix[0] * x + xyzToRgbMatrix[3] * y + xyzToRgbMatrix[6] * z;
        float g = xyzToRgbMatrix[1] * x + xyzToRgbMatrix[4] * y + xyzToRgbMatrix[7] * z;
        float b =  xyzToRgbMatrix[2] * x + xyzToRgbMatrix[5] * y + xyzToRgbMatrix[8] * z;

        r = (float) Math.max(0.0, Math.min(1.0, r));
        g = (float) Math.max(0.0, Math.min(1.0, g));
        b = (float) Math.max(0.0, Math.min(1.0, b));

        r = r <= 0.0031308 ? (float)(r * 12.92) : (float)(1.055 * Math.pow(r, 1d/2.4) - 0.055);
        g = (g <= 0.0031308) ? (float)(g * 12.92) : (float)(1.055 * Math.pow(g, 1d/2.4) - 0.055);
        b = b <= 0.0031308 ? (float)(b * 12.92) : (float)(1.055 * Math.pow(b, 1d/2.4) - 0.055);

        return new float[] {r, g, b};

    }

    @Override
    public int getComponentCount() {
        return 3;
    }

    @Override
    public int toRgb(float[] color) {
        float L = Math.min(Math.max(0f, color[0]), 100f);
        float a = Math.min(Math.max(rangeA[0], color[1]), rangeA[1]);
        float b = Math.min(Math.max(rangeB[0], color[2]), rangeB[1]);

        // For L=100 and a=b=0 every factor is 1, so X, Y and Z equal the D65 white and the result
        // is white.
        float xFactor = (L + 16f)/116f + a/500f;
        float zFactor = (L + 16f)/116f;
        float yFactor = (L + 16f)/116f - b/200f;

        float xRatio = d65WhitePoint[0];
        float yRatio = d65WhitePoint[1];
        float zRatio = d65WhitePoint[2];

        float X =  xRatio * inverseLabTransform(xFactor);
        float Y = yRatio * inverseLabTransform(zFactor);
        float Z = zRatio * inverseLabTransform(yFactor);

        float[] rgb = xyzToRgb(X, Y, Z);
        // Channels are truncated, not rounded, so 0.999 gives 254.
        return Color.argb(255, (int)(rgb[0] * 255), (int)(rgb[1] * 255), (int)(rgb[2] * 255));
    }

    @Override
    public int toRgbIndex(int[] index) {
        // The codes are scaled by 255 as in toRgbRange and used as L, a and b.
        return toRgb(new float[]{index[0] / 255f, index[1] / 255f, index[2] / 255f});
    }

    @Override
    public void toRgbRange(int[] indexCodes, int offset, int length, int[] out) {
        float[] color = new float[3];
        for (int i = 0; i < length; i++, offset += 3) {
            color[0] = indexCodes[offset] / 255f;
            color[1] = indexCodes[offset + 1] / 255f;
            color[2] = indexCodes[offset + 2] / 255f;
            out[i] = toRgb(color);
        }
    }

    @Override
    public void toRgbBatch(int[][] planes, int[] dst) {
        final float[] color = new float[3];
        final int n = dst.length;

        for (int i = 0; i < n; i++) {
            color[0] = planes[0][i] / 255f;
            color[1] = planes[1][i] / 255f;
            color[2] = planes[2][i] / 255f;
            dst[i] = toRgb(color);
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new LabConverter(this) ;
    }
}
