/*
 * Loads a PDF object from its byte offset in the file the XRefTable reads, and keeps the result
 * behind a soft reference. Repeated resolve calls reuse the parsed object until the garbage
 * collector clears it; the next call then parses it again.
 */
package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;

import java.lang.ref.SoftReference;

public class CachedObjectLoader implements ObjectLoader {
    public long offset;
    /**
     * Null until the first resolve, and it may later hold a cleared reference, so both cases fall
     * through to parsing.
     */
    public SoftReference<PdfObject> cachedObject;

    public CachedObjectLoader(long offset) {
        this.offset = offset;
    }

    @Override
    public PdfObject resolve(XRefTable t, StandardEncryption decrypter, PdfIndirectReference r) {
        PdfObject result;
        if (cachedObject != null) {
            result = cachedObject.get();
            if (result != null) {
                return result;
            }
        }
        PdfInputStream pin = new PdfInputStream(t.getFile(), offset);
        PdfObject o = ObjectParser.parseIndirectObject(pin, t);
        // Decryption parameters are keyed to this reference's object number and generation, so the
        // parsed object decrypts with that reference's key.
        if (decrypter != null) {
            o.setParams(decrypter, r.getObjectNumber(), r.getGeneration());
        }
        if (o instanceof CompositeObject) {
            ((CompositeObject) o).setParent(r);
        }
        cachedObject = new SoftReference<PdfObject>(o);
        return o;
    }

    @Override
    public void store(XRefTable t, PdfIndirectReference r) throws PdfException {
        PdfInputStream pin = new PdfInputStream(t.getFile(), offset);
        // Reads only the object header at the offset, given r. The cache is neither filled nor
        // cleared here.
        ObjectParser.readObjectHeader(pin, r);
    }
}
