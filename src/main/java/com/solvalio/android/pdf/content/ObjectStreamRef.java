package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Refers to an object stream by object number, always with generation 0, and resolves it through
 * the document on demand.
 */
public class ObjectStreamRef
{
    /**
     * Reference to the stream.
     */
    private PdfIndirectReference streamRef;
    private XRefTable document;

    /**
     * Creates a new ObjectStreamRef.
     * 
     * @param objNum object number of the object stream.
     * @param document document the object stream belongs to.
     */
    public ObjectStreamRef(int objNum, XRefTable document)
    {
        streamRef = new PdfIndirectReference(document, objNum, 0);
        this.document = document;
    }

    /**
     * Returns the object stream.
     * 
     * @return object stream.
     * @throws PdfException
     */
    public PdfStream getObjectStream()
    {
        try
        {
            // Loads on every call; this class keeps no copy of the stream.
            PdfObject obj = document.loadObject(streamRef);
            if (obj instanceof PdfStream)
                return (PdfStream) obj;
            if (obj == null)
            {
            	throw new PdfException("Missing object stream.");
            }
            throw new PdfException("Invalid object stream.");
        }
        catch (Throwable thrown)
        {
            // Lets the checked PdfException escape although the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a reference to the stream.
     * 
     * @return stream.
     */
    public PdfIndirectReference getRef()
    {
        return streamRef;
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
