/*
 * Stores a one-bit-per-pixel image as rows packed eight pixels per byte, most significant bit
 * first, and blits another such bitmap onto it with a chosen bit operation. drawBitmap clips the
 * source rectangle to this bitmap, then calls copyAligned when source and destination start at the
 * same bit within a byte and copyUnaligned otherwise, which realigns source bits through a
 * BitReader. Both paths map the op code to a shared BitOperation and split each row into a partial
 * leading byte, whole bytes and a partial trailing byte.
 */
package com.solvalio.android.bitmap;

import java.util.Arrays;

public class BilevelBitmap {
	private final static byte edgeMasks[] = { (byte) 0xFF, (byte) 0xFE,
			(byte) 0xFC, (byte) 0xF8, (byte) 0xF0, (byte) 0xE0, (byte) 0xC0,
			(byte) 0x80 };

	/**
	 * lowBitMasks[n] has the n least significant bits set and highBitMasks[n] the n most
	 * significant, for n from 0 to 8; the BitOperation classes index them with the same n.
	 */
	final static byte lowBitMasks[] = { 0x0, 0x1, 0x3, 0x7, 0xF, 0x1F, 0x3F,
		0x7F, (byte) 0xFF };

	final static byte highBitMasks[] = { 0x0, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC,
		(byte) 0xFE, (byte) 0xFF };

	private final static BitOperation orOperation = new OrOperation();

	private final static BitOperation andOperation = new AndOperation();

	private final static BitOperation xorOperation = new XorOperation();

	private final static BitOperation andNotOperation = new AndNotOperation();

	private final static BitOperation copyOperation = new CopyOperation();

	public int width;

	public int height;

	/**
	 * Bytes per row, i.e. width rounded up to a whole byte, so the low bits of a row's last byte
	 * can be padding.
	 */
	public int rowStride;

	/**
	 * Row-major bytes; pixel (x, y) is bit 7 - x%8 of byte y*rowStride + x/8.
	 */
	public byte[] pixels;

	public byte[] mask;

	private boolean withMask = false;

	public BilevelBitmap(int width, int height) {
		allocate(width, height);
	}

	/**
	 * Any op outside 0 to 4 yields null, which fails with a NullPointerException at the first use
	 * in either copy path.
	 */
	private BitOperation operationFor(int op) {
		BitOperation operation = null;

		// 0 = or, 1 = and, 2 = xor, 3 = and-not, 4 = copy
		switch (op) {
		case 0:
			operation = orOperation;
			break;
		case 1:
			operation = andOperation;
			break;
		case 2:
			operation = xorOperation;
			break;
		case 3:
			operation = andNotOperation;
			break;
		case 4:
			operation = copyOperation;
			break;
		}
		return operation;
	}

	// source and destination share the same bit position within a byte
	private void copyAligned(BilevelBitmap srcBitmap, int srcLeft, int srcTop,
			int width, int height, int dstLeft, int dstTop, int op) {
		// The leading partial byte holds 8 - residual pixels in its low bits, hence applyLowMask
		// below; the trailing one holds tail pixels in its high bits, hence applyHighMask.
		// Example: srcLeft 3 combines only the low five bits, pixels 3 to 7.
		int residual = srcLeft % 8;
		int tail = (srcLeft + width) % 8;
		int loopWidth = width - tail;

		BitOperation operation = operationFor(op);

		for (int j = 0; j < height; j++) {
			// Each index uses its own bitmap's rowStride, so the bitmaps may differ in width; the
			// equal bit position checked by drawBitmap lets byte dstLeft/8 line up bit for bit
			// with byte srcLeft/8.
			int srcIdx = (srcTop + j) * srcBitmap.rowStride + srcLeft / 8;
			int dstIdx = (dstTop + j) * this.rowStride + dstLeft / 8;

			if (residual != 0) {
				pixels[dstIdx] = operation.applyLowMask(pixels[dstIdx],
						srcBitmap.pixels[srcIdx], 8 - residual);
				srcIdx++;
				dstIdx++;
			}

			for (int i = residual; i < loopWidth; i += 8) {
				pixels[dstIdx] = operation.apply(pixels[dstIdx],
						srcBitmap.pixels[srcIdx]);
				srcIdx++;
				dstIdx++;
			}

			if (tail != 0) {
				if (srcIdx >= srcBitmap.pixels.length) {
					System.out.println("Problem");
				}
				pixels[dstIdx] = operation.applyHighMask(pixels[dstIdx],
						srcBitmap.pixels[srcIdx], tail);
			}
		}
	}

	// source bits are realigned through a BitReader
	private void copyUnaligned(BilevelBitmap srcBitmap, int srcLeft, int srcTop,
			int width, int height, int dstLeft, int dstTop, int op) {

		BitOperation operation = operationFor(op);
		// The reader is seeked again for every row, so this starting offset is only a placeholder
		// until the first seek.
		BitReader src = new BitReader(srcBitmap.pixels, srcLeft);

		// Pixels left in the first destination byte from dstLeft on; when the whole width fits
		// inside it, each row touches exactly one destination byte.
		int firstWordBitCount = 8 - (dstLeft % 8);
		if (firstWordBitCount > width) {
			int pixelsStartIdx = dstTop * rowStride;
			int startByte = dstLeft / 8;
			int dstIdx = pixelsStartIdx + startByte;
			int offset = dstLeft % 8;
			// Example: dstLeft 2, width 3 gives offset 2 and shift 3, so the three right-aligned
			// source bits land on bits 5 to 3, matching the 0x38 mask that applyShifted builds.
			int shift = 8 - width - offset;

			for (int j = 0; j < height; j++) {
				// BitReader treats the whole array as one bit stream, so the row's first source
				// pixel is addressed as an absolute bit offset.
				int srcOffset = (srcTop + j) * srcBitmap.rowStride * 8 + srcLeft;
				src.seek(srcOffset);
				pixels[dstIdx] = operation.applyShifted(pixels[dstIdx],
						(byte) (src.readBits(width) << shift), offset, width);
				// Only the row advances; the destination byte column stays the same.
				dstIdx += rowStride;
			}
		} else {
			// Pixels in the final partial destination byte at endIdx, which is written only when
			// tail is nonzero; the bytes before it are filled eight source bits at a time by
			// readByte.
			int tail = (dstLeft + width) % 8;

			for (int j = 0; j < height; j++) {
				int dstIdx = (dstTop + j) * rowStride + dstLeft / 8;
				int endIdx = (dstTop + j) * rowStride + (dstLeft + width) / 8;

				int offset = srcTop + j;
				offset *= srcBitmap.rowStride * 8;
				offset += srcLeft;
				src.seek(offset);

				// When dstLeft is byte-aligned, firstWordBitCount is 8 and the first byte is
				// handled by the whole-byte loop instead.
				if (firstWordBitCount != 8) {
					pixels[dstIdx] = operation
							.applyLowMask(pixels[dstIdx],
									src.readBits(firstWordBitCount),
									firstWordBitCount);
					dstIdx++;
				}

				while (dstIdx < endIdx) {
					pixels[dstIdx] = operation
							.apply(pixels[dstIdx], src.readByte());
					dstIdx++;
				}

				if (tail != 0) {
					// readBits returns bits right-aligned, so they are moved to the top of the
					// byte where applyHighMask expects them.
					pixels[endIdx] = operation.applyHighMask(pixels[endIdx],
							(byte) (src.readBits(tail) << (8 - tail)), tail);
				}
			}
		}
	}

	public BilevelBitmap copy() {
		BilevelBitmap clone = new BilevelBitmap(width, height);
		// Only the pixel bytes are copied into the new bitmap.
		System.arraycopy(pixels, 0, clone.pixels, 0, pixels.length);
		return clone;
	}

	public void allocate(int width, int height) {
		this.width = width;
		this.height = height;
		// Example: width 10 gives 1.25, rounded up to 2 bytes.
		this.rowStride = (int) Math.ceil((float) width / 8);
		this.pixels = new byte[rowStride * height];
		if (withMask) {
			this.mask = new byte[rowStride * height];
		}
	}

	public void setPixel(int left, int top, boolean value) {
		if (left >= 0 && left < width && top >= 0 && top < height) {
			int wordIndex = top * rowStride + left / 8;
			// Pixel 0 of a byte is its most significant bit; left 10 is bit 5 of the row's byte 1.
			int bitIndex = 7 - (left & 7);

			// Clears the target bit before ORing in the new one, so the other pixels in the byte
			// are kept.
			pixels[wordIndex] = (byte) ((pixels[wordIndex] & ~(1 << bitIndex)) | (BitUtils.toInt(value) << bitIndex));
		}
	}

	public void drawBitmap(BilevelBitmap srcBitmap, int dstLeft, int dstTop, int op) {
		int dstX = dstLeft;
		int dstY = dstTop;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();

		int srcX = 0;
		int srcY = 0;

		// A negative destination origin is clipped by skipping that many source columns or rows.
		if (dstX < 0) {
			srcX += -dstX;
			width -= -dstX;
			dstX = 0;
		}
		if (dstY < 0) {
			srcY += -dstY;
			height -= -dstY;
			dstY = 0;
		}

		// Clamps the copied size to what fits inside this bitmap from the clipped origin.
		if (dstX + width >= getWidth()) {
			width = getWidth() - dstX;
		}
		if (dstY + height >= getHeight()) {
			height = getHeight() - dstY;
		}
		// Only width is checked; a non-positive height just makes the row loops run zero times.
		if (width <= 0) {
			return;
		}

		// Equal bit positions within a byte allow byte-to-byte combination; otherwise the source
		// bits must be shifted.
		if (srcX % 8 == dstX % 8) {
			copyAligned(srcBitmap, srcX, srcY, width, height, dstX, dstY, op);
		} else {
			copyUnaligned(srcBitmap, srcX, srcY, width, height, dstX, dstY, op);
		}

	}

	public void fill(boolean color) {
		int c = color ? 0xFF : 0x0;
		Arrays.fill(pixels, (byte) c);
	}

	public int getWidth() {
		return width;
	}

	public int getPixel(int left, int top) {
		int val = 0;

		// Out-of-range coordinates read as 0 instead of throwing.
		if (left >= 0 && left < width && top >= 0 && top < height) {
			int wordIdx = top * rowStride + left / 8;
			int bitOffset = 7 - (left & 7);
			int mask = 0x1;
			val = ((pixels[wordIdx] >> bitOffset) & mask);
		}

		return val;
	}

	public int getHeight() {
		return height;
	}

	public void copyRow(int left, int right) {
		// Both arguments are used as row indices and only negativity is checked, so a row at or
		// past height makes System.arraycopy throw.
		if (left >= 0 && right >= 0) {
			System.arraycopy(pixels, left * rowStride, pixels, right * rowStride,
					rowStride);
		}
	}

	public int getRowStride() {
		return rowStride;
	}

	public byte[] getPixels() {
		return pixels;
	}
}
