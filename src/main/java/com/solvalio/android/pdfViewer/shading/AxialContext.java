/*
 * Holds the reusable function-output buffer for one axial paint pass.
 */
package com.solvalio.android.pdfViewer.shading;

class AxialContext {
    final AxialShading owner;
    float[] values;
    
    AxialContext(AxialShading owner) {
        this.owner = owner;
    }
    
}
