package com.solvalio.android.pdf.annotations;

/**
 * Marks a link annotation.
 */
public interface Link {
}
