/*
 * Sets destination bits wherever the source has ones; the masked variants clear unselected source
 * bits first so those destination bits are untouched.
 */
package com.solvalio.android.bitmap;

class OrOperation implements BitOperation {
	@Override
	public byte apply(byte dst, byte src) {
		return (byte) (dst | src);
	}

	@Override
	public byte applyHighMask(byte dst, byte src, int n) {
		return (byte) (dst | (BilevelBitmap.highBitMasks[n] & src));
	}

	@Override
	public byte applyShifted(byte dst, byte src, int offset, int n) {
		// Example: n 1, offset 0 gives mask 0x80, so only the leftmost pixel can be set.
		return (byte) (dst | (((byte) (BilevelBitmap.lowBitMasks[n] << (8 - n
				- offset))) & src));
	}

	@Override
	public byte applyLowMask(byte dst, byte src, int n) {
		return (byte) (dst | (BilevelBitmap.lowBitMasks[n] & src));
	}

}
