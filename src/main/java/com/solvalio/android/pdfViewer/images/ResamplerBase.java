package com.solvalio.android.pdfViewer.images;

public abstract class ResamplerBase {

	/**
	 * The end pixels map onto the end pixels: 5 source pixels to 9 destination pixels gives
	 * (9-1)/(5-1) = 2. A size of 1 uses the plain ratio and so avoids dividing by zero.
	 */
	public static float scaleFactor(int dstSize, int srcSize) {
		if (srcSize == 1 || dstSize == 1) {
			return dstSize / (float)srcSize;
		} else {
			return (dstSize - 1) / (float)(srcSize - 1);
		}
	}

	protected static Filter createFilter() {
		return new BoxFilter();
	}

	public static Contribution[] buildContributions(float scale, int dstSize, int srcSize, Filter filter) {
		Contribution[] contribRow = new Contribution[dstSize];

		float fwidth = filter.getRadius();

		if (scale < 1.0f) {
			// Down sampling
			// Scale the window so that the filter covers more
			// sample points and hence anti-aliases the image
			float width = fwidth / scale;
			// The window holds 2*radius/scale + 1 taps, so a box radius of 0.5 at scale 0.25 gives
			// 5.
			int fMax = (int)(width * 2.0f + 1.0f);

			for (int i = 0; i < dstSize; i++) {
				contribRow[i] = new Contribution(fMax);
				contribRow[i].computeWeights(i, scale, srcSize, filter);
			}
		} else {
			// Up sampling with the filter's own radius.
			// This will not anti-alias the image.
			int fMax = (int)(fwidth * 2.0f + 1.0f);

			for (int i = 0; i < dstSize; i++) {
				contribRow[i] = new Contribution(fMax);
				contribRow[i].computeWeights(i, scale, filter, srcSize);
			}
		}

		return contribRow;
	}

}
