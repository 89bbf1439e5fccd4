package com.solvalio.android.pdfViewer.shading;

/**
 * Common base of the shading painters built by ShadingFactory (function, axial and radial).
 */
public abstract class Shading {

}
