/*
 * Builds, for one output sample, the list of source indices and weights that a resampling pass
 * sums. One overload widens the filter for downscaling and normalizes the weights. The other uses
 * the filter's own radius for upscaling.
 */
package com.solvalio.android.pdfViewer.images;

/** Computes weights for a one-dimensional (non-interleaved) image. */
public class Contribution {
	/**
	 * Number of entries filled so far. A second computeWeights call on the same instance appends
	 * after the first call's entries.
	 */
	public int count = 0;
	public int indices[];
	public float weights[];
	public int last, first;

	public Contribution(int size) {
		indices = new int[size];
		weights = new float[size];
	}

	/**
	 * Downscaling case: the filter is stretched by 1/scale and the weights are divided by their
	 * sum. Example with the box filter, scale 0.5 and i 3: center is 6, r is 1, and the span is
	 * 5..7. ri 5 and ri 6 get 0.5 each and ri 7 gets 0, giving indices {5,6} with weights
	 * {0.5,0.5}.
	 */
	public void computeWeights(int i, float scale, int srcSize,
                               Filter f) 
	{
		// radius of the filter window in the source image
		float r = f.getRadius() / scale;

		// source coord for center
		float w;
		float effectiveWidth = 1.0f / scale;
		float center = i / scale;

		int begin = (int)Math.floor(center - r);
		int end = (int)Math.ceil(center + r);
		last = Math.min(end, srcSize);
		first = Math.max(begin, 0);
		float totalW = 0.0f;
		// add up weights


		for (int ri = begin; ri <= end; ri++) {
			w = f.weight((center - ri) / effectiveWidth) / effectiveWidth;
			totalW += w;
			if (w != 0.0f) {
				int wsi;
				// Taps outside the image mirror back into it: with srcSize 10, ri -1 reads index 1
				// and ri 10 reads index 9.
				if (ri < 0)
					wsi = -ri;
				else if (ri >= srcSize)
					wsi = srcSize - ri + srcSize - 1;
				else
					wsi = ri;
				if (wsi < 0 || wsi >= srcSize) w = 0.0f;
				indices[count] = wsi;
				weights[count++] = w;
			}
		}
		// normalize weights
		for (int ri = 0; ri < count; ri++)
			weights[ri] /= totalW;
	}

	/**
	 * Upscaling case: the weights are the raw filter values and are not normalized. Example with
	 * the box filter, scale 2 and i 3: center is 1.5, the span is 1..2, and only index 1 gets
	 * weight 1.
	 */
	public void computeWeights(int i, float scale, Filter f, int srcSize) {
		float w;
		float center = i / scale;
		int begin = (int) Math.floor(center - f.getRadius());
		int end = (int) Math.ceil(center + f.getRadius());

		last = Math.min(end, srcSize);
		first = Math.max(begin, 0);

		for (int ri = begin; ri <= end; ri++) {
			w = f.weight(center - ri);
			if (w != 0.0f) {
				int wsi;
				if (ri < 0)
					wsi = -ri;
				else if (ri >= srcSize) wsi = srcSize - ri + srcSize - 1;
				else wsi = ri;

				if (wsi < 0 || wsi >= srcSize) w = 0.0f;

				indices[count] = wsi;
				weights[count++] = w;
			}
		}
	}

}
