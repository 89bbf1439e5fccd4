/*
 * Abstract base type that declares no members of its own.
 */
package com.solvalio.android.pdf;

public abstract class PdfBase {
}
