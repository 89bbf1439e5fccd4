package com.solvalio.android.pdf.annotations;

/**
 * Marks a polygon annotation.
 */
public interface Polygon extends Shape {
}
