package com.solvalio.android.pdf.annotations;

/**
 * Interface for Strikeout 
 */
public interface StrikeOutAnnotation extends ShapeAnnotation {}
