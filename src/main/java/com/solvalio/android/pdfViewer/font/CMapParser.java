/*
 * Parses a CMap program token by token and fills the inherited lookup tables: codespace ranges,
 * CID characters and CID ranges in both code-to-CID and CID-to-code directions, notdef entries and
 * the writing mode. loadFromStream drives the top-level loop and hands each keyword to
 * parseOperator, which reads the section that follows up to its end keyword. A usecmap keyword
 * loads the named parent CMap through parseStream at that point in the stream. Ranges are checked
 * for order as they arrive, and flags record when one sorts before the one before it, so
 * processUsecmap can sort the codespace later. appendDecoded and lookupObject then answer queries
 * from the filled tables.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.ObjectParser;
import com.solvalio.android.pdf.io.LongObjectMap;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.stream.PdfEndOfInput;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;

import java.io.InputStream;
import java.util.Hashtable;

import lombok.SneakyThrows;

public class CMapParser extends CMap {

    /**
     * Ranges from the latest begincodespacerange section, each with its byte width; appendDecoded
     * uses them to choose how many chars form one code.
     */
    private RangeList codespace;

    /**
     * Set once a codespace range compares lower than the range read before it; processUsecmap then
     * sorts codespace.
     */
    private boolean unsorted = false;

    /**
     * Value of /WMode, which stays 0 unless the CMap sets it; CidFont treats 1 as vertical.
     */
    private int writingMode;

    /**
     * Token read just before the current one in loadFromStream, so at usecmap it holds the parent
     * CMap's name.
     */
    private PdfObject previousToken = null;

    public CMapParser(InputStream stream)
    {
        super( stream );
    }

    public CMapParser(String name)
    {
        super( name );
    }

    @SneakyThrows
    private CodeRange readCidRange(PeekingInputStream peekingInputStream, PdfString start)
    {
        PdfObject check = ObjectParser.parseObject(peekingInputStream);
        if (!(check instanceof PdfString)) {
            throw new PdfException("Invalid CMap mapping.");
        }
        PdfString pdfEnd = (PdfString) check;

        long lstart = readCode(start);
        long lend = readCode(pdfEnd);

        PdfObject tmp = ObjectParser.parseObject(peekingInputStream);
        if (!(tmp instanceof PdfInteger)) {
            throw new PdfException("Invalid CMap mapping.");
        }

        PdfInteger pdfOffset = (PdfInteger) tmp;
        return new CodeRange(lstart, lend, pdfOffset.getValue());
    }

    /**
     * Keywords other than endcmap and the five begin keywords, including operands and names, are
     * ignored, so the loops that call this simply move on.
     */
    private void parseOperator(PeekingInputStream stream, PdfObject token)
    {
        // See if we reached end of the cmap.
        if (token.isString("endcmap")) {
            return;
        }

        // Begin section.
        if (token.isString("begincodespacerange")) {
            readCodespaceRanges(stream);
        } else if (token.isString("beginnotdefrange")) {
            readNotdefRanges(stream);
        } else if (token.isString("beginnotdefchar")) {
            readNotdefChars( stream );
        } else if (token.isString("begincidchar")) {
            readCidChars(stream, "endcidchar", cidMap, namedCMaps);
        } else if (token.isString("begincidrange")) {
            readRangesUntil(stream, "endcidrange");
        }
    }

    /**
     * Used for a parent CMap; since every token goes straight to parseOperator, /WMode and usecmap
     * inside the parent have no effect.
     */
    private void parseStream(InputStream stream)
    {
        PeekingInputStream peekingInputStream = new PeekingInputStream(stream);
        PdfObject token;
        while (!((token = ObjectParser.parseObject(peekingInputStream)) instanceof PdfEndOfInput)) {
            parseOperator(peekingInputStream, token);
        }
    }

    @SneakyThrows
    private void readCodespaceRanges(PeekingInputStream stream)
    {
        // Each section starts a new list, so ranges from an earlier codespace section are dropped.
        codespace = new RangeList();

        CidRange last = null;

        PdfObject token = ObjectParser.parseObject(stream);
        while (!(token instanceof PdfEndOfInput) && !token.isString("endcodespacerange")) {
            // Tokens that are not strings, such as a leading entry count, are skipped.
            if (token instanceof PdfString) {
                PdfString start = (PdfString) token;
                PdfObject check = ObjectParser.parseObject(stream);
                if (!(check instanceof PdfString)) {
                    throw new PdfException("Invalid CMap mapping.");
                }

                PdfString end = (PdfString) check;

                long lstart = readCode(start);
                long lend = readCode(end);
                // Code width is the start string's byte count, so <0000> <FFFF> gives 2-byte
                // codes.
                int size = start.getBytes().length;

                CidRange range = new CidRange(lstart, lend, size);

                if (!unsorted && last != null && last.compareTo(range) > 0) {
                    unsorted = true;
                }
                last = range;
                codespace.addRange(range);
            }
            token = ObjectParser.parseObject(stream);
        }
    }

    /**
     * Reads one code starting at pos, appends its mapped char and returns how many chars it
     * consumed, each char holding one byte of the code. The codespace range that contains
     * chars[pos] fixes the width, and the width is 2 when no range does.
     */
    public int appendDecoded(StringBuffer unicode, char[] chars, int pos) {
        CidRange range = (CidRange) codespace.findRange(chars[pos]);

        int size = 2;
        if (range != null) {
            size = range.getCount();
        }

        int code = 0;
        for (int c = 0; c < size && pos + c < chars.length; c++) {
            // Bytes combine big-endian: 0x12 then 0x34 with size 2 give 0x1234. Near the end of
            // the array fewer bytes are read, but size is still returned, which ends the caller's
            // loop.
            code = (code << 8) + chars[pos + c];
        }
        Object value = lookup(code);
        // An unmapped code appends char 0, keeping one output char per code; values other than
        // Long or Integer append nothing.
        if (value == null) {
            unicode.append((char)0);
        } else if (value instanceof Long) {
            long l = ((Long) value).longValue();
            unicode.append((char) l);
        } else if (value instanceof Integer){
            unicode.append((char) ((Integer) value).intValue());
        }

        return size;
    }

    /**
     * Looks up the character code and returns the Character it maps to.
     * 
     * @param code - integer value of character to map
     * @param useSpace - when true, null is returned for a code without a mapping; when false, a space is
     *            returned instead
     * @return the mapped character, a space or null
     */
    public Character lookupChar(char code, boolean useSpace) {
        Object c = lookupObject(code);

        char uc = ' ';
        if (c != null) {
            if (c instanceof Long) {
                uc = (char) ((Long) c).longValue();
            } else if (c instanceof Integer) {
                uc = (char) ((Integer) c).intValue();
            } else {
                // Any other mapped value is taken to be a String, and only its first char is used.
                uc = ((String) c).charAt(0);
            }
        } else if (useSpace) {
            return null;
        }

        return new Character(uc);
    }

    /**
     * Reverse lookup: namedCMaps is keyed by CID (readCidChars fills it), so a hit yields the code
     * as a Long. Otherwise bfChars, which holds the inverted cidrange entries, maps the value back
     * through its range's offset.
     */
    public Object lookupObject(char code) {
        Object val = namedCMaps.get(new Integer(code));

        if (val == null) {
            CodeRange range = bfChars.findRange(code);
            if (range != null) {
                val = new Long(range.mapOffset(code));
            }
        }
        return val;
    }

    @Override
    protected void processUsecmap() {
        super.processUsecmap();

        // Sorting waits until here and runs only when an out-of-order codespace range was seen.
        if (unsorted && codespace != null) {
            codespace.sortRanges();
        }
    }

    /**
     * Reads notdef ranges into codespaceRanges and puts each one, inverted, into cidRanges.
     * useCMap flips once a range compares lower than the one before it, which is held in
     * parentCMap.
     */
    protected void readNotdefRanges(PeekingInputStream stream)
    {
        PdfObject token = ObjectParser.parseObject(stream);
        while (!(token instanceof PdfEndOfInput) && !token.isString("endnotdefrange")) {
            if (token instanceof PdfString) {
                CodeRange range = readCidRange(stream, (PdfString) token);

                if (!useCMap && parentCMap != null) {
                    if (parentCMap.compareTo(range) > 0) {
                        useCMap = true;
                    }
                }
                parentCMap = range;
                codespaceRanges.addRange(range);

                // Inversion swaps codes and targets: <20> <7E> 1 becomes the range 1..95 with
                // offset 0x20.
                range = new CodeRange(range.offset, range.offset + range.end - range.start, range.start);
                cidRanges.addRange(range);
            }
            token = ObjectParser.parseObject(stream);
        }
    }

    /**
     * Same pattern for cidrange sections: forward ranges go to bfRanges and inverted ones go to
     * bfChars, and each list has its own out-of-order flag and last-range field.
     */
    protected void readRangesUntil(PeekingInputStream stream, String end)
    {
        PdfObject token = ObjectParser.parseObject(stream);
        while (!(token instanceof PdfEndOfInput) && !token.isString(end)) {
            if (token instanceof PdfString) {
                CodeRange range = readCidRange(stream, (PdfString) token);

                if (!hasBfRanges && parentCodeRange != null && parentCodeRange.compareTo(range) > 0) {
                    hasBfRanges = true;
                }
                parentCodeRange = range;

                bfRanges.addRange(range);

                range = new CodeRange(range.offset, range.offset + range.end - range.start, range.start);
                if (!hasBfChars && defaultCodeRange != null && defaultCodeRange.compareTo(range) > 0) {
                    hasBfChars = true;
                }
                defaultCodeRange = range;

                bfChars.addRange(range);
            }
            token = ObjectParser.parseObject(stream);
        }
    }

    /**
     * Reads code/CID pairs until end, storing code to CID (Integer) in map and CID to code (Long)
     * in cids; for a repeated CID the Hashtable keeps the last code. A code string not followed by
     * an integer throws PdfException.
     */
    @SneakyThrows
    protected void readCidChars(PeekingInputStream stream, String end, LongObjectMap map, Hashtable cids)
    {
        PdfObject token = ObjectParser.parseObject(stream);
        while (!(token instanceof PdfEndOfInput) && !token.isString(end)) {
            if (token instanceof PdfString) {
                PdfString code = (PdfString) token;
                PdfObject cid = ObjectParser.parseObject(stream);
                if (!(cid instanceof PdfInteger)) {
                    throw new PdfException("Invalid CMap mapping.");
                }

                long lcode = readCode(code);

                int scid = cid.intValue();

                map.put(lcode, new Integer(scid));
                cids.put(new Integer(scid), new Long(lcode));
            }

            token = ObjectParser.parseObject(stream);
        }
    }

    /**
     * Parses the cmap stream.
     */
    @Override
    protected void loadFromStream(InputStream stream)
    {
        // The token before usecmap names the parent CMap. The parent is parsed in place from
        // /org/apache/fontbox/cmap/ (the Adobe CMaps fontbox ships), and a missing resource is skipped.
        PeekingInputStream peekingInputStream = new PeekingInputStream(stream);

        PdfObject token = ObjectParser.parseObject(peekingInputStream);
        while (!(token instanceof PdfEndOfInput)) {
            // The token after /WMode is consumed whatever its type; a non-integer leaves
            // writingMode unchanged and is never dispatched.
            if (token.isName("WMode")) {
                token = ObjectParser.parseObject(peekingInputStream);
                if (token instanceof PdfInteger) {
                    writingMode = ((PdfInteger) token).getValue();
                }
            } else if (token.isString("usecmap")) {
                if (previousToken != null) {
                    // Whatever stringValue returns for the preceding token is appended to the
                    // resource path unchanged.
                    String cmapName = previousToken.stringValue();
                    InputStream parentCMap = getClass().getResourceAsStream("/org/apache/fontbox/cmap/" + cmapName);
                    if (parentCMap != null) {
                        try {
                            // The parent's entries are read before the rest of this CMap, so this
                            // CMap's own later sections are processed after them.
                            parseStream(parentCMap);
                        } finally {
                            StreamUtils.closeQuietly(parentCMap);
                        }
                    }
                }
            } else {
                parseOperator(peekingInputStream, token);
            }
            // Recorded for every token, keywords included, so only the token immediately before
            // usecmap serves as its name.
            previousToken = token;
            token = ObjectParser.parseObject(peekingInputStream);
        }
    }

    public int getWritingMode() {
        return writingMode;
    }

    /**
     * notdefchar entries reuse readCidChars, writing into singleByteMap and cidRangeTable.
     */
    protected void readNotdefChars(PeekingInputStream stream) {
        readCidChars(stream, "endnotdefchar", singleByteMap, cidRangeTable);
    }

}
