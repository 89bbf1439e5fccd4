/*
 * Reads bit fields of up to eight bits from a byte array treated as one continuous MSB-first bit
 * stream, tracking the current byte and how many of its bits remain unread. BilevelBitmap seeks it
 * to each row's first bit, then pulls the row with readBits and readByte.
 */
package com.solvalio.android.bitmap;

public class BitReader {
	private int byteIndex;

	// number of bits still unread in the current byte (8 = byte-aligned)
	private int bitOffset;

	private byte[] data;

	private static final byte lowBitMasks[] = { 0x0, 0x1, 0x3, 0x7, 0xF, 0x1F,
			0x3F, 0x7F, (byte) 0xFF };

	public BitReader(byte[] data, int bitOffset) {
		this.data = data;
		byteIndex = bitOffset / 8;
		// Example: bit offset 11 gives byteIndex 1 with 5 bits unread.
		this.bitOffset = 8 - (bitOffset % 8);
	}

	public byte readByte() {
		byte ret;

		if (bitOffset != 8) {
			// An unaligned byte straddles two array bytes: the unread low bits of the current one
			// become the high part and the top bits of the next fill the rest, so bitOffset stays
			// the same.
			byte hi = (byte) ((data[byteIndex] & lowBitMasks[bitOffset]) << (8 - bitOffset));
			byte lo = (byte) ((data[byteIndex + 1] >>> bitOffset) & lowBitMasks[8 - bitOffset]);
			ret = (byte) (hi | lo);

			byteIndex++;
		} else {
			++byteIndex;
			ret = data[byteIndex - 1];
		}
		return ret;
	}

	public void seek(int bitOffset) {
		byteIndex = bitOffset / 8;
		this.bitOffset = 8 - (bitOffset % 8);
	}

	public byte readBits(int n) {
		byte ret;
		// Fits in the current byte; otherwise the rest of it joins the top bits of the next.
		// Example: bitOffset 3, n 5 takes 3 bits, then 2 more, leaving bitOffset 6.
		if (bitOffset >= n) {
			ret = (byte) ((data[byteIndex] >>> (bitOffset - n)) & lowBitMasks[n]);
			bitOffset -= n;
		} else {
			byte hi = (byte) (data[byteIndex] & lowBitMasks[bitOffset]);

			byteIndex++;

			int remaining = n - bitOffset;
			bitOffset = 8;

			byte lo = (byte) ((data[byteIndex] >>> (8 - remaining)) & lowBitMasks[remaining]);

			hi = (byte) (hi << remaining);
			ret = (byte) (hi | lo);

			bitOffset -= remaining;
		}
		return ret;
	}
}
