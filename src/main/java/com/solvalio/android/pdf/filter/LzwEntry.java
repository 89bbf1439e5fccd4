/*
 * One LZW table entry: string length, prefix code, final byte.
 */
package com.solvalio.android.pdf.filter;

class LzwEntry {
    public int length;
    public int prefix;
    public int suffix;

}
