/*
 * Holds an ExtGState dictionary with fill alpha under ca, stroke alpha under CA and an optional
 * blend mode under BM. Instances compare by those three values, so equal settings can be
 * recognised.
 */
package com.solvalio.android.pdf.image;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;

public class GraphicsState extends PdfDictionary {

	public GraphicsState(double fillAlpha, double strokeAlpha, String blendMode) {
		put("ca", new PdfReal(fillAlpha));
		put("CA", new PdfReal(strokeAlpha));
		if (blendMode != null)
			put("BM", new PdfName(blendMode));
		put("Type", new PdfName("ExtGState"));
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof GraphicsState) {
			GraphicsState other = (GraphicsState) arg0;
			// Alphas are compared as exact doubles; blend modes match when both are absent or both
			// are equal names.
			if (other.getStrokeAlpha() != getStrokeAlpha())
				return false;
			if (other.getFillAlpha() != getFillAlpha())
				return false;
			String mode = getBlendMode();
			String otherMode = other.getBlendMode();

			if (mode == null && otherMode == null)
				return true;
			else if (mode != null && otherMode != null)
				return mode.equals(otherMode);
			else
				return false;
		} else
			return false;
	}

	/**
	 * A missing entry reads as fully opaque, 1.0.
	 */
	public double getFillAlpha() {
		PdfReal real = (PdfReal) getExact("ca");
		return real == null ? 1.0 : real.getValue();
	}
	public double getStrokeAlpha() {
		PdfReal real = (PdfReal) getExact("CA");
		return real == null ? 1.0 : real.getValue();
	}

	public String getBlendMode() {
		PdfName name = (PdfName) getExact("BM");
		return name != null ? name.getName() : null;
	}
}
