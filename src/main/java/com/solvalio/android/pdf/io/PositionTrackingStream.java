/*
 * Input stream contract that adds a one-byte lookahead and a count of bytes consumed.
 */
package com.solvalio.android.pdf.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class PositionTrackingStream extends InputStream {

	public abstract int peek() throws IOException;

	public abstract long getPosition();
}
