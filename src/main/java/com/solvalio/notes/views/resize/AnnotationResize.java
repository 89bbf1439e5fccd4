package com.solvalio.notes.views.resize;

/**
 * Marks the views whose long press opens the annotation options dialog.
 */
public interface AnnotationResize {
}
