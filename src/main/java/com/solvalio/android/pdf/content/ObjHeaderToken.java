package com.solvalio.android.pdf.content;

/**
 * Token that represents the header of a PDF object in the tokenizer
 */
class ObjHeaderToken {
    /**
     * Filled from the two numbers before an "obj" keyword and reused for every header.
     */
    final XrefReader xrefReader;
    /**
     * object number
     */
    int objNumber;

    /**
     * generation number
     */
    int genNumber;

    /**
     * offset to start of the definition for this object
     */
    long offset;

    ObjHeaderToken(XrefReader xrefReader) {
        this.xrefReader = xrefReader;
    }
}
