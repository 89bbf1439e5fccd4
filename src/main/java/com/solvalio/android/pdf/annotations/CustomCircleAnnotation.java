package com.solvalio.android.pdf.annotations;

/**
 * Interface for custom Circle annotations
 *
 */
public interface CustomCircleAnnotation extends CircleAnnotation {

}
