package com.solvalio.android.pdf.filter;

/**
 * Bits are numbered from the most significant bit of data[0]; for example, pos 0 with width 3 is
 * the top three bits of the first byte.
 */
public class BitField {
	// masks which select low bits
	private static int lowMasks[] = { 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f, 0xff };
	private static int highMasks[] = { 0xfe, 0xfc, 0xf8, 0xf0, 0xe0, 0xc0, 0x80, 0x00 };
	private static int highMaskTails[] = { 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01, 0x00 };

	// the raw data
	private byte data[];


	public BitField(byte[] data) {
		this.data = data;
	}


	/**
	 * width must be at least 1, because 0 would index lowMasks[-1].
	 */
	public int readBits(int pos, int width) {

		int pos2 = pos / 8;

		// Number of bits left in the current byte from pos; for example, pos 13 is byte 1 with 3
		// bits left.
		int lowBits = 8 - (pos % 8);
		int result;

		// check whether the field extends past the current byte
		if (lowBits < width) {
			// the field spans more than one byte

			// read the bottom bits out of byte zero
			int excess = width - lowBits;
			result = data[pos2] & lowMasks[lowBits - 1];
			
			pos2++;

			// we need to read whole bytes until width of excess < 8 bits
			while (excess >= 8) {
				result = (result << 8) + (data[pos2]&255);
				pos2++;
				excess -= 8;
			}
			
			// we read the remaining bits
			if (excess > 0) {
				/*
				 * The remaining bits are the top excess bits of the next byte, so the
				 * byte is shifted right to discard the bits that are not required.
				 */
				int temp;
				
				temp = (result << excess); // shift the current result left by as much as the excess
				// The data byte is signed, but the mask removes any sign bits the shift brings in.
				temp = temp + ((data[pos2] >> 8 - excess) & lowMasks[excess - 1]); // add in the top excess bits
				result = temp;
			}
		} else {
			// the field lies within a single byte: shift it down and mask it
			result = (data[pos2] >> (lowBits - width)) & lowMasks[width - 1];
		}
		
		return result;
	}


	public void writeBits(int pos, int width, int value) {
		int pos2 = pos / 8;
		int lowBits = 8 - (pos % 8);
		int shift;

		if (lowBits < width) {
			// need to span multiple bytes
			data[pos2] &= highMasks[lowBits - 1];
			data[pos2] |= ((value >> (width - lowBits)) & lowMasks[lowBits - 1]);
			
			int excess = width - lowBits;
			pos2++;
			
			while (excess >= 8) {
				// Whole middle bytes are overwritten outright.
				data[pos2] = (byte) ((value >> (excess - 8)) & 255);
				pos2++;
				excess -= 8;
			}
			if (excess > 0) {
				shift = 8 - excess;
				// Keeps the low 8-excess bits of the last byte; for example, excess 3 gives 0x1f.
				data[pos2] &= highMaskTails[excess - 1];
				data[pos2] |= ((value & lowMasks[excess - 1]) << shift);
			}
		} else {
			shift = 8 - (pos % 8) - width;
			// Clears the field's bits first, so the OR below sets exactly width bits of value.
			data[pos2] = (byte) (~(lowMasks[width - 1] << shift) & data[pos2]);
			data[pos2] |= ((value & lowMasks[width - 1]) << shift);
		}
	}

}
