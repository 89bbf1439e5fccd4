/*
 * Deciphers a Type 1 eexec section as it is read, using start key 55665 and the constants 52845
 * and 22719. The constructor can consume a segment header, then decides from the first four bytes
 * whether the cipher text is hex or binary. It feeds the leading bytes through the key so that
 * read() starts after them. The static encrypt applies the same recurrence, from key 4330, to byte
 * arrays.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.io.IOException;
import java.io.InputStream;

public class EexecInputStream extends InputStream {
    
    public boolean hexEncoded;
    int leadingBytes;
    
    boolean passthrough = false;
    char cipherKey;

    private InputStream source;

    public EexecInputStream(InputStream source, boolean detect) throws IOException {
        this.source = source;
        int i;
        int v;
        int[] ahead = new int[4];
        int size;

        hexEncoded = true;

        if (detect)
            detectFormat();
        else
            leadingBytes = 4;

        // skip any white space before block
        for(v = source.read(); v == 0x20; v = source.read())
            ;
        // Spaces are skipped, then one line-break byte, so a CR LF pair leaves the LF as the first
        // byte examined.
        if (v == 0x0A || v == 0x0D)
            v = source.read();

        v &= 0xff;
        // If any of the four bytes is neither a hex digit nor whitespace, the input is treated as
        // binary.
        for(size = 0; size < 4; size++) {
            if (!PdfTokenizer.isHexDigit(v) && v != 0x20 && v != 0x09 && v != 0x0a && v != 0x0d)
                hexEncoded = false; 
            ahead[size] = v;
            if (size < 3) {
                v = source.read();
                v &= 0xff;
            }
        }
        while (hexEncoded && (ahead[0] == 0x20 || ahead[0] == 0x09 || ahead[0] == 0x0a || ahead[0] == 0x0d)) {
            for (i = 0; i < 3; i++)
                ahead[i] = ahead[i + 1];
            leadingBytes--;
            ahead[3] = source.read();
        }

        cipherKey = (char) 55665;

        if (!hexEncoded) {
            for(i = 0; i < 4; ) {
                v = ahead[i++];
                // The char cast keeps the key to 16 bits, because the cipher works modulo 65536.
                cipherKey = (char) (((v + cipherKey) * 52845) + 22719);
            }
        } else {
            // In hex form the four characters yield only two cipher bytes, so only two key steps
            // run here.
            v = ((PdfTokenizer.hexValue(ahead[0]) & 0xf) << 4) | (PdfTokenizer.hexValue(ahead[1]) & 0xf);
            cipherKey = (char) (((v + cipherKey) * 52845) + 22719);

            v = ((PdfTokenizer.hexValue(ahead[2]) & 0xf) << 4) | (PdfTokenizer.hexValue(ahead[3]) & 0xf);
            cipherKey = (char) (((v + cipherKey) * 52845) + 22719);
        }
    }

    static void encrypt(byte[] data, int offset, int excl) {
        char key = (char) 4330;
        int d;

        for(; offset <= excl; offset++) {
            int v = data[offset] & 0xff;
            // The output is the key's high byte XOR the input byte, and the key then advances with
            // the input byte. For example, start key 4330 (0x10EA) turns input 0x00 into 0x10.
            d = ((key >> 8) ^ v) & 0xff;
            key = (char) (((key & 0xffff) + v) * 52845 + 22719);
            data[offset] = (byte) d;
        }
    }
    
    /**
     * Skips whitespace, takes a marker byte, then skips one type byte. A marker of 0x80 reads a
     * four-byte little-endian length into leadingBytes; any other marker sets passthrough.
     */
    void detectFormat() throws IOException {
        int v;
        for (v = source.read() & 0xff; v == 0x20 || v == 0x09 || v == 0x0a || v == 0x0d; v = source.read() & 0xff)
            ;
        source.read(); // skip the next byte
        if (v != 0x80)
            passthrough = true;
        else {
            v = source.read();
            v += source.read() << 8;
            v += source.read() << 16;
            leadingBytes = v + (source.read() << 24);
        }
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public int read() throws IOException {
        int d, c;
        
        if (hexEncoded) {
            int i = 0;
            c = 0;
            d = 0;
            // Characters that are not hex digits are skipped until two digits form one byte. End
            // of input returns -1, even after one digit has been read.
            while (true) {
                c = source.read();
                if (PdfTokenizer.isHexDigit(c)) {
                    d = (d << 4) + PdfTokenizer.hexValue(c);  
                    i++;
                }
                
                if (i >= 2 || c == -1)
                    break;
            }
            if (c == -1)
                return -1;
        } else {
            c = source.read();
            if (c == -1)
                return -1;
            d = c & 0xff;
        }
        
        int i = (char) (((cipherKey >> 8) ^ d) & 0xff);
        cipherKey = (char) (((d + cipherKey) * 52845) + 22719);
        
        return i;
    }
    
    @Override
    public void reset() throws IOException {
        source.reset();
    }


    @Override
    public long skip(long n) throws IOException {
        for (long i = 0; i < n; i++)
            read();
        return n;
    }
}
