package com.solvalio.android.pdf.annotations;

/**
 * 
 * Interface for a bordered annotation
 *
 */
public interface BorderedAnnotation extends PropertyAnnotation{
	
}
