/*
 * Converts single-component tint values to ARGB, either through a function that maps the tint into
 * a base color space or, in the two special modes, by gray inversion or full transparency. Float
 * colors go through toRgb, which honours the mode and creates a fresh evaluator on every call.
 * Integer codes go through a 256-entry table that is built once from the function and base and
 * does not consult the mode.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.function.PdfFunction;

public class TableColorSpace implements ColorSpace {
	static final int TRANSPARENT = Color.argb(0, 0, 0, 0) ;
	
    /**
     * 0 uses the function and base. "all" sets 1, which draws the inverted tint as gray, and
     * "none" sets 2, which yields transparent; any other name keeps 0.
     */
    int mode = 0;

    ColorSpace base;

    PdfFunction converter;

    private int[] lookupTable;

    public TableColorSpace(String mode, ColorSpace base, PdfFunction converter) {
        this.base = base;
        this.converter = converter;
        if (PdfValueUtils.equalsIgnoreCaseStrings(mode, "all")) {
            this.mode = 1;
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(mode, "none")) {
            this.mode = 2;
        }
    }

    /**
     * Built on first use and cached, so later calls reuse the same array and codes must lie in
     * 0..255. Entry i holds the color for tint i/255, so code 128 is evaluated at about 0.502. An
     * entry whose evaluation throws stays 0, which is fully transparent black.
     */
    private int[] buildLookupTable() {
        if (lookupTable == null) {
            lookupTable = new int[256];
            float[] colorIn = new float[1];
            for (int i = 0 ; i < 256; i++) {
                float colorValue = i / 255F;
                try {
                    colorIn[0] = colorValue;
                    float[] inColors = converter.createEvaluator().evaluate(colorIn, null);
                    int rgbColor = base.toRgb(inColors);
                    lookupTable[i] = rgbColor;
                } catch (PdfException e) {
                    //do nothing on fail
                }

            }
        }

        return lookupTable;
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    public int toRgb(float[] color) {
        if (mode == 1) {
            // A tint of 0 gives white and a tint of 1 gives black; the cast truncates, so 0.5
            // gives 127.
            return Color.argb(255, (int)((1 - color[0]) * 255), (int)((1 - color[0]) * 255), (int)((1 - color[0]) * 255));
        } else if (mode == 2) {
            return TRANSPARENT;
        } else {
            try {
                float[] inColors = converter.createEvaluator().evaluate(color, null);
                return base.toRgb(inColors);
            } catch (PdfException e) {
                //do nothing on fail
            }
        }

        return Color.BLACK;
    }

    @Override
    public int toRgbIndex(int[] index) {
        int[] lookupTable = buildLookupTable();
        return lookupTable[index[0]];
    }

    @Override
    public void toRgbRange(int[] indexCodes, int offset, int length, int[] out) {
        int[] lookupTable = buildLookupTable();
        for (int i = 0; i < length; i++) {
            out[i] = lookupTable[indexCodes[i + offset]];
        }
    }

    @Override
    public void toRgbBatch(int[][] planes, int[] dst) {
        final int[] lookupTable = buildLookupTable();
        final int n = dst.length;
        for (int adj = 0; adj < n; adj++) {
            dst[adj] = lookupTable[planes[0][adj]];
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new TableConverter(this) ;
    }
}
