package com.solvalio.android.pdf.annotations;

/**
 * Interface for Rubber Stamp annotations
 *
 */
public interface StampAnnotation extends AnnotationBase {

}
