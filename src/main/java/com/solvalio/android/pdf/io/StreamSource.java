/*
 * Declares an empty abstract base type that has no members of its own.
 */
package com.solvalio.android.pdf.io;

public abstract class StreamSource {}
