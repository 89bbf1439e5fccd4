/*
 * Builds an XRefTable in one of two ways. It reads an input stream through a StreamSource, or it
 * builds an empty in-memory document. In the empty case, the no-arg constructor adds one empty
 * dictionary and points the trailer's Root entry at it.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.source.StreamSource;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class StreamDocument extends XRefTable {

    public StreamDocument() {
        entries = new Hashtable<>();
        maxObjectNumber = 1;
        PdfIndirectReference r = addObject(new PdfDictionary());
        trailer = new PdfDictionary();
        trailer.put("Root", r);
    }

    public StreamDocument(InputStream in) throws PdfException, IOException {
        super(new StreamSource(in), null);
    }

}
