/*
 * Represents a PDF stream object: a dictionary whose entries describe byte data held behind a
 * StreamDataSource. Reads go from the data source, opened or read with the Length entry, through
 * each name in the Filter entry in order. Each filter is paired with the DecodeParms entry at the
 * same position, and the data is decoded either as a chain of wrapping InputStreams or as whole
 * byte arrays. The setters, the wrap methods and write replace the data or the Length entry so
 * that Length keeps matching the stored bytes; the compressing ones also set Filter. setParams
 * hands the stream cipher and the object and generation numbers to the data source, except for
 * cross-reference streams and streams that carry a Crypt filter.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.filter.Ascii85DecodeStream;
import com.solvalio.android.pdf.filter.AsciiHexDecodeStream;
import com.solvalio.android.pdf.filter.CcittFaxDecoder;
import com.solvalio.android.pdf.filter.FlateInputStream;
import com.solvalio.android.pdf.filter.LzwDecoder;
import com.solvalio.android.pdf.filter.LzwInputStream;
import com.solvalio.android.pdf.filter.RunLengthInputStream;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

public class PdfStream extends PdfDictionary {
    /**
     * Source of the raw, still-encoded stream bytes, and every reader passes it the Length entry.
     * It stays null after the no-argument constructor until a setter runs, and getDecodedBytes and
     * getDecodedStream return null in that case.
     */
    protected StreamDataSource dataSource;

    /**
     * Written after the data and before endstream in write.
     */
    protected static final byte[] CRLF_BYTES = { (byte) '\r', (byte) '\n' };

    public PdfStream() {
        super();
    }

    /**
     * Shares the dictionary's two entry tables by reference instead of copying them, so this
     * stream and that dictionary use the same tables. It then makes this stream the parent of each
     * composite entry.
     */
    public PdfStream(PdfDictionary dictionary) {
        super();
        entries = dictionary.entries;
        lowerCaseEntries = dictionary.lowerCaseEntries;

        resolveListeners();
    }

    /**
     * Same as the one-argument constructor, but also attaches the source of the encoded bytes.
     */
    public PdfStream(PdfDictionary dictionary, StreamDataSource dataSource) {
        super();
        entries = dictionary.entries;
        lowerCaseEntries = dictionary.lowerCaseEntries;
        this.dataSource = dataSource;

        resolveListeners();
    }

    /**
     * Finds the decode parameters for the filter at position index. A single dictionary applies
     * only to index 0, while an array is indexed in step with the Filter array. For Filter [/A85
     * /Fl] and DecodeParms [null <<...>>], index 1 yields the dictionary and index 0 yields null.
     * An absent entry, another type, a short array or a non-dictionary element also gives null.
     */
    private PdfDictionary getDecodeParms(int index) {
        PdfObject decodeParms = get("decodeparms");

        if (decodeParms != null) {
            if (decodeParms instanceof PdfDictionary) {
                if (index == 0) {
                    return (PdfDictionary) decodeParms;
                }
            } else if (decodeParms instanceof PdfArray) {
                PdfArray array = (PdfArray) decodeParms;

                if (array.size() > index && array.getObject(index) instanceof PdfDictionary) {
                    return (PdfDictionary) array.getObject(index);
                }
            }
        }

        return null;
    }

    /**
     * Wraps is in a decoding stream for one filter name, matched case-insensitively against the
     * full and the abbreviated name. CCITT fax decoding also needs the image size, which it takes
     * from this stream's own Width and Height entries. Crypt returns is unchanged, and an unknown
     * name throws a PdfException.
     */
    private InputStream applyFilterStream(String filter, InputStream is, PdfDictionary decodeParms) throws PdfException {
        if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "FlateDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "Fl")) {
            is = new FlateInputStream(is, decodeParms);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ASCII85Decode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "A85")) {
            is = new Ascii85DecodeStream(is);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ASCIIHexDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "AHx")) {
            is = new AsciiHexDecodeStream(is);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "lzwdecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "LZW")) {
            is = LzwInputStream.createStream(is, decodeParms);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ccittfaxdecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "CCF")) {
            is = CcittFaxDecoder.decodeStream(is, decodeParms, PdfValueUtils.toInt(get("Width")),
                    PdfValueUtils.toInt(get("Height")));
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "RunLengthDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "RL")) {
            is = new RunLengthInputStream(is, false);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "Crypt")) {
            // Crypt filter: the stream is passed through unchanged
        } else {
            throw new PdfException("Unsupported filter: " + filter);
        }

        return is;
    }

    /**
     * Copies in 4096-byte chunks and stops as soon as read returns a count below 1, normally -1 at
     * end of input. Neither stream is closed here.
     */
    private void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[4096];
        int count = from.read(buffer);

        while (count > 0) {
            to.write(buffer, 0, count);
            count = from.read(buffer);
        }
    }

    /**
     * Byte-array counterpart of applyFilterStream, with the same name matching, decoding the whole
     * input at once. In a filter chain, each call takes the previous call's output as its input.
     */
    private byte[] applyFilterBytes(String filter, byte[] bytes, PdfDictionary decodeParms) throws PdfException {
        if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "FlateDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "Fl")) {
            bytes = FlateInputStream.decode(bytes, decodeParms);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ASCII85Decode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "A85")) {
            bytes = new Ascii85DecodeStream(null).decodeAll(bytes);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ASCIIHexDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "AHx")) {
            bytes = AsciiHexDecodeStream.decodeAll(bytes);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "lzwdecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "LZW")) {
            bytes = decodeLzw(bytes, decodeParms);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "ccittfaxdecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "CCF")) {
            bytes = decodeCcittFax(bytes, decodeParms);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "RunLengthDecode")
                || PdfValueUtils.equalsIgnoreCaseStrings(filter, "RL")) {
            bytes = RunLengthInputStream.decode(bytes);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(filter, "Crypt")) {
            bytes = applyCryptFilter(bytes, decodeParms);
        } else {
            throw new PdfException("Unsupported filter: " + filter);
        }

        return bytes;
    }

    // The Crypt filter leaves the data unchanged.
    private byte[] applyCryptFilter(byte[] bytes, PdfDictionary decodeParms) {
        return bytes;
    }

    /**
     * Width and Height come from this stream's dictionary, as in applyFilterStream.
     */
    private byte[] decodeCcittFax(byte[] bytes, PdfDictionary decodeParms) throws PdfException {
        return CcittFaxDecoder.decode(bytes, decodeParms, PdfValueUtils.toInt(get("Width")),
                PdfValueUtils.toInt(get("Height")));
    }

    private byte[] decodeLzw(byte[] bytes, PdfDictionary decodeParms) throws PdfException {
        LzwDecoder decoder = new LzwDecoder();
        return decoder.decode(bytes, decodeParms);
    }

    /**
     * Makes this stream the parent of each CompositeObject value found in entries. Both
     * dictionary-taking constructors call it after taking over the tables.
     */
    private void resolveListeners() {
        Enumeration<PdfObject> values = entries.elements();

        while (values.hasMoreElements()) {
            PdfObject obj = values.nextElement();

            if (obj instanceof CompositeObject) {
                ((CompositeObject) obj).setParent(this);
            }
        }
    }

    /**
     * Opens a stream and applies all filters up to, but not including the requested filter. The decode parms
     * associated with the filter are returned in decodeParms[0].
     */
    public InputStream openFilteredStream(String filter, PdfDictionary decodeParms[]) throws PdfException {
        InputStream stream;

        PdfObject filterObj = get("filter");

        // A single Filter name equal to the requested one means no filter comes before it, so the
        // raw data stream is returned with the parameters for index 0.
        if (filterObj.isName(filter)) {
            if (decodeParms != null) {
                decodeParms[0] = getDecodeParms(0);
            }

            stream = dataSource.openStream(PdfValueUtils.toInt(get("Length")));
        } else if (filterObj instanceof PdfArray) {
            // The raw stream is opened before the loop, and each filter before the match wraps it.
            // For Filter [/A85 /Fl] and filter "Fl", the result is the raw data with only ASCII85
            // decoding applied, and decodeParms[0] is set to the DecodeParms for index 1.
            stream = dataSource.openStream(PdfValueUtils.toInt(get("Length")));
            PdfArray filterArray = (PdfArray) filterObj;

            for (int i = 0; i < filterArray.size(); i++) {
                // Each element of the Filter array must be a PdfName, or this cast throws
                // ClassCastException.
                PdfName shortHandFilterName = (PdfName) filterArray.getObject(i);

                if (shortHandFilterName.isName(filter)) {
                    if (decodeParms != null) {
                        decodeParms[0] = getDecodeParms(i);
                    }
                    return stream;
                }

                stream = applyFilterStream(shortHandFilterName.getName(), stream, getDecodeParms(i));
            }

            // The requested filter is not in the list
            StreamUtils.closeQuietly(stream);
            throw new PdfException("Stream does not contain filter: " + filter);
        } else {
            // A single Filter name other than the requested one, or a Filter of another type, also
            // throws.
            throw new PdfException("Stream does not contain filter: " + filter);
        }

        return stream;
    }

    @Override
    public void setParams(StandardEncryption encryption, int obNum, int genNum) {
        // Cross-reference streams (Type XRef) are skipped entirely: neither the dictionary entries
        // nor the data get the encryption parameters.
        PdfObject o = get("Type");

        if (o == null || !o.isName("XRef")) {
            // The dictionary's entries get the parameters first, whatever the filters are.
            super.setParams(encryption, obNum, genNum);

            // A Crypt filter anywhere in the array, or as the single Filter name, makes the method
            // return before the data source gets the stream cipher.
            PdfObject filter = get("filter");

            if (filter != null) {
                if (filter instanceof PdfArray) {
                    PdfArray array = (PdfArray) filter;

                    for (int i = 0; i < array.size(); i++) {
                        if (array.getObject(i).isName("Crypt")) {
                            // Streams with a Crypt filter are not deciphered here.
                            return;
                        }
                    }
                } else if (filter instanceof PdfName && filter.isName("Crypt")) {
                    return;
                }
            }

            dataSource.applyCipher(encryption.getStreamFilter(), obNum, genNum);
        }
    }

    @Override
    public void write(ByteCountingOutputStream os, StandardEncryption encryption, int objectNumber,
            int generationNumber) throws PdfException, IOException {
        // The encoded data is read with the current Length, and Length is then replaced before the
        // dictionary is written, because the dictionary output contains it. With encryption, the
        // new value is the stream filter's paddedLength for the plain size, so it describes the
        // encrypted data instead of the plain bytes.
        byte[] buffer = dataSource.readBytes(PdfValueUtils.toInt(get("Length")));

        if (encryption != null) {
            put("Length", new PdfInteger(encryption.getStreamFilter().paddedLength(buffer.length)));
        } else {
            put("Length", new PdfInteger(buffer.length));
        }

        super.write(os, encryption, objectNumber, generationNumber);
        // Output layout: dictionary, newline, the keyword stream, newline, the data, CR LF, then
        // the keyword endstream.
        os.writeString("\nstream\n");

        if (encryption != null) {
            // Encrypts with the object and generation numbers passed to write, not the ones given
            // to setParams.
            encryption.getStreamFilter().encryptBytesToStream(objectNumber, generationNumber, buffer, os);
        } else {
            os.write(buffer);
        }

        os.write(CRLF_BYTES);
        os.writeString("endstream");
    }

    /**
     * Replaces the data with bytes that are taken as already encoded, leaving Filter and
     * DecodeParms untouched, so the bytes must fit the existing filters. notifyParent follows the
     * change.
     */
    public void setData(byte[] bytes) {
        dataSource = new BytesStream(bytes);
        put("Length", new PdfInteger(bytes.length));
        notifyParent();
    }

    /**
     * Sets a single Filter name for the given bytes and leaves any DecodeParms entry in place.
     */
    public void setFilteredData(byte[] bytes, String filter) {
        dataSource = new BytesStream(bytes);
        put("Length", new PdfInteger(bytes.length));
        put("Filter", new PdfName(filter));
        notifyParent();
    }

    /**
     * Writes only the dictionary part, without the stream keyword, the data or endstream, and
     * without updating Length.
     */
    protected void writeBaseTo(ByteCountingOutputStream os, StandardEncryption encryption, int objectNumber,
            int generationNumber) throws PdfException, IOException {
        super.write(os, encryption, objectNumber, generationNumber);
    }

    /**
     * Deflates the plain bytes into zlib format, which is what FlateDecode reads, and then
     * replaces the data, Length and Filter. DecodeParms is removed because it belonged to whatever
     * filters came before.
     */
    public void setCompressedData(byte[] bytes) throws PdfException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(bos);
            dos.write(bytes);
            // finish must run before toByteArray, or the buffered compressed output would be
            // missing from the result.
            dos.finish();
            dos.close();
            bytes = bos.toByteArray();

            dataSource = new BytesStream(bytes);
            put("Length", new PdfInteger(bytes.length));
            put("Filter", new PdfName("FlateDecode"));
            remove("decodeparms");

            notifyParent();
        } catch (IOException ex) {
            throw new PdfException("Error deflating stream.");
        }
    }

    @Override
    public PdfObject duplicate() {
        PdfStream stream = new PdfStream();
        stream.setParent((PdfBaseObject) null);
        stream.entries = new Hashtable<PdfName, PdfObject>(entries);
        stream.lowerCaseEntries = new Hashtable<String, PdfObject>(lowerCaseEntries);
        stream.dataSource = dataSource;

        return stream;
    }

    @Override
    public boolean sameValue(PdfObject obj) throws PdfException {
        boolean isDupe = false;

        if ((obj instanceof PdfStream) && super.sameValue(obj)) {
            byte[] origBytes = dataSource.readBytes(PdfValueUtils.toInt(get("Length")));
            byte[] cmpBytes = ((PdfStream) obj).dataSource.readBytes(PdfValueUtils.toInt(((PdfStream) obj)
                    .get("Length")));

            isDupe = Arrays.equals(origBytes, cmpBytes);
        }

        return isDupe;
    }

    /**
     * Reads the stream data and applies all filters up to, but not including the requested filter.
     */
    public byte[] decodeUntilFilter(String filter) throws PdfException {
        byte[] bytes;

        PdfObject filterObj = get("filter");

        if (filterObj.isName(filter)) {
            bytes = dataSource.readBytes(PdfValueUtils.toInt(get("Length")));
        } else if (filterObj instanceof PdfArray) {
            PdfArray filterArray = (PdfArray) filterObj;

            bytes = dataSource.readBytes(PdfValueUtils.toInt(get("Length")));

            for (int i = 0; i < filterArray.size(); i++) {
                PdfName shortHandFilterName = (PdfName) filterArray.getObject(i);

                if (shortHandFilterName.isName(filter)) {
                    return bytes;
                }

                bytes = applyFilterBytes(shortHandFilterName.getName(), bytes, getDecodeParms(i));
            }

            // The requested filter is not in the list
            throw new PdfException("Stream does not contain filter: " + filter);
        } else {
            throw new PdfException("Stream does not contain filter: " + filter);
        }

        return bytes;
    }

    /**
     * True only when the last filter to be applied, either the final array element or the single
     * name, equals filter. An absent Filter or an empty array gives false, and any other Filter
     * type throws.
     */
    public boolean hasLastFilter(String filter) throws PdfException {
        boolean match = false;

        PdfObject filterObj = get("filter");

        if (filterObj == null) {
            match = false;
        } else if (filterObj instanceof PdfArray) {
            PdfArray filterArray = (PdfArray) filterObj;

            if (filterArray.size() == 0) {
                match = false;
            } else {
                match = filterArray.getObject(filterArray.size() - 1).isName(filter);
            }
        } else if (filterObj instanceof PdfName) {
            match = filterObj.isName(filter);
        } else {
            throw new PdfException("Invalid stream filter.");
        }

        return match;
    }

    /**
     * Reads the raw bytes and runs every filter in order, each output becoming the next input.
     * With no Filter, the raw bytes are returned unchanged. Checked exceptions are rethrown as
     * they are through sneakyThrow, so callers can receive a PdfException even though this method
     * declares none.
     */
    public byte[] getDecodedBytes() {
        try {
            byte[] bytes = null;

            if (dataSource != null) {
                bytes = dataSource.readBytes(PdfValueUtils.toInt(get("Length")));

                PdfObject filterObj = get("filter");

                if (filterObj != null) {
                    if (filterObj instanceof PdfArray) {
                        PdfArray filterArray = (PdfArray) filterObj;

                        for (int i = 0; i < filterArray.size(); i++) {
                            PdfName shortHandFilterName = (PdfName) filterArray.getObject(i);

                            bytes = applyFilterBytes(shortHandFilterName.getName(), bytes, getDecodeParms(i));
                        }
                    } else if (filterObj instanceof PdfName) {
                        bytes = applyFilterBytes(((PdfName) filterObj).getName(), bytes, getDecodeParms(0));
                    } else {
                        throw new PdfException("Invalid stream filter.");
                    }
                }
            }

            return bytes;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The decoded data read as text: UTF-16BE after a byte order mark, PDFDocEncoding otherwise.
     */
    public String getDecodedText() {
        return new PdfString(getDecodedBytes()).stringValue();
    }

    /**
     * Streaming counterpart of getDecodedBytes: each filter wraps the previous stream, so decoding
     * happens as the caller reads. The caller owns the returned stream and must close it.
     */
    public InputStream getDecodedStream() {
        try {
            InputStream stream = null;

            if (dataSource != null) {
                stream = dataSource.openStream(PdfValueUtils.toInt(get("Length")));

                PdfObject filterObj = get("filter");

                if (filterObj != null) {
                    if (filterObj instanceof PdfArray) {
                        PdfArray filterArray = (PdfArray) filterObj;

                        for (int i = 0; i < filterArray.size(); i++) {
                            PdfName shortHandFilterName = (PdfName) filterArray.getObject(i);

                            stream = applyFilterStream(shortHandFilterName.getName(), stream, getDecodeParms(i));
                        }
                    } else if (filterObj instanceof PdfName) {
                        stream = applyFilterStream(((PdfName) filterObj).getName(), stream, getDecodeParms(0));
                    } else {
                        throw new PdfException("Invalid stream filter.");
                    }
                }
            }

            return stream;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Prepends a q operator to the content stream and stores it compressed with FlateDecode.
     */
    public void wrapSaveState() throws PdfException {
        // The whole decoded content is compressed again with Flate, whatever the original filters
        // were. Length is set to the compressed size, and DecodeParms is removed because it
        // belonged to the previous filters.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(bos);

        try {

            // Write "q\n" to beginning
            dos.write("q\n".getBytes());

            // Consume old stream, and write to new stream
            InputStream in = getDecodedStream();
            try {
                // The decoded stream is closed in finally, so it is released even when the copy
                // fails.
                copyStream(in, dos);
            } finally {
                in.close();
            }

            // Finish compression
            dos.finish();
            // Nothing in this object has changed before this point, so a failure while reading or
            // compressing leaves the old data and entries in place.
            byte[] outBuf = bos.toByteArray();

            // Set new data source
            dataSource = new BytesStream(outBuf);
            dos.close();
            bos.close();

            // Properly size new stream
            put("Length", new PdfInteger(outBuf.length));
            put("Filter", new PdfName("FlateDecode"));
            remove("decodeparms");

        } catch (IOException e) {
            throw new PdfException("Error encoding stream.");
        }
    }

    /**
     * Appends a Q operator to the content stream and stores it compressed with FlateDecode.
     */
    public void wrapRestoreState() throws PdfException {
        // Mirror of wrapSaveState, with the marker appended after the old content instead of
        // placed before it. The leading newline keeps Q apart from the last token of the old
        // content.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(bos);

        try {

            // Consume old stream, and write to new stream
            InputStream in = getDecodedStream();
            try {
                copyStream(in, dos);
            } finally {
                in.close();
            }

            // Write "\nQ\n" to end
            dos.write("\nQ\n".getBytes());

            // Finish compression
            dos.finish();
            byte[] outBuf = bos.toByteArray();

            // Set new data source
            dataSource = new BytesStream(outBuf);
            dos.close();
            bos.close();

            // Properly size new stream
            put("Length", new PdfInteger(outBuf.length));
            put("Filter", new PdfName("FlateDecode"));
            remove("decodeparms");

        } catch (IOException e) {
            throw new PdfException("Error encoding stream.");
        }
    }

    /**
     * The stored Length, which is the encoded size, not the decoded size.
     */
    public int getLength() {
        return PdfValueUtils.toInt(get("Length"));
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is unchecked and erased, so the original Throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t), which the compiler accepts as ending the method.
        throw (T) thrown;
    }
}
