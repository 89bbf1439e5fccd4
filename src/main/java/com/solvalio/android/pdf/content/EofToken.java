package com.solvalio.android.pdf.content;

/**
 * Token that represents EOF in the tokenizer
 */
class EofToken {
    /**
     * One shared instance per reader; it is recognized by its type alone.
     */
    final XrefReader xrefReader;

    EofToken(XrefReader xrefReader) {
        this.xrefReader = xrefReader;
    }
}
