package com.solvalio.android.pdf.filter;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The FlateDecode filter: inflates the stream and, when the decode parms name a Predictor above 1,
 * undoes the PNG or TIFF prediction on the inflated rows.
 */
public class FlateInputStream extends FilterInputStream {

	public FlateInputStream(InputStream source, PdfDictionary decodeParms) {
		super(usesPredictor(decodeParms) ? new PredictorInputStream(new FlateDecoder(source), decodeParms)
				: new FlateDecoder(source));
	}


	private static boolean usesPredictor(PdfDictionary decodeParms) {
		return decodeParms != null && decodeParms.get("Predictor") != null
				&& PdfValueUtils.toInt(decodeParms.get("Predictor")) > 1;
	}


	/**
	 * Inflates a whole buffer, then applies the predictor. Data that breaks off after some output
	 * gives the output so far; data that yields nothing throws.
	 */
	public static byte[] decode(byte[] bytes, PdfDictionary decodeParms) throws PdfException {
		Inflater inflater = new Inflater();
		ChunkedByteBuffer out = new ChunkedByteBuffer();
		byte[] chunk = new byte[4096];

		try {
			inflater.setInput(bytes);
			while (!inflater.finished()) {
				int read = inflater.inflate(chunk);
				if (read == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.append(chunk, 0, read);
			}
		} catch (DataFormatException e) {
			if (out.getSize() == 0)
				throw new PdfException("Bad Flate data: " + e.getMessage(), e);
		} finally {
			inflater.end();
		}

		byte[] data = out.toByteArray();
		return usesPredictor(decodeParms) ? new PredictorDecoder().decode(data, decodeParms) : data;
	}
}
