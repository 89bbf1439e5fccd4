/*
 * Checked exception type that adds nothing to Exception.
 */
package com.solvalio.android.pdf.annotations.widgets;

public class AnnotationException extends Exception {
}
