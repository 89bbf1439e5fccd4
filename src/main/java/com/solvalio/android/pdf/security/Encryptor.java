/*
 * Contract for per-object encryption, where each call names the object and generation numbers that
 * an implementation may use to choose its key; paddedLength gives the encrypted size for an input
 * length, and decryptBytes alone declares no checked exceptions.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PdfException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Encryptor {
	public int paddedLength(int inLength);
	public InputStream decryptStream(int objnum, int gennum, InputStream in) throws PdfException;
	public void encryptStream(int objnum, int gennum, InputStream in, OutputStream out) throws PdfException, IOException;
	public void encryptBytesToStream(int objnum, int gennum, byte[] data, OutputStream out) throws PdfException, IOException;
	public byte[] decryptBytes(int objnum, int gennum, byte[] data) ;
	public byte[] encryptBytes(int objnum, int gennum, byte[] data) throws PdfException, IOException;
}
