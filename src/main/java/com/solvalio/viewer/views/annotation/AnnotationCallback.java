/*
 * Receives an annotation view whose contents are to be shown instead of a toast.
 */
package com.solvalio.viewer.views.annotation;

public interface AnnotationCallback {

	public void onAnnotation(AnnotationView view);
}
