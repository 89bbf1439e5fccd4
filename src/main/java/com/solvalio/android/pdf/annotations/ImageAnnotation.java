package com.solvalio.android.pdf.annotations;

/**
 * Interface for Image annotations
 */
public interface ImageAnnotation extends AnnotationBase {

}
