/*
 * Resizes a decoded image to a target size in two separable passes over 8-bit values. Each row
 * from the decoder goes through a lookup table and is filtered horizontally into a temporary
 * raster with the original height and the target width. The columns of that raster are then
 * filtered vertically into the final raster. Contribution lists from ResamplerBase give the source
 * indices and weights for each pass.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdfViewer.images.decode.OneBitDecoder;

import java.io.IOException;

public class ImageResampler extends ResamplerBase {

	/**
	 * Gathers width bytes from raster, starting at base and stepping by inc. applyVertical calls
	 * it with inc equal to the raster width to read one column.
	 */
	private static void readRow(int base, byte[] raster, int inc, int width, int[] _row) {
		for (int i = 0; i < width; i++) {
			_row[i] = raster[base] & 0xFF;
			base += inc;
		}
	}

	private static void applyHorizontal(OneBitDecoder decode, Contribution[] contribRow, int width, byte[] dstRaster, int[] lookup) throws IOException {
		int[] _row = new int[decode.getWidth()];

		// readRow fills the buffer and returns the row's index, or -1 when no rows are left
		for (int _y = decode.readRow(_row, 0); _y != -1; _y = decode.readRow(_row, 0)) {
			// x starts at this row's offset in the temporary raster, with one byte per target
			// column.
			for (int i = 0, x = _y * width; i < width; i++, x++) {
				int sindex;
				float xs = 0;
				byte r;
				Contribution contrib = contribRow[i];
				for (int j = 0; j < contrib.count; j++) {
					sindex = contrib.indices[j];
					if (contrib.weights[j] != 0.0f) {
						// lookup must have an entry for every raw sample value the decoder
						// returns.
						xs += lookup[_row[sindex]] * contrib.weights[j];
					}
				}
				// Clamping before the cast keeps values in 0..255. For example, 255 is stored as
				// byte -1 and reads back as 255 through & 0xFF.
				if (0.0f > xs) xs = 0.0f;
				if (255f < xs) xs = 255f;
				r = (byte)xs;
				dstRaster[x] = r;
			}
		}
	}

	private static void applyVertical(byte[] srcRaster, byte[] dstRaster, Contribution[] contribCol, int height, int width, int size, int l, int r) {
		int[] _row = new int[height];
		// Processes columns from l up to but not including r; resample passes the full width.
		for (int targetCol = l; targetCol < r; targetCol++) {
			readRow(targetCol, srcRaster, width, height, _row);
			int sindex;
			for (int i = 0; i < size; i++) {
				float xs = 0;
				Contribution contrib = contribCol[i];
				for (int j = 0; j < contrib.count; j++) {
					sindex = contrib.indices[j];
					if (contrib.weights[j] != 0.0f) {
						byte r2 = (byte)_row[sindex];
						xs += (r2 & 0xFF) * contrib.weights[j];
					}
				}
				if (0.0f > xs) xs = 0.0f;
				if (255f < xs) xs = 255f;
				byte _r = (byte)xs;
				// Output row i of this column lands at i * width + targetCol in the row-major
				// target raster.
				dstRaster[i * width + targetCol] = _r;
			}
		}
	}

	public static byte[] resample(OneBitDecoder decode, int targetWidth, int targetHeight, int[] lookup) throws IOException {
		int originalWidth = decode.getWidth();
		int originalHeight = decode.getHeight();

		// Example: going from 100 to 50 pixels gives 49 / 99, about 0.495, which selects the
		// downscaling weights.
		float scaleX = ImageResampler.scaleFactor(targetWidth, originalWidth);
		float scaleY = ImageResampler.scaleFactor(targetHeight, originalHeight);

		// generate contributions
		Filter filter = createFilter();
		Contribution[] contribX = buildContributions(scaleX, targetWidth, originalWidth, filter);

		// apply horizontal filter to dest pixels
		byte[] tmpRaster = new byte[originalHeight * targetWidth];
		applyHorizontal(decode, contribX, targetWidth, tmpRaster, lookup);

		// generate contributions
		Contribution[] contribY = buildContributions(scaleY, targetHeight, originalHeight, filter);

		// apply vertical filter to dest raster
		byte[] targetRaster = new byte[targetWidth * targetHeight];
		applyVertical(tmpRaster, targetRaster, contribY, originalHeight, targetWidth, targetHeight, 0, targetWidth);

		return targetRaster;
	}
}
