/*
 * Implements the RC4 stream cipher: the constructor mixes the key bytes into a 256-entry
 * permutation, and process XORs input bytes with keystream bytes drawn from it. The permutation
 * and both indices persist between calls, so successive process calls continue one keystream. The
 * same call both encrypts and decrypts.
 */
package com.solvalio.android.pdf.filter;

public class Rc4Cipher implements Cloneable{

    private byte[] state = new byte[256];
    private short stateIndex = 0;
    private short keyIndex = 0;

	public Rc4Cipher(byte[] key, int offset, int keyLength) {
        int index1 = 0;
        int index2 = 0;
        for( int i=0; i<256; i++ ) {
            state[i] = (byte)i;
        }
        byte tmp;
        for( int i=0; i<256; i++ ) {
            // Key bytes are used cyclically from offset: with keyLength 5, positions 0, 5 and 10
            // all use key[offset]. The final & 0xff keeps index2 in 0..255 even though state[i] is
            // added as a signed byte.
            index2 = (short)( ( ( key[ index1 + offset ] & 0xff ) + state[i] + index2 ) & 0xff );
            tmp = state[i]; 
            state[i] = state[index2];
            state[index2] = tmp;
            index1++;
            if( index1 >= keyLength ) {
                index1 = 0;
            }
        }
        this.stateIndex = 0;
        this.keyIndex = 0;
    }

	/**
	 * in and out may be the same array, because each input byte is read before its output slot is
	 * written.
	 */
	public synchronized void process(byte[] in, int offset1, byte[] out, int offset2, int length) {
        int stateIndex1 = 0;
        int stateIndex2 = 0;
        byte tmp;
        for( int i=0; i<length; i++ ) {
            stateIndex = (short)( ( stateIndex + 1 ) & 0xff );
            stateIndex1 = stateIndex;
            keyIndex = (short)( ( keyIndex + ( state[stateIndex1] & 0xff ) ) & 0xff );
            stateIndex2 = keyIndex;
            tmp = state[stateIndex1];
            state[stateIndex1] = state[stateIndex2];
            state[stateIndex2] = tmp;
            stateIndex1 = (( (state[stateIndex1] & 0xff) + 
                    (state[stateIndex2] & 0xff) ) & 0xff);
            out[offset2 + i] = (byte)( in[offset1 + i] ^ state[stateIndex1] );
        } 
    }

	public void process(byte[] in, byte[] out) {
       process( in, 0, out, 0, in.length );
    }

	public void process(byte[] in, byte[] out, int length) {
        process( in, 0, out, 0, length );
    }
}
