/*
 * Serves an object already held in memory: resolve returns the stored object whatever table,
 * decrypter or reference it gets, and store does nothing because there is no file data to read.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;

public class FixedObjectLoader implements ObjectLoader {
    public PdfObject o;

    public FixedObjectLoader(PdfObject o) {
        this.o = o;
    }

    @Override
    public PdfObject resolve(XRefTable t, StandardEncryption decrypter, PdfIndirectReference r) {
        return o;
    }

    @Override
    public void store(XRefTable t, PdfIndirectReference r) {
        // No-op
    }
}
