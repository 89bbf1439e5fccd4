/*
 * Represents a PDF boolean that is written as the bare word true or false. It matches only another
 * PdfBoolean holding the same value. The encryption and object number arguments of write are
 * unused, because the output is a keyword and not string content.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;

public class PdfBoolean extends PdfObject
{
	private boolean value;

	public PdfBoolean(boolean value)
	{
		this.value = value;
	}

	@Override
	public void write(ByteCountingOutputStream writer, StandardEncryption encryption, int number, int generation) throws IOException
	{
		if (value)
			writer.writeString("true");
		else
			writer.writeString("false");
	}

	public boolean getValue()
	{
		return value;
	}

	@Override
	public boolean sameValue(PdfObject obj)
	{
		return (obj instanceof PdfBoolean && value == ((PdfBoolean)obj).value);
	}

	@Override
	public String toString()
	{
		return new Boolean(value).toString();
	}
}
