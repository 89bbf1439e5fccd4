/*
 * Supplies a stream's encoded bytes, whole or as an InputStream, each sized by the caller's
 * length, and accepts a cipher.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.security.Encryptor;

import java.io.InputStream;

public interface StreamDataSource {
    public void applyCipher(Encryptor encryptor, int obNum, int genNum);

    public byte[] readBytes(int length) throws PdfException;

    public InputStream openStream(int length) throws PdfException;
}
