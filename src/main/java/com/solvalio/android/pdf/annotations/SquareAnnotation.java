package com.solvalio.android.pdf.annotations;

/**
 * Interface for SquareAnnotation 
 */
public interface SquareAnnotation extends AnnotationBase {
	
}
