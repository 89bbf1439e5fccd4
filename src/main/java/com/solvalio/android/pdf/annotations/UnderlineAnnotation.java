package com.solvalio.android.pdf.annotations;

/**
 * Interface for Underline 
 */
public interface UnderlineAnnotation extends AnnotationBase {}
