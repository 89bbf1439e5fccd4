package com.solvalio.android.pdf.content;

/**
 * Token that represents a number in the tokenizer
 */
class NumberToken {
    /**
     * Reused for every number scanned, so callers copy its fields before reading on.
     */
    final XrefReader xrefReader;
    int number;
    long offset;

    NumberToken(XrefReader xrefReader) {
        this.xrefReader = xrefReader;
    }
}
