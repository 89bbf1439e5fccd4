/*
 * Combines destination bytes with source bytes by bitwise AND; the masked variants force
 * unselected source bits to one so those destination bits pass through.
 */
package com.solvalio.android.bitmap;

class AndOperation implements BitOperation {

	@Override
	public byte apply(byte dst, byte src) {
		return (byte) (dst & src);
	}

	@Override
	public byte applyHighMask(byte dst, byte src, int n) {
		// Example: n 3 gives ~0xE0 = 0x1F, so the low five destination bits survive whatever src
		// holds.
		return (byte) (dst & (~BilevelBitmap.highBitMasks[n] | src));
	}

	@Override
	public byte applyShifted(byte dst, byte src, int offset, int n) {
		byte mask = (byte) (BilevelBitmap.lowBitMasks[n] << (8 - n - offset));
		byte part2 = (byte) (((~mask) | (src & mask)));
		return (byte) (dst & part2);
	}

	@Override
	public byte applyLowMask(byte dst, byte src, int n) {
		return (byte) (dst & (~BilevelBitmap.lowBitMasks[n] | src));
	}
}
