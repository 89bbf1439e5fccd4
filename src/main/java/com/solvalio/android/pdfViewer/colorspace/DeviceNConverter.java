/*
 * Converts DeviceN colors the same way as DeviceNColorSpace.toRgb, but keeps one evaluator for its
 * lifetime and reuses its arrays between calls. toArgbPlanar normalises each pixel's samples into
 * output and passes them to toArgb. toArgb evaluates the tint function into input and converts
 * that through the owner's alternate space, returning transparent when all colorants are None and
 * black on a PdfException.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;

class DeviceNConverter implements ColorConverter {

    final DeviceNColorSpace owner;
    FunctionEvaluator function;

    /**
     * input receives the tint function's results and is passed back to evaluate as its output
     * array on the next call; output holds one pixel's normalised samples for toArgbPlanar and is
     * allocated on first use.
     */
    float[] input, output;

    DeviceNConverter(DeviceNColorSpace owner) {
        this.owner = owner;
        function = owner.tintTransform.createEvaluator();
    }

    @Override
    public int toArgb(float[] comps) {
        int color;
        if (owner.allNone) {
            color = DeviceNColorSpace.TRANSPARENT;
        } else {
            color = Color.BLACK;
            try {
                input = function.evaluate(comps, input);
                color = owner.alternateSpace.toRgb(input);
            } catch (PdfException e) {
                // ignore exceptions
            }
        }
        return color;
    }

    @Override
    public void toArgbPlanar(int[][] comps, int[] out) {
        if (output == null) {
            output = new float[owner.componentCount];
        }
        for (int i = 0, ln = out.length; i < ln; i++) {
            for (int j = 0; j < owner.componentCount; j++) {
                output[j] = comps[j][i] / 255.0f;
            }
            out[i] = toArgb(output);
        }
    }
}
