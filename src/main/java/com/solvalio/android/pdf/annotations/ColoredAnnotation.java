package com.solvalio.android.pdf.annotations;

/**
 * 
 * Interface for a colored annotation
 *
 */
public interface ColoredAnnotation extends BorderedAnnotation{
	
}
