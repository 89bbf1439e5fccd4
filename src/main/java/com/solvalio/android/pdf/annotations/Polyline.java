package com.solvalio.android.pdf.annotations;

/**
 * Marks a polyline annotation.
 */
public interface Polyline extends Shape {
}
