/*
 * Reads a numBits-wide value bit by bit, most significant first; the result goes into value[0].
 */
package com.solvalio.android.codec.bittree;

import com.solvalio.android.bitmap.BitUtils;

public class BitTreeDecoder {

	byte[] probs;
	int numBits;

	public BitTreeDecoder(int numBits) {
		this.numBits = numBits;
		probs = new byte[1 << numBits];
	}
	
	public int decode(RangeDecoder rc, int[] value) {
		int m = 1;
		for (int i = 0; i < numBits; i++)
			m = (m << 1) | BitUtils.isNonZero(rc.decodeBit(probs, m));
		// Drops the leading 1 that m started with: for bits 1,0,1, m goes 1, 3, 6, 13, and 13 - 8
		// gives 5.
		value[0] = m - (1 << numBits);
		return 0;
	}
}
