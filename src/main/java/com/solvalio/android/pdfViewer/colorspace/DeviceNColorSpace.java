/*
 * Converts multi-colorant values by running them through a tint transform function and converting
 * the function's output in an alternate color space. The constructor records the colorant count
 * and whether every colorant is named None. toRgb checks that flag, then applies the function,
 * falling back to opaque black on a PdfException. The 8-bit entry points divide by 255 and call
 * toRgb, and getConverter returns a DeviceNConverter that reads allNone, tintTransform,
 * alternateSpace and componentCount directly.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdfViewer.function.PdfFunction;

public class DeviceNColorSpace implements ColorSpace {

    ColorSpace alternateSpace;
    PdfFunction tintTransform;
    int componentCount;
    /**
     * True when all colorants are None, and also when the colorant array is empty, because the
     * loop below then never clears it; in both cases every color comes out fully transparent.
     */
    boolean allNone;
    /**
     * Scratch array for toRgbIndex, shared by all its calls on this instance; comps must be no
     * longer than the colorant count.
     */
    private float[] buffer;
    static final int TRANSPARENT = Color.argb(0, 0, 0, 0);

    public DeviceNColorSpace(PdfArray colorants, ColorSpace altcs, PdfFunction tintTransform) {
        this.alternateSpace = altcs;
        this.tintTransform = tintTransform;

        componentCount = colorants.size();
        this.buffer = new float[colorants.size()];

        allNone = true;
        for (int i = 0; i < colorants.size(); i++) {
            String compName = ((PdfName) colorants.getObject(i)).getName();
            if (!PdfValueUtils.equalsIgnoreCaseStrings(compName, "None")) {
                allNone = false;
                break;
            }
        }
    }

    @Override
    public int getComponentCount() {
        return componentCount;
    }

    @Override
    public int toRgb(float[] comps) {
        int color;
        if (allNone) {
            color = TRANSPARENT;
        } else {
            // Black is the result whenever the tint transform throws a PdfException.
            color = Color.BLACK;
            try {
                // A fresh evaluator is created on every call, and the function's output components
                // go to alternateSpace.toRgb.
                float[] c = tintTransform.createEvaluator().evaluate(comps, null);
                color = alternateSpace.toRgb(c);
            } catch (PdfException e) {
                // ignore exceptions
            }
        }
        return color;
    }

    @Override
    public int toRgbIndex(int[] comps) {
        for (int i = 0; i < comps.length; i++) {
            buffer[i] = comps[i] / 255.0f;
        }
        return toRgb(buffer);
    }

    @Override
    public void toRgbRange(int[] comps, int off, int num, int[] output) {
        // Interleaved input: each pixel spans componentCount ints starting at off.
        float[] fcomps = new float[componentCount];
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < componentCount; j++) {
                fcomps[j] = comps[off + j] / 255f;
            }
            output[i] = toRgb(fcomps);
            off += componentCount;
        }
    }

    @Override
    public void toRgbBatch(int[][] comps, int[] output) {
        // Plane j holds colorant j, and output.length gives the pixel count.
        float[] fcomps = new float[componentCount];
        for (int i = 0, ln = output.length; i < ln; i++) {
            for (int j = 0; j < componentCount; j++) {
                fcomps[j] = comps[j][i] / 255.0f;
            }
            output[i] = toRgb(fcomps);
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new DeviceNConverter(this);
    }

}
