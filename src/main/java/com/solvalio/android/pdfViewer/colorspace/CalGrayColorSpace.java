/*
 * Converts single-component calibrated gray values to opaque Android ARGB colors. The constructor
 * reads the white point, black point and gamma from parsed PDF objects, and toRgb does the math on
 * one value in 0..1. The index, range and batch methods scale 8-bit samples to 0..1 and feed them
 * through toRgb one at a time. getConverter wraps this instance in a CalGrayConverter that calls
 * back into it.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfObject;

public class CalGrayColorSpace implements ColorSpace {

    double[] whitePoint;
    double[] blackPoint;
    double gamma;

    /**
     * An absent white or black point array becomes three zeros and an absent gamma becomes 1; an
     * array that is present must hold at least three numbers.
     */
    public CalGrayColorSpace(PdfArray whiteArr, PdfArray blackArr, PdfObject gammaObj) {
        whitePoint = ColorSpaceParser.readDoubleArray(whiteArr, 3, 0);
        blackPoint = ColorSpaceParser.readDoubleArray(blackArr, 3, 0);

        if (gammaObj == null)
            gamma = 1;
        else
            gamma = PdfValueUtils.toDouble(gammaObj);
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    public int toRgb(float[] components) {
        // A is raised to gamma, then each of X, Y and Z is interpolated linearly from the black
        // point to the white point; for example, with gamma 1, a zero black point and A = 0.5, X
        // is half of whitePoint[0].
        float A = components[0];
        double GA = Math.pow(A, gamma);

        double X = blackPoint[0] + (whitePoint[0] - blackPoint[0]) * GA;
        double Y = blackPoint[1] + (whitePoint[1] - blackPoint[1]) * GA;
        double Z = blackPoint[2] + (whitePoint[2] - blackPoint[2]) * GA;

        // xyzToRgbMatrix is read column-wise: entries 0, 3 and 6 are the X, Y and Z weights of the
        // first output channel.
        double XX = (xyzToRgbMatrix[0] * X) + (xyzToRgbMatrix[3] * Y) + (xyzToRgbMatrix[6] * Z);
        double XY = (xyzToRgbMatrix[1] * X) + (xyzToRgbMatrix[4] * Y) + (xyzToRgbMatrix[7] * Z);
        double XZ = (xyzToRgbMatrix[2] * X) + (xyzToRgbMatrix[5] * Y) + (xyzToRgbMatrix[8] * Z);

        // Clamping to 0..1 before scaling keeps each channel in 0..255, and the int cast
        // truncates, so 0.999 becomes 254.
        double R_Final = Math.max(0.0, Math.min(1.0, XX));
        double G_Final = Math.max(0.0, Math.min(1.0, XY));
        double B_Final = Math.max(0.0, Math.min(1.0, XZ));

        return Color.argb(255, (int) (R_Final * 255), (int) (G_Final * 255), (int) (B_Final * 255));
    }

    @Override
    public int toRgbIndex(int[] comps) {
        return toRgb(new float[] { (float) (comps[0] / 255.0) });
    }

    /**
     * Reads num consecutive one-int samples starting at off but writes output from index 0; fcomps
     * is reused because toRgb only reads it.
     */
    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        float[] fcomps = new float[1];
        for (int i = 0; i < num; ++i, ++off) {
            fcomps[0] = comps[off] / 255f;
            output[i] = toRgb(fcomps);
        }
    }

    /**
     * Planar input: only plane comp[0] is read, and output.length decides how many samples are
     * converted.
     */
    @Override
    public void toRgbBatch(int[][] comp, int[] output) {
        float[] fcomps = new float[1];
        for (int i = 0, ln = output.length; i < ln; i++) {
            fcomps[0] = comp[0][i] / 255.0f;
            output[i] = toRgb(fcomps);
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new CalGrayConverter(this);
    }

}
