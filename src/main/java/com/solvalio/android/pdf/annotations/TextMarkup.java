package com.solvalio.android.pdf.annotations;

/**
 * Marks a text markup annotation (highlight, underline, strike-out, squiggly).
 */
public interface TextMarkup {
}
