/*
 * Combines destination bytes by XOR with the inverted source; the masked variants first restrict
 * the inverted source to the selected bits, so the rest of the destination byte keeps its value.
 */
package com.solvalio.android.bitmap;

class AndNotOperation implements BitOperation {

	@Override
	public byte apply(byte dst, byte src) {
		return (byte) (dst ^ ~src);
	}

	@Override
	public byte applyHighMask(byte dst, byte src, int n) {
		return (byte) (dst ^ (~src & BilevelBitmap.highBitMasks[n]));
	}

	@Override
	public byte applyShifted(byte dst, byte src, int offset, int n) {
		// Example: n 3, offset 2 gives mask 0x38, so only bits 5 to 3 of dst can change.
		byte mask = (byte) (BilevelBitmap.lowBitMasks[n] << (8 - n - offset));
		byte part2 = (byte) ((mask & (~src)));
		return (byte) (dst ^ part2);
	}

	@Override
	public byte applyLowMask(byte dst, byte src, int n) {
		return (byte) (dst ^ (~src & BilevelBitmap.lowBitMasks[n]));
	}

}
