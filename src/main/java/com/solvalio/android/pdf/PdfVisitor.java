package com.solvalio.android.pdf;

/**
 * Visitor passed to PdfAction.execute.
 */
public interface PdfVisitor {
}
