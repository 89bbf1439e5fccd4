package com.solvalio.android.pdf.content;

/**
 * Token that represents a keyword in the tokenizer
 */
class KeywordToken {
    /**
     * keyword points to one of the reader's shared arrays and is compared by identity.
     */
    final XrefReader xrefReader;
    /**
     * real bytes for the keyword
     */
    byte[] keyword;
    long offset;

    KeywordToken(XrefReader xrefReader) {
        this.xrefReader = xrefReader;
    }
}
