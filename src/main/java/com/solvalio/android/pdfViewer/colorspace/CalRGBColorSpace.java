/*
 * Converts three-component calibrated RGB values to opaque Android ARGB colors. A per-channel
 * gamma is applied first, then a 3x3 matrix maps the result to XYZ and the shared xyzToRgbMatrix
 * maps XYZ to linear RGB. Each clamped channel is raised to the power 1/2.2 before it is scaled to
 * 0..255. The 8-bit index, range and batch entry points divide samples by 255 and reuse toRgb, and
 * getConverter wraps this instance in a CalRGBConverter.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;

public class CalRGBColorSpace implements ColorSpace {

    private double[] gamma;

    private double[] matrix;

    /**
     * Gamma defaults to 1 per channel and the matrix to identity when absent; a matrix that is
     * present must hold nine numbers.
     */
    public CalRGBColorSpace(PdfArray whiteArr, PdfArray blackArr, PdfArray gammaObj, PdfArray matrixObj) {
        gamma = ColorSpaceParser.readDoubleArray(gammaObj, 3, 1);

        if (matrixObj == null)
            matrix = new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        else {
            matrix = new double[9];
            for (int i = 0; i < 9; i++) {
                matrix[i] = PdfValueUtils.toDouble(matrixObj.getObject(i));
            }
        }
    }

    @Override
    public int getComponentCount() {
        return 3;
    }

    @Override
    public int toRgb(float[] components) {

        // gamma is applied to the given array in place
        components[0] = (float) Math.pow(components[0], gamma[0]);
        components[1] = (float) Math.pow(components[1], gamma[1]);
        components[2] = (float) Math.pow(components[2], gamma[2]);

        // Because the gamma step writes back into components, a caller that passes its own array
        // sees it changed; the range and batch loops refill fcomps on every pass, so the overwrite
        // does not carry into the next sample.
        double GA = components[0];
        double GB = components[1];
        double GC = components[2];

        // matrix holds three entries per input channel: matrix[0..2] are the X, Y and Z weights of
        // the first gamma-corrected component.
        double X = (GA * matrix[0]) + (GB * matrix[3]) + (GC * matrix[6]);
        double Y = (GA * matrix[1]) + (GB * matrix[4]) + (GC * matrix[7]);
        double Z = (GA * matrix[2]) + (GB * matrix[5]) + (GC * matrix[8]);

        double LX = (xyzToRgbMatrix[0] * X) + (xyzToRgbMatrix[3] * Y) + (xyzToRgbMatrix[6] * Z);
        double LY = (xyzToRgbMatrix[1] * X) + (xyzToRgbMatrix[4] * Y) + (xyzToRgbMatrix[7] * Z);
        double LZ = (xyzToRgbMatrix[2] * X) + (xyzToRgbMatrix[5] * Y) + (xyzToRgbMatrix[8] * Z);

        LX = Math.max(0, Math.min(1, LX));
        LY = Math.max(0, Math.min(1, LY));
        LZ = Math.max(0, Math.min(1, LZ));

        // Example: a clamped linear value of 0.5 becomes 0.5^(1/2.2) ≈ 0.73, and 0.73 × 255
        // truncates to 186.
        int argb = Color.argb(255, (int) (Math.pow(LX, 0.45454545454545453) * 255), (int) (Math.pow(LY, 0.45454545454545453) * 255),
                (int) (Math.pow(LZ, 0.45454545454545453) * 255));

        return argb;
    }

    @Override
    public int toRgbIndex(int[] comps) {
        return toRgb(new float[] { (float) (comps[0] / 255.0), (float) (comps[1] / 255.0), (float) (comps[2] / 255.0) });
    }

    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        float[] fcomps = new float[3];
        // Pixels are interleaved: off advances by three per pixel while output is filled from
        // index 0.
        for (int i = 0; i < num; ++i, off += 3) {
            fcomps[0] = comps[off] / 255f;
            fcomps[1] = comps[off + 1] / 255f;
            fcomps[2] = comps[off + 2] / 255f;
            output[i] = toRgb(fcomps);
        }
    }

    @Override
    public void toRgbBatch(int[][] comps, int[] output) {
        // Reads planes comps[0..2] at the same index; the count comes from output.length.
        float[] fcomps = new float[3];
        for (int i = 0, ln = output.length; i < ln; i++) {
            fcomps[0] = comps[0][i] / 255.0f;
            fcomps[1] = comps[1][i] / 255.0f;
            fcomps[2] = comps[2][i] / 255.0f;
            output[i] = toRgb(fcomps);
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new CalRGBConverter(this);
    }
}
