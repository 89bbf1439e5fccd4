package com.solvalio.android.pdf.annotations;

/**
 * Interface for Text Markup annotations
 */
public interface TextMarkupAnnotation extends AnnotationBase {

}
