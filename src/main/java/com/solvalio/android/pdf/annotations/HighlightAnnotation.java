package com.solvalio.android.pdf.annotations;

/**
 * Interface for Highlight 
 */
public interface HighlightAnnotation extends AnnotationBase {}
