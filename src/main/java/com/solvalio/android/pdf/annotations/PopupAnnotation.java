package com.solvalio.android.pdf.annotations;

/**
 * 
 * Interface for popup annotation properties.  
 *
 */
public interface PopupAnnotation extends AnnotationBase {

}
