package com.solvalio.android.bitmap;

/**
 * Each method leaves the dst bits outside its mask unchanged.
 */
interface BitOperation {
	// combines a whole destination byte with a source byte
	byte apply(byte dst, byte src);

	// combines only the n most significant bits
	byte applyHighMask(byte dst, byte src, int n);

	// combines n bits starting offset bits from the most significant bit
	byte applyShifted(byte dst, byte src, int offset, int n);

	// combines only the n least significant bits
	byte applyLowMask(byte dst, byte src, int n);
}
