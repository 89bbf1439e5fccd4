/*
 * Hands out one PatternPainter per pattern dictionary. The painter is created on the first request
 * and cached in a Hashtable keyed by that dictionary, and createPainter chooses the painter by
 * PatternType.
 */
package com.solvalio.android.pdfViewer.shading;

import java.util.Hashtable;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

/**
 * Cache for pattern painting objects.
 * 
 */
public class PatternCache {

	/**
	 * Shared by every getPainter call; Hashtable rejects null keys and null values.
	 */
	private Hashtable cache = new Hashtable();

	/**
	 * Create a painter for the given pattern object.
	 */
	private PatternPainter createPainter(PdfDictionary pattern, ViewerContext cxt, PageResources rsrc) throws PdfException {
		int patternType = PdfValueUtils.toInt(pattern.get("PatternType"));
		PatternPainter pP = null;
		// Type 1 must be a stream and gets a ShadingPaint, type 2 goes to ShadingFactory, and any
		// other type throws.
		if (patternType == 1) {
			if (pattern instanceof PdfStream) {
				pP = new ShadingPaint((PdfStream) pattern, rsrc);
			} else {
				throw new PdfException("Invalid pattern object.");
			}
		} else if (patternType == 2) {
			pP = ShadingFactory.createShading(pattern, cxt, rsrc);
		} else {
			throw new PdfException("Unknown pattern type: " + patternType);
		}
		
		return pP;
	}

	/**
	 * Find a cached painter, or create a new one.
	 */
	public PatternPainter getPainter(PdfDictionary pattern, ViewerContext cxt, PageResources rsrc) throws PdfException {
		PatternPainter pP = (PatternPainter) cache.get(pattern);
		if (pP == null) {
			pP = createPainter(pattern, cxt, rsrc);
			// ShadingFactory returns null for unsupported shading types. Null is not cached, so
			// such a pattern is rebuilt on each request and the caller receives null.
			if (pP != null) {
				cache.put(pattern, pP);
			}
		}
		return pP;
	}

}
