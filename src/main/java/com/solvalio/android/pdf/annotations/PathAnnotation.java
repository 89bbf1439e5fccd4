package com.solvalio.android.pdf.annotations;

/**
 * Interface for Path annotations
 */
public interface PathAnnotation extends ShapeAnnotation {
	
}
