package com.solvalio.android.pdf.annotations;

/**
 * Interface for Line 
 */
public interface LineAnnotation  extends ShapeAnnotation{

}
