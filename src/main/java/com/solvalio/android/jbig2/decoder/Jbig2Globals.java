package com.solvalio.android.jbig2.decoder;

import org.apache.pdfbox.jbig2.JBIG2Globals;

/**
 * The global segments of a JBIG2Globals stream, shared by the images that name it.
 */
public class Jbig2Globals {

	final JBIG2Globals segments;

	Jbig2Globals(JBIG2Globals segments) {
		this.segments = segments;
	}

}
