/*
 * Chooses a grayscale row decoder by bits per component after checking sizes, data length and
 * palette size. Each subclass turns one packed row of data into palette pixel values through
 * decodeRow, reading the shared width, data and palette fields.
 */
package com.solvalio.android.pdf.image2;

import com.solvalio.android.pdf.PdfException;

public abstract class SampleReader {
	protected int width;
	protected int height;
	protected byte[] data;
	protected int[] palette;
	
	public SampleReader(byte[] data, int width, int height, int[] palette) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.palette = palette;
	}
	
	/**
	 * For depths 1, 2, 4, 8 and 16 it rejects negative sizes, data shorter than height full rows,
	 * and palettes with fewer than 2^bpc entries; width 10 at bpc 2 needs 3 bytes per row and 4
	 * palette entries.
	 */
	public static SampleReader forBitsPerComponent(byte[] data, int width, int height, int[] palette, int bpc) throws PdfException {
		if (bpc == 1 || bpc == 2 || bpc == 4 || bpc == 8 || bpc == 16) {
			if (width < 0 || height < 0) {
				throw new PdfException("Invalid image dimensions: " + width + "x" + height);
			}
			// bytes per row as used by the readers when decoding a row
			long bytesPerRow = bpc >= 8 ? (long) width * (bpc / 8)
					: Math.max(((long) width * bpc + 7) / 8, (long) Math.ceil(width / (8f / bpc)));
			long dataLength = data == null ? 0 : data.length;
			// Dividing the data length by height keeps the comparison in range, and height 0 skips
			// it.
			if (height > 0 && bytesPerRow > dataLength / height) {
				throw new PdfException("Insufficient image data for " + width + "x" + height + " image.");
			}
			if (width > 0 && height > 0 && (palette == null || palette.length < (1 << bpc))) {
				throw new PdfException("Insufficient palette entries for BPC: " + bpc);
			}
		}
		
		if (bpc == 1) {
			return new Gray1Reader(data, width, height, palette);
		} else if (bpc == 2) {
			return new Gray2Reader(data, width, height, palette);
		} else if (bpc == 4) {
			return new Gray4Reader(data, width, height, palette);
		} else if (bpc == 8) {
			return new Gray8Reader(data, width, height, palette);
		} else if (bpc == 16) {
			return new Gray16Reader(data, width, height, palette);
		} else {
			throw new PdfException("Invalid BPC for grayscale image: " + bpc);
		}
	}
	
	public int getWidth() {
		return width;
	}
	
	public abstract void decodeRow(int row, int[] pixels);
}
