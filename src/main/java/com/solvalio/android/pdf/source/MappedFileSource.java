/*
 * File data source whose reads memory-map the whole file read-only into a ByteBufferSource, while
 * writes use a plain FileOutputStream. The constructor does not check that the file exists, so a
 * missing file only shows up when data or output is opened.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.content.ByteBufferSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedFileSource implements DataSource {
	
	private File file;

	public MappedFileSource(File file) {
		this.file = file;
	}

	@Override
	public String getCanonicalPath() {
		String path = null;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		};
		return path;
	}

	@Override
	public boolean isFileBased() {
		return true;
	}

	@Override
	public OutputStream openOutputStream(boolean append)
			throws FileNotFoundException {
		return new FileOutputStream(file, append);
	}

	@Override
	public RandomData openData() throws IOException {		
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		// A mapping stays valid after its channel is closed, so the file can be closed here even
		// when the buffer is returned.
		try {
			// FileChannel.map rejects sizes over Integer.MAX_VALUE, so larger files fail here.
			MappedByteBuffer mapFile = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
			return new ByteBufferSource(mapFile);
		} finally {
			raf.close();
		}
	}

	@Override
	public String getName() {
		return file.getName();
	}

	public File getFile() {
		return file;
	}
}
