/*
 * Serves stream content held entirely in memory, either as a byte array or as an input stream.
 * Once applyCipher has supplied an Encryptor, both paths decrypt with the object number and
 * generation given there. The length arguments are ignored because the whole array is always the
 * content.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.security.Encryptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BytesStream implements StreamDataSource
{
	private byte[] data;
	private Encryptor decrypter;
	private int generation;
	private int objectNumber;
	
	public BytesStream(byte[] data)
	{
		this.data = data;
	}
	
	@Override
	public void applyCipher(Encryptor decrypter, int objectNumber, int generation)
	{
		this.decrypter = decrypter;
		this.generation = generation;
		this.objectNumber = objectNumber;
	}

	@Override
	public byte[] readBytes(int length)
	{
		if (decrypter != null)
			return decrypter.decryptBytes(objectNumber, generation, data);
		return data;
	}
	
	@Override
	public InputStream openStream(int length) throws PdfException
	{
		InputStream in = new ByteArrayInputStream(data);
		
		if (decrypter != null)
			return decrypter.decryptStream(objectNumber, generation, in);
		
		return in;
	}	
}
