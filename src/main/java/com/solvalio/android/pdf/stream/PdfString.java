/*
 * Holds a PDF string object as raw bytes and converts between those bytes, Java text and file
 * syntax. Text given to the constructor is encoded with the default encoding when possible, and
 * otherwise as UTF-16BE behind an FE FF marker. stringValue reverses either choice by checking for
 * that marker. write emits the bytes as a literal with backslash escapes when format is 0 and as
 * hex otherwise, encrypting a copy when encryption applies, while setParams decrypts the stored
 * bytes in place.
 */
package com.solvalio.android.pdf.stream;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.encoding.PdfEncodings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PdfString extends PdfObject {
    /**
     * Used by every instance for encoding in the String constructor. Decoding uses the encoding
     * field, which starts out as this same object.
     */
    private static final Encoding ENCODING = PdfEncodings.getDefaultEncoding();

    private byte[] bytes;
    private Encoding encoding = ENCODING;
    /**
     * 0 selects literal output in parentheses in write, and any other value selects hex.
     */
    private int format = 0;

    public PdfString(String str) {
        super();

        if (str != null) {
            bytes = ENCODING.encode(str, true);

            if (bytes == null) {
                // if the basic encoding doesn't work, we fall back on unicode
                bytes = new byte[str.length() * 2 + 2];

                bytes[0] = (byte) 0xFE;
                bytes[1] = (byte) 0xFF;

                for (int i = 0; i < str.length(); i++) {
                    bytes[2 * i + 2] = (byte) (str.charAt(i) >> 8);
                    bytes[2 * i + 3] = (byte) (str.charAt(i) & 0xFF);
                }
            }
        } else {
            // Null text gives an empty byte array.
            bytes = new byte[0];
        }
    }

    public PdfString(byte[] str) {
        super();

        // Keeps the array itself without copying, so later changes to the array show up in this
        // string.
        bytes = str;
    }

    public PdfString(byte[] str, int format) {
        super();

        bytes = str;
        this.format = format;
    }

    /**
     * Checks to see if this byte needs escaping inside of a PdfString.
     */
    public static boolean needsEscape(byte b) {
        // The same eight characters that escapeBytes and write turn into backslash escapes.
        int intb = b & 0xFF;
        return (intb == '(' || intb == ')' || intb == '\\' || intb == '\n' || intb == '\r' || intb == '\t' || intb == '\b' || intb == '\f');
    }

    /**
     * Escapes an array of bytes so that it can be written to an OutputStream. The parameters control whether the
     * bytes are represented in hex or escaped, and whether the output includes the delimiters of the PdfString
     * (parens or angle brackets).
     */
    public static byte[] escapeBytes(byte[] stBytes, boolean includeDelimiters, boolean toHex) {
        // In hex form each byte becomes two entries of HEX_DIGITS, high nibble first, so 0x3C
        // gives HEX_DIGITS[3] then HEX_DIGITS[12]. In literal form a ( becomes \( and a newline
        // becomes \n, while every other byte, including other control bytes and bytes above 127,
        // is copied as it is. A null array yields just the delimiters, or an empty array without
        // them.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        if (includeDelimiters) {
            if (toHex) {
                bos.write('<');
            } else {
                bos.write('(');
            }
        }
        if (stBytes != null) {
            if (toHex) {
                for (int i = 0; i < stBytes.length; i++) {
                    int b = stBytes[i] & 0xFF;

                    bos.write(PdfValueUtils.HEX_DIGITS[((b & 0xF0) >> 4)]);
                    bos.write(PdfValueUtils.HEX_DIGITS[(b & 0xF)]);
                }
            } else {
                for (int i = 0; i < stBytes.length; i++) {
                    int b = stBytes[i] & 0xFF;

                    if (b == '(' || b == ')' || b == '\\') {
                        bos.write('\\');
                        bos.write(b);
                    } else if (b == '\n') {
                        bos.write('\\');
                        bos.write('n');
                    } else if (b == '\r') {
                        bos.write('\\');
                        bos.write('r');
                    } else if (b == '\t') {
                        bos.write('\\');
                        bos.write('t');
                    } else if (b == '\b') {
                        bos.write('\\');
                        bos.write('b');
                    } else if (b == '\f') {
                        bos.write('\\');
                        bos.write('f');
                    } else {
                        bos.write(b);
                    }
                }
            }
        }
        if (includeDelimiters) {
            if (toHex) {
                bos.write('>');
            } else {
                bos.write(')');
            }
        }
        return bos.toByteArray();
    }

    public static char[] toChars(byte[] bytes) {
        // Widens each byte to the char with the same 0–255 value, so 0xE9 becomes U+00E9; no
        // encoding is applied.
        char[] result = new char[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            result[i] = (char) (bytes[i] & 0xFF);
        }

        return result;
    }

    public String toHexString(boolean includeDelimiters) {
        // Same hex layout as escapeBytes, applied to this string's stored, unencrypted bytes.
        StringBuffer buf = new StringBuffer();
        if (includeDelimiters) {
            buf.append('<');
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;

            buf.append(PdfValueUtils.HEX_DIGITS[((b & 0xF0) >> 4)]);
            buf.append(PdfValueUtils.HEX_DIGITS[(b & 0xF)]);
        }
        if (includeDelimiters) {
            buf.append('>');
        }
        return buf.toString();
    }

    public void setFormat(int format) {
        this.format = format;
    }

    @Override
    public void setParams(StandardEncryption encryption, int obNum, int genNum) {
        // Replaces the stored bytes with their decryption under the string filter for this object
        // and generation.
        bytes = encryption.getStringFilter().decryptBytes(obNum, genNum, bytes);
    }

    @Override
    public void write(ByteCountingOutputStream os, StandardEncryption encryption, int objectNumber, int generationNumber)
            throws PdfException, IOException {
        byte[] writeBytes = bytes;

        // An objectNumber of -1 turns encryption off. The stored bytes never change here; only the
        // copy that is written is encrypted.
        if (encryption != null && objectNumber != -1) {
            writeBytes = encryption.getStringFilter().encryptBytes(objectNumber, generationNumber, bytes);
        }

        if (format == 0) {
            os.write('(');

            for (int i = 0; i < writeBytes.length; i++) {
                int b = writeBytes[i] & 0xFF;

                if (b == '(' || b == ')' || b == '\\') {
                    os.write('\\');
                    os.write(b);
                } else if (b == '\n') {
                    os.writeString("\\n");
                } else if (b == '\r') {
                    os.writeString("\\r");
                } else if (b == '\t') {
                    os.writeString("\\t");
                } else if (b == '\b') {
                    os.writeString("\\b");
                } else if (b == '\f') {
                    os.writeString("\\f");
                } else {
                    os.write(b);
                }
            }

            os.write(')');
        } else {
            os.write('<');

            for (int i = 0; i < writeBytes.length; i++) {
                int b = writeBytes[i] & 0xFF;

                // Integer.toHexString gives lowercase digits without padding, so values below 16
                // get a leading 0: 0x0A is written as 0a and 0xFF as ff.
                if (b < 16) {
                    os.write('0');
                    os.writeString(Integer.toHexString(b));
                } else {
                    os.writeString(Integer.toHexString(b));
                }
            }

            os.write('>');
        }
    }

    public String getString() {
        return stringValue();
    }

    @Override
    public boolean sameValue(PdfObject obj) {
        // Compares the bytes only and ignores format and encoding, so the same bytes in literal
        // form and in hex form count as equal.
        boolean is = false;

        if (obj instanceof PdfString) {
            PdfString cmp = (PdfString) obj;
            byte[] cmpBytes = cmp.bytes;

            is = Arrays.equals(bytes, cmpBytes);
        }

        return is;
    }

    @Override
    public String stringValue() {
        // A leading FE FF marks UTF-16BE: each following pair forms one char, high byte first. An
        // odd trailing byte is dropped, so 5 bytes give (5-2)/2 = 1 char.
        if (bytes.length > 1 && bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
            char[] chars = new char[(bytes.length - 2) / 2];

            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (((bytes[2 * i + 2] & 0xFF) << 8) + (bytes[2 * i + 3] & 0xFF));
            }

            return new String(chars);
        }
        // Without the marker, the bytes are decoded with this string's encoding.
        return new String(encoding.decode(bytes));
    }

    public char[] getChars() {
        return toChars(bytes);
    }

    public byte[] getBytes() {
        // Returns the stored array itself, not a copy.
        return bytes;
    }
}
