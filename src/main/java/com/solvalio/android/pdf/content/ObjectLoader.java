/*
 * Contract for getting an object from an indirect reference: resolve yields the object, and store
 * takes the table and reference and may throw PdfException.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;

public interface ObjectLoader {
    public PdfObject resolve(XRefTable t, StandardEncryption decrypter, PdfIndirectReference r);
    public void store(XRefTable t, PdfIndirectReference r) throws PdfException;
}
