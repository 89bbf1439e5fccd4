/*
 * Holds state for one parse: an empty object table, start and end offsets set to -1, which no file
 * offset can take, generation 0 and an unset trailer.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.stream.PdfDictionary;

import java.util.Hashtable;

public class ParseContext {

    public Hashtable objects;
    public long startOffset;
    public long endOffset;
    public int generation;
    public PdfDictionary trailer;

    public ParseContext() {
        objects = new Hashtable();
        startOffset = -1;
        endOffset = -1;
        generation = 0;
    }

}
