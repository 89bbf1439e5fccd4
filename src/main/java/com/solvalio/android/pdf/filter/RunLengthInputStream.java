/*
 * Decodes run-length data. A length byte 0–127 copies the next length+1 bytes, 129–255 repeats the
 * next byte 257−length times, and 128 ends the data. decode handles a whole array, decodeChunk one
 * run per call, and, if recording was requested, decodeChunk also keeps every raw byte it consumed
 * for getRecorded.
 */
package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.io.ChunkedByteBuffer;

import java.io.IOException;
import java.io.InputStream;

public class RunLengthInputStream extends BufferedDecodeStream {
	private boolean recording = false;
	private ChunkedByteBuffer recorder;
	
	public RunLengthInputStream(InputStream source, boolean record) {
		super(source);
		recording = record;
		if (record)
			recorder = new ChunkedByteBuffer();
	}
	
	public static byte[] decode(byte[] data) {
		int pos = 0;
		
		ChunkedByteBuffer strm = new ChunkedByteBuffer();
        while (pos < data.length) {
        	int c = 0xff & (int)data[pos];
        	
        	if (c <= 127) {
        		int len = c;
        		// A run that reaches or passes the array end copies all remaining bytes instead:
        		// with 4 bytes and length byte 10 at pos 0, bytes 1..3 are copied.
        		if (pos + 1 + len + 1 >= data.length)
        			len = data.length - (pos + 1) - 1;
                	
                strm.append(data, pos + 1, len + 1);
                pos += len + 2;
        	} else if (c == 128) {
        		break;
        	} else {
        		if (pos + 1 >= data.length)
        			break;
        		byte d = data[pos+1];
        		for (int i=0; i<257-c; i++)
        			strm.append(d);
        		pos += 2;
        	}
        }
        
        return strm.toByteArray();
	}
            
	/**
	 * Writes at most 128 bytes per call, so data must hold 128. It returns 0 at end of source or
	 * on the 128 marker, and a short count when the source ends inside a run.
	 */
	@Override
	protected int decodeChunk(byte[] data) throws IOException {
		int read = 0;
		int c, i;

		if ((c = source.read()) == -1)
			return read;
		
		if (recording)
			recorder.append((byte)c);
		
        if (c <= 127) {
        	// read up to this length
        	for (i=0; i<c+1; i++) {
        		int b;
                if ((b = source.read()) == -1)
                	return read;
                
                if (recording)
                	recorder.append((byte)b);
                
        		data[read++] = (byte)b;
        	}
        } else if (c != 128) {
        	int v = source.read();
        	if (v == -1)
        		return read;
        	byte b = (byte) v;
            if (recording)
            	recorder.append(b);
        	
        	// repeat this byte 257 - c times
        	for (i=0; i<257-c; i++)
        		data[read++] = b;
        }
        
		return read;
	}
	
	public byte[] getRecorded() {
		return recorder != null ? recorder.toByteArray() : null;
	}
}
