package com.solvalio.android.pdf.annotations;

/**
 * 
 * Interface for Comment Annotation
 */
public interface CommentAnnotation extends TitledAnnotation {
}
