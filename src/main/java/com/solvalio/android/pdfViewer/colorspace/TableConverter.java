/*
 * Converts tints the same way as TableColorSpace.toRgb, but creates one evaluator at construction
 * and reuses its output buffer across calls. Planar batches use the owner's cached lookup table.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;

class TableConverter implements ColorConverter {

	final TableColorSpace owner ;
	
	FunctionEvaluator evaluator ;
	
	float[] buffer ;
	
	TableConverter(TableColorSpace owner) {
		this.owner = owner ;
		this.evaluator = owner.converter.createEvaluator();
	}
	
	@Override
	public int toArgb(float[] comps) {
        if (owner.mode == 1) {
            return Color.argb(255, (int)((1 - comps[0]) * 255), (int)((1 - comps[0]) * 255), (int)((1 - comps[0]) * 255));
        } else if (owner.mode == 2) {
            return TableColorSpace.TRANSPARENT;
        } else {
            try {
                // The previous result array is passed back so the evaluator can write into it, and
                // the returned array is kept for the next call.
                buffer = evaluator.evaluate(comps, buffer);
                return owner.base.toRgb(buffer);
            } catch (PdfException e) {
                //do nothing on fail
            }
        }
        return Color.BLACK ;
	}

	@Override
	public void toArgbPlanar(int[][] planes, int[] dst) {
		owner.toRgbBatch(planes, dst) ;		
	}

}
