/*
 * Data source over an InputStream with no file, path or output. openData reads the whole stream
 * into memory and wraps the bytes in a ByteArraySource.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.content.ByteArraySource;
import com.solvalio.android.pdf.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSource implements DataSource {
	
	private InputStream stream;
	private String name;
	
	/**
	 * Without a name, getName returns null.
	 */
	public StreamSource(InputStream stream){
		this(stream, null);
	}

	public StreamSource(InputStream stream, String name){
		this.stream = stream;
		this.name = name;
	}
	
	public String getCanonicalPath() {
		return null;
	}

	@Override
	public boolean isFileBased() {
		return false;
	}

	@Override
	public OutputStream openOutputStream(boolean append) {
		return null;
	}

	@Override
	public RandomData openData() throws IOException {
		return new ByteArraySource(ByteStreams.readAll(stream));
	}

	@Override
	public String getName() {
		return name;
	}
}
