/*
 * Computes an MD5 digest incrementally. Bytes passed to update, writeByte, writeBytes or
 * updateWord are packed little-endian into a 16-word block buffer, and whenever the running byte
 * count reaches a multiple of 64 that block is mixed into the four-word chaining state. finish (or
 * digest) pads the message, appends its bit length, mixes the last block, returns 16 bytes and
 * resets the state for reuse. The byte count is the only record of position within the block, so
 * every path that adds bytes advances it.
 */
package com.solvalio.android.pdf.filter;

/**
 * MD5 message digest.
 */
public class Md5Digest implements Cloneable {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Additive constants, one for each of the 64 steps, indexed by step in processBlock.
     */
    private static final int[] roundConstants = {
            -0x28955b88, -0x173848aa, 0x242070db, -0x3e423112,
            -0x0a83f051, 0x4787c62a, -0x57cfb9ed, -0x02b96aff,
            0x698098d8, -0x74bb0851, -0x0000a44f, -0x76a32842,
            0x6b901122, -0x02678e6d, -0x5986bc72, 0x49b40821,
            -0x09e1da9e, -0x3fbf4cc0, 0x265e5a51, -0x16493856,
            -0x29d0efa3, 0x02441453, -0x275e197f, -0x182c0438,
            0x21e1cde6, -0x3cc8f82a, -0x0b2af279, 0x455a14ed,
            -0x561c16fb, -0x03105c08, 0x676f02d9, -0x72d5b376,
            -0x0005c6be, -0x788e097f, 0x6d9d6122, -0x021ac7f4,
            -0x5b4115bc, 0x4bdecfa9, -0x0944b4a0, -0x41404390,
            0x289b7ec6, -0x155ed806, -0x2b10cf7b, 0x04881d05,
            -0x262b2fc7, -0x1924661b, 0x1fa27cf8, -0x3b53a99b,
            -0x0bd6ddbc, 0x432aff97, -0x546bdc59, -0x036c5fc7,
            0x655b59c3, -0x70f3336e, -0x00100b83, -0x7a7ba22f,
            0x6fa87e4f, -0x01d31920, -0x5cfebcec, 0x4e0811a1,
            -0x08ac817e, -0x42c50dcb, 0x2ad7d2bb, -0x14792c6f
    };

    /**
     * For each step, which of the 16 block words is mixed in; filled by the static block below.
     */
    private static final byte[] wordIndexes;

    /**
     * Left-rotation amount for each step, four values repeating within each round.
     */
    private static final byte[] rotateAmounts = {
            7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17,
            22, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
            4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
            6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    static {
        int i;

        // Round one takes the words in order (entry 0 keeps the array default 0). Round two steps
        // by 5 from 1, round three by 3 from 5 and round four by 7 from 0, all modulo 16; e.g.
        // step 17 gives word 6.
        wordIndexes = new byte[64];
        for (i = 1; i < 16; ++i)
            wordIndexes[i] = (byte) i;
        for (i = 16; i < 32; ++i)
            wordIndexes[i] = (byte) (1 + 5 * (i - 16) & 0xF);
        for (i = 32; i < 48; ++i)
            wordIndexes[i] = (byte) (5 + 3 * (i - 32) & 0xF);
        for (i = 48; i < 64; ++i)
            wordIndexes[i] = (byte) (7 * (i - 48) & 0xF);

    }

    /**
     * The current 64-byte block as 16 little-endian words, partly filled between calls.
     */
    private int[] wordBuffer = new int[16];

    /**
     * Chaining values carried from block to block; finish reads the digest from them.
     */
    private int[] hashState = new int[4];

    /**
     * Scratch copy of hashState, overwritten at the start of each block.
     */
    private int[] roundState;

    /**
     * Bytes fed since the last reset; the low six bits give the position within the current block.
     */
    private int byteCount;

    /**
     * 0x80 followed by zeros; finish feeds a prefix of it as padding.
     */
    private static final byte[] paddingBlock = new byte[64];

    static {
        paddingBlock[0] = (byte) 0x80;
    }

    public Md5Digest() {
        roundState = new int[hashState.length];
        byteCount = 0;
        reset();
    }

    private void processBlock() {
        System.arraycopy(hashState, 0, roundState, 0, hashState.length);
        int i = 0;
        for (int round = 0; round < 4; round++) {
            for (int step = round << 4; step < (round << 4) + 16; i++, step++) {
                // The target word cycles 0, 3, 2, 1 as i increases, and x, y, z are the other
                // three words in rotating order.
                int d = -i & 3;
                int x = roundState[d + 1 & 3];
                int y = roundState[d + 2 & 3];
                int z = roundState[d + 3 & 3];
                int r = rotateAmounts[step];
                int m = roundState[d];
                // The four rounds use the four MD5 boolean mixing functions of x, y and z.
                switch (round) {
                    case 0:
                        m += y & x | z & ~x;
                        break;
                    case 1:
                        m += y & ~z | x & z;
                        break;
                    case 2:
                        m += y ^ x ^ z;
                        break;
                    case 3:
                        m += y ^ (~z | x);
                        break;
                }
                m += wordBuffer[wordIndexes[step]] + roundConstants[step];
                // Rotates the sum left by r bits, adds x and stores the result in the target word.
                roundState[d] = (m << r | m >>> (32 - r)) + x;
            }
        }
        // Adds the block result into the chaining state, modulo 2^32 through int overflow.
        for (i = 0; i < 4; i++)
            hashState[i] += roundState[i];
    }

    public final synchronized void update(byte b) {

        int offset = byteCount++ & 0x3f;
        int bufferIndex = offset >>> 2;
        // Shifts the word right a byte and puts the new byte on top; after four bytes the first
        // one sits lowest, so the word is little-endian.
        wordBuffer[bufferIndex] = (wordBuffer[bufferIndex] >>> 8) | (b & 0xff) << 24;

        if (offset == 63) {
            processBlock();
        }
    }

    /**
     * Feeds the low numBytes bytes of value, least significant first.
     */
    public void updateWord(int value, int numBytes) {
        while (numBytes-- > 0) {
            writeByte((byte) value);
            value >>>= 8;
        }
    }

    /**
     * Update the digest with the specified array.
     */
    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    /**
     * Update the digest with the specified array, at the specified
     * offset, taking the specified number of bytes.
     */
    public final synchronized void update(byte[] data, int offset, int length) {
        while (length > 0) {
            int bufferIndex = byteCount & 63;
            int nBytes = Math.min(length, 64 - bufferIndex);
            // Moved back by bufferIndex so data[offset + currentWord] is the byte for block
            // position currentWord; the update after the branch undoes the shift.
            offset -= bufferIndex;
            if (((bufferIndex & 3) == 0) && (nBytes >= 4)) {
                // The fast path.
                int currentWord;
                // Round to a multiple of 4.
                nBytes = bufferIndex + (nBytes & ~3);
                // nBytes is now an end position, e.g. position 4 with 18 bytes left gives 4 + 16 =
                // 20.
                for (currentWord = bufferIndex; currentWord < nBytes; currentWord += 4) {
                    int index = offset + currentWord;
                    this.wordBuffer[currentWord >> 2] =
                            ((data[index] & 0xFF) |
                                    (data[index + 1] & 0xFF) << 8 |
                                    (data[index + 2] & 0xFF) << 16 |
                                    (data[index + 3] & 0xFF) << 24);
                }
            } else {
                // The slower byte-by-byte version.
                if (nBytes > 12)
                    nBytes = 4 - (bufferIndex & 3);
                // An unaligned run of more than 12 bytes is cut to reach the next word boundary,
                // so the next pass takes the fast path; e.g. position 2 with 20 left takes 2
                // bytes.
                nBytes += bufferIndex;
                for (int currentWord = bufferIndex; currentWord < nBytes; currentWord++) {
                    this.wordBuffer[currentWord >> 2] =
                            (this.wordBuffer[currentWord >> 2] >>> 8) |
                                    (data[offset + currentWord] & 0xFF) << 24;
                }
            }
            // Turns the end position back into the count of bytes consumed.
            nBytes -= bufferIndex;
            length -= nBytes;
            offset += nBytes + bufferIndex;
            byteCount += nBytes;
            if ((byteCount & 63) == 0)
                processBlock();
        }
    }

    /**
     * Same as finish, so it also resets the digest.
     */
    public byte[] digest() {
        return finish();
    }

    public void writeByte(byte b) {
        update(b);
    }

    public void writeBytes(byte[] b, int offset, int length) {
        update(b, offset, length);
    }

    public final synchronized byte[] finish() {

        int messageByteCount = byteCount;
        int messageBitLen = messageByteCount << 3; // messageBitLen = byteCount * 8;
        int padding = messageByteCount & 63;
        // Pads to 56 bytes past a block boundary, leaving eight for the length; 10 bytes get 46
        // padding bytes, 60 bytes get 60, ending at 120.
        int paddingLen = (padding < 56) ? (56 - padding) : (120 - padding);

        update(paddingBlock, 0, paddingLen);
        // The 64-bit bit length fills the last two words, low word first; the shift by 29 keeps
        // the bits that the shift by three pushed past 32.
        wordBuffer[14] = messageBitLen;
        wordBuffer[15] = messageByteCount >>> 29;
        processBlock();

        byte[] hash = new byte[16];
        for (int i = 0; i < 4 * 4; i++) {
            hash[i] = (byte) ((hashState[i >> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        // Clears count and chaining values so the next update starts a new message.
        initState();
        return hash;
    }

    public final synchronized void initState() {
        byteCount = 0;
        hashState[0] = 0x67452301;
        hashState[1] = 0xefcdab89;
        hashState[2] = 0x98badcfe;
        hashState[3] = 0x10325476;
    }

    @Override
    public synchronized Object clone() {
        try {
            Md5Digest copy = (Md5Digest) super.clone();
            // Buffers are copied so the two digests do not share state; roundState is scratch and
            // needs only a fresh array.
            copy.wordBuffer = wordBuffer.clone();
            copy.hashState = hashState.clone();
            copy.roundState = new int[roundState.length];
            return copy;
        } catch (CloneNotSupportedException ce) {
            throw new InternalError();
        }
    }

    public void reset() {
        initState();
    }
}
