package com.solvalio.android.bitmap;

/**
 * Static helpers for treating booleans as 0 or 1, comparing byte ranges and reading big-endian
 * unsigned integers from byte arrays.
 */
public class BitUtils {
    public static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Returns 0 when all range bytes match and -1 at the first difference, with no ordering; a
     * range of 0 returns 0.
     */
    public static int compareRange(byte[] buf1, int off1, byte[] buf2, int off2, int range) {
        int ret = 0;

        for (int i = 0; i < range; i++) {
            if (buf1[off1 + i] != buf2[off2 + i]) {
                ret = -1;
                break;
            }
        }

        return ret;
    }

    public static long readUnsignedInt(byte[] buf, int off) {
        // Widening the top byte to long keeps results at or above 2^31 positive; bytes FF 00 00 01
        // yield 4278190081.
        return ((long) (buf[off] & 0xFF) << 24) + ((buf[off + 1] & 0xFF) << 16)
                + ((buf [off + 2] & 0xFF) << 8) + (buf[off + 3] & 0xFF);
    }

    public static boolean isNonZero(int e) {
        return e != 0;
    }

    public static int readUnsignedShort(byte[] buf, int off) {
        return ((buf [off] & 0xFF) << 8) + (buf[off + 1] & 0xFF);
    }
}
