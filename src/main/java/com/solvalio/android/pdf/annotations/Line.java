package com.solvalio.android.pdf.annotations;

/**
 * Marks a line annotation.
 */
public interface Line extends Shape {
}
