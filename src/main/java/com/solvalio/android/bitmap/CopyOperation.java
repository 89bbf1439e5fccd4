/*
 * Replaces destination bits with source bits; the masked variants choose which bits come from the
 * source and keep the rest of the destination byte.
 */
package com.solvalio.android.bitmap;

class CopyOperation implements BitOperation {

	@Override
	public byte apply(byte dst, byte src) {
		return src;
	}

	@Override
	public byte applyHighMask(byte dst, byte src, int n) {
		return (byte) ((~BilevelBitmap.highBitMasks[n] & dst) | (BilevelBitmap.highBitMasks[n] & src));
	}

	@Override
	public byte applyShifted(byte dst, byte src, int offset, int n) {
		// Example: n 3, offset 2 gives mask 0x38, so bits 5 to 3 come from src and all others from
		// dst.
		byte mask = (byte) (BilevelBitmap.lowBitMasks[n] << (8 - n - offset));
		return (byte) ((mask & src) | (~mask & dst));
	}

	@Override
	public byte applyLowMask(byte dst, byte src, int n) {
		return (byte) ((~BilevelBitmap.lowBitMasks[n] & dst) | (BilevelBitmap.lowBitMasks[n] & src));
	}
}
