package com.solvalio.android.pdf.annotations;

/**
 * Interface for Squiggly 
 */
public interface SquigglyAnnotation extends ShapeAnnotation {
	
	
}
