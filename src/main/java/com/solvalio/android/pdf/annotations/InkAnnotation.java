/*
 * Marker type for ink annotations, grouped under the shape annotation contract.
 */
package com.solvalio.android.pdf.annotations;

public interface InkAnnotation extends ShapeAnnotation {
	
}
