package com.solvalio.android.pdf.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Inflater;

import lombok.SneakyThrows;

public class ByteStreams {
	
	public static byte[] readAll(InputStream stream) throws IOException {
		return readAllWithSize(stream, 4096);
	}
	
	/**
	 * Chunks double from startingSize up to a 10 MB cap, for example 4096, 8192, 16384. Reading
	 * stops when read returns 0 or -1. A startingSize of 0 yields an empty result.
	 */
	public static byte[] readAllWithSize(InputStream stream, int startingSize) throws IOException {
		byte[] buffer = new byte[startingSize];

		Vector buffers = new Vector();
		buffers.add(buffer);
		int size = 0;
		int offset = 0;
		int read = stream.read(buffer);

		while (read > 0) {
			offset += read;
			size += read;

			if (offset == buffer.length) {
				//current chunk is full, continue in a new one of double size (at most 10 MB)
				buffer = new byte[Math.min(10*1024*1024, buffer.length * 2)];
				buffers.add(buffer);
				offset = 0;
			}
			
			read = stream.read(buffer, offset, buffer.length - offset);
		}
		
		return concatChunks(buffers, size, offset);
	}
	
	/**
	 * Every chunk but the last is full; lastChunkSize is the number of bytes used in the last one
	 * and may be 0.
	 */
	private static byte[] concatChunks(Vector buffers, int size, int lastChunkSize) {
		//allocate array of exactly the total size
		byte[] allbuf = new byte[size];

		//copy all bytes into one array
		size = 0;
		int i;
		for (i = 0; i < buffers.size() - 1; i++) {
			//copy chunk
			byte[] chunk = (byte[]) buffers.get(i);

			//add to allbuf
			System.arraycopy(chunk, 0, allbuf, size, chunk.length);
			size += chunk.length;
		}

		//last chunk might be only partly filled
		System.arraycopy(buffers.get(i), 0, allbuf, size, lastChunkSize);
		
		return allbuf;
	}
	
	@SneakyThrows
	public static byte[] inflateAll(Inflater inflater, int startingSize) {
		//decompress all available data from the inflater
		byte[] buffer = new byte[startingSize];

		Vector buffers = new Vector();
		buffers.add(buffer);

		int size = 0;
		int offset = 0;
		int len = inflater.inflate(buffer);

		while (len > 0) {
			offset += len;
			size += len;

			if (offset == buffer.length) {
				//current chunk is full, continue in a new one of double size (at most 10 MB)
				buffer = new byte[Math.min(10*1024*1024, buffer.length * 2)];
				buffers.add(buffer);
				offset = 0;
			}
			
			len = inflater.inflate(buffer, offset, buffer.length - offset);
		}
		
		//allocate array of exactly the total size
		byte[] allbuf = new byte[size];

		//copy all bytes into one array
		size = 0;
		int i;
		for (i = 0; i < buffers.size() - 1; i++) {
			//copy chunk
			byte[] chunk = (byte[]) buffers.get(i);

			//add to allbuf
			System.arraycopy(chunk, 0, allbuf, size, chunk.length);
			size += chunk.length;
		}

		//last chunk might be only partly filled
		System.arraycopy(buffers.get(i), 0, allbuf, size, offset);
		
		return allbuf;
	}
	
	/**
	 * On an IOException the trace is printed and the bytes read so far are returned.
	 */
	public static byte[] readAllBuffered(InputStream stream, int startingSize) {
		//read the stream byte by byte into a growing buffer
		ChunkedByteBuffer out = new ChunkedByteBuffer(startingSize);

		int b;
		try {
			while((b = stream.read()) != -1) {
				
				out.append((byte) b);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();
	}
}
