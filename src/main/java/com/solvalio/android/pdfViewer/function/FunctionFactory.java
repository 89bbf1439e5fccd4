/*
 * Builds PdfFunction objects from dictionaries, choosing the class by FunctionType: 0 sampled, 2
 * exponential, 3 stitching, 4 PostScript. Any other type raises PdfException. Types 0 and 4
 * require the dictionary to be a PdfStream.
 */
package com.solvalio.android.pdfViewer.function;

import java.util.Hashtable;

public class FunctionFactory {

	private Hashtable cache = new Hashtable();

	private PdfFunction createFunction(com.solvalio.android.pdf.stream.PdfDictionary dict) throws com.solvalio.android.pdf.PdfException {
		int type = com.solvalio.android.pdf.io.PdfValueUtils.toInt(dict.get("FunctionType"));
		if (type == 0) {
			return new SampledFunction((com.solvalio.android.pdf.stream.PdfStream) dict);
		} else if (type == 2) {
			return new ExponentialFunction(dict);
		} else if (type == 3) {
			return new StitchingFunction(dict, this);
		} else if (type == 4) {
			return new PostScriptFunction((com.solvalio.android.pdf.stream.PdfStream) dict);
		}
		throw new com.solvalio.android.pdf.PdfException("Unable to handle functions of type " + type);
	}

	public PdfFunction getFunction(com.solvalio.android.pdf.stream.PdfObject o) throws com.solvalio.android.pdf.PdfException {
		com.solvalio.android.pdf.stream.PdfDictionary dict = (com.solvalio.android.pdf.stream.PdfDictionary) o;
		// The lookup key is the dictionary; a result is stored only when the object is also a
		// PdfIndirectReference, so a direct dictionary gets a new function on every call.
		PdfFunction function = (PdfFunction) cache.get(dict);
		if (function == null) {
			function = createFunction(dict);
			if (o instanceof com.solvalio.android.pdf.stream.PdfIndirectReference) {
				cache.put(dict, function);
			}
		}
		return function;

	}
}
