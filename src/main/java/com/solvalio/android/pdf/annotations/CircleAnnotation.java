/*
 * Marker type for circle annotations, adding nothing to the base contract.
 */
package com.solvalio.android.pdf.annotations;

public interface CircleAnnotation extends AnnotationBase{

}
