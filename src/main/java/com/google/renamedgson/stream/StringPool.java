package com.google.renamedgson.stream;

/**
 * A pool of strings built from character buffers. Equal character sequences
 * that hash to the same slot share one String instance.
 */
final class StringPool {

    /**
     * The size must stay a power of two, because the slot index is taken by masking with length -
     * 1.
     */
    private final String[] pool = new String[512];

    /**
     * Retrieves a string from buffer. when the string already exists in string pool, this
     * method returns the instance in the pool
     *
     * @param buffer characters to read from
     * @param start  a start position on buffer
     * @param len    substring length at start position
     * @return retrieved string from buffer
     */
    public String get(char[] buffer, int start, int len) {
        int hashCode = 0;
        for (int i = start; i < start + len; i++) {
            // Same polynomial as String.hashCode; int overflow just wraps.
            hashCode = 31 * hashCode + buffer[i];
        }
        // Folds high bits into low ones so that masking to 9 bits still depends on every
        // character.
        hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
        hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);
        hashCode &= (pool.length - 1);

        String result = pool[hashCode];
        // Each slot keeps one string, so colliding strings keep replacing each other; only an
        // exact match returns the pooled instance.
        if (result == null || result.length() != len) {
            result = new String(buffer, start, len);
            pool[hashCode] = result;
        } else {
            for (int i = 0; i < len; i++) {
                if (result.charAt(i) != buffer[start + i]) {
                    result = new String(buffer, start, len);
                    pool[hashCode] = result;
                    break;
                }
            }
        }

        return result;
    }
}
