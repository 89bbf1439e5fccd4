package com.solvalio.android.pdf.annotations;

/**
 * Marks an annotation drawn as a geometric shape (square, circle, line, ink, polygon).
 */
public interface Shape {
}
