/*
 * Combines several single-output functions into one multi-component result, one component per
 * function, for a Function entry that is an array.
 */
package com.solvalio.android.pdfViewer.shading;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;

class MultiFunctionEvaluator implements FunctionEvaluator {
    
    final MultiFunction owner;
    FunctionEvaluator[] evaluators;
    
    MultiFunctionEvaluator(MultiFunction owner) {
        this.owner = owner;
        
        // One evaluator per function, made once so that every evaluate call reuses them.
        evaluators = new FunctionEvaluator[owner.functions.length];
        for (int i = 0; i < owner.functions.length; i++) {
            evaluators[i] = owner.functions[i].createEvaluator();
        }
    }
    
    /**
     * @see com.solvalio.android.pdfViewer.function.FunctionEvaluator#evaluate(float[], float[])
     */
    @Override
    public float[] evaluate(float[] values, float[] result) throws PdfException {
        // result is reused only when its length equals the function count.
        if (result == null || result.length != evaluators.length) {
            result = new float[evaluators.length];
        }
        for (int i = 0; i < evaluators.length; i++) {
            // Only the first output of each function is kept: three functions for red, green and
            // blue give [r, g, b].
            result[i] = evaluators[i].evaluate(values, result)[0];
        }
        return result;
    }
}
