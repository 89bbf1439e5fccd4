package com.solvalio.android.pdfViewer.images;

// Box (pulse) filter: weight 1 within half a sample of the center, 0 elsewhere.
public class BoxFilter extends Filter {
	@Override
	public float defaultRadius() {
		return 0.5f;
	}

	@Override
	public float weight(float x) {
		// The interval is half-open, so a point exactly midway between two samples is counted only
		// once.
		if (x > -0.5 && x <= 0.5)
			return(1.0f);
		return(0.0f);
	}
}
