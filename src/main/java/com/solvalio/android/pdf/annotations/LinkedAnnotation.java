package com.solvalio.android.pdf.annotations;

/**
 * 
 * Interface for a linked annotation
 *
 */
public interface LinkedAnnotation extends BorderedAnnotation{
	
}
