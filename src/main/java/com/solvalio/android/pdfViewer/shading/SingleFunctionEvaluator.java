/*
 * Wraps one PdfFunction so a single Function dictionary can serve as a FunctionEvaluator; the
 * inner evaluator is created once per wrapper, and evaluate passes its arguments and result buffer
 * straight through.
 */
package com.solvalio.android.pdfViewer.shading;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;

class SingleFunctionEvaluator implements FunctionEvaluator {

    final SingleFunction owner;
    FunctionEvaluator evaluator;
    
    SingleFunctionEvaluator(SingleFunction owner) {
        this.owner = owner;
        
        evaluator = owner.function.createEvaluator();
    }
    
    /**
     * @see com.solvalio.android.pdfViewer.function.FunctionEvaluator#evaluate(float[], float[])
     */
    @Override
    public float[] evaluate(float[] values, float[] result) throws PdfException {
        return evaluator.evaluate(values, result);
    }

}
