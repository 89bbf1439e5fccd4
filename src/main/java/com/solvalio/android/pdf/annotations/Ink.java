package com.solvalio.android.pdf.annotations;

/**
 * Marks an ink (freehand) annotation.
 */
public interface Ink extends Shape {
}
