package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfEndOfInput;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfNull;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.stream.StreamData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Parses PDF objects from a PDF file.
 */
public class ObjectParser {

    /**
     * Parses the next token in the stream as a number.
     *
     * @param c      first character of the number, already read.
     * @param stream stream to parse from.
     * @return a PdfInteger or a PdfReal depending on the number.
     * @throws IOException if error occurs while reading.
     */
    private static PdfObject parseNumber(int c, PositionTrackingStream stream) throws IOException {
        // Only a leading '-' sets the sign. A lone '-' yields PdfInteger 0.
        int val = 0;
        boolean negative = false;
        if (c == '-') {
            negative = true;
        } else if (c == '+') {
            val = 0;
        } else if (c == '.') {
            // A leading '.' such as ".5" has no integer part.
            return parseReal(stream, 0, false);
        } else {
            val = c - '0';
        }

        // peek, not read, so the character that ends the number stays in the stream for the next
        // token.
        int ch = stream.peek();
        while (PdfValueUtils.isDecimalDigit(ch)) {
            stream.read();
            val = (val * 10) + (ch - '0');
            ch = stream.peek();
        }

        PdfObject r;
        // For example, "-12.5" reads 12 here and then parseReal returns -12.5.
        if (ch == '.') {
            stream.read();
            r = parseReal(stream, val, negative);
        } else {
            if (negative) {
                val = -val;
            }
            r = new PdfInteger(val);
        }

        return r;
    }

    /**
     * Parses the next object token from the PDF file.
     *
     * @param stream stream to parse from.
     * @return a PDF object.
     */
    public static PdfObject parseObject(PositionTrackingStream stream) {
        try {
            try {
                int ch = PdfScanner.skipWhitespaceAndComments(stream);

                // End of input comes back as a PdfEndOfInput; parseArray and parseDict turn it into
                // an error.
                if (ch == -1) {
                    return new PdfEndOfInput(false);
                } else if (ch == -2) {
                    return new PdfEndOfInput(true);
                } else if ((ch >= 48 && ch <= 57) || ch == '-' || ch == '+' || ch == '.') {
                    return parseNumber(ch, stream);
                } else if (ch == '(') {
                    return parseString(ch, stream);
                } else if (ch == '/') {
                    return parseName(stream);
                } else if (ch == '[') {
                    // Brackets are returned as keywords; parseOperand and parseArray build the
                    // array from them.
                    return new PdfKeyword("[");
                } else if (ch == ']') {
                    return new PdfKeyword("]");
                } else if (ch == '<') {
                    // A second '<' opens a dictionary. Otherwise the character just read is the
                    // first hex digit and is passed on.
                    ch = stream.read();
                    if (ch == '<') {
                        return new PdfKeyword("<<");
                    }
                    return parseHexString(ch, stream);
                } else if (ch == '>') {
                    ch = stream.read();
                    if (ch == '>') {
                        return new PdfKeyword(">>");
                    } else {
                        throw new PdfException("Illegal character '>'");
                    }
                } else if (ch == ')') {
                    throw new PdfException("Illegal character '" + ch + "'");
                } else {
                    return parseKeyword(ch, stream);
                }

            } catch (IOException e) {
                // Any IOException leaves this method as a PdfException.
                e.printStackTrace();
                throw new PdfException("Error reading file.");
            }
        } catch (Throwable thrown) {
            // Rethrows unchanged, although the method declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parsed an indirect object
     *
     * @param stream instream to parse from.
     * @param xref   document the object belongs to.
     * @return PdfObject in the indirect block or null if the stream does not
     *         start with an object header.
     */
    public static PdfObject parseIndirectObject(PositionTrackingStream stream, XRefTable xref) {
        LinkedList<PdfObject> operands = new LinkedList<>();

        // The three reads short-circuit. The header numbers are not checked against any reference.
        if (parseObject(stream) instanceof PdfInteger &&
                parseObject(stream) instanceof PdfInteger &&
                parseObject(stream).isString("obj")) {

            // The read-ahead list is local, so any tokens read ahead past the object are dropped
            // with it.
            return parseOperand(stream, operands, xref);
        }

        return null;
    }

    /**
     * Reads the next object from the file.
     *
     * @return next PDF object read.
     */
    private static PdfObject nextOperand(PositionTrackingStream stream, LinkedList<PdfObject> operands) {
        // Tokens read ahead earlier are handed out first, in the order they were queued.
        if (operands != null && operands.size() > 0) {
            return operands.removeFirst();
        } else {
            return parseObject(stream);
        }
    }

    /**
     * Parses the next PDF object from the file. If the start of the next PDF
     * object is another PDF object then only the first object is returned. The
     * second object will be stored in the <code>operands</code> list to be
     * parsed later. Also part of an indirect reference may be parsed and stored
     * in the <code>operands</code> list if the next object is not an indirect
     * reference.
     *
     * @param stream   stream to parse PDF objects.
     * @param operands list of already parsed objects. Objects that were read
     *                 ahead are stored in this list.
     * @param xref     document the objects belong to.
     * @return next PDF object read.
     */
    private static PdfObject parseOperand(PositionTrackingStream stream, LinkedList<PdfObject> operands, XRefTable xref) {
        // Reads up to two tokens ahead to tell "n g R" from plain numbers. For example, "5 0 R"
        // gives a reference, while "1 2 3" returns 1 and queues 2 and 3.
        PdfObject op1 = nextOperand(stream, operands);

        if (op1 instanceof PdfInteger) {
            PdfObject op2 = nextOperand(stream, operands);
            if (op2 instanceof PdfInteger) {
                PdfObject op3 = nextOperand(stream, operands);

                if ((op3).isString("R")) {
                    // if it's an indirect reference, create the reference
                    return new PdfIndirectReference(xref, op1.intValue(), op2.intValue());
                } else {
                    // op2 is queued before op3 so both come back in file order.
                    operands.add(op2);
                    operands.add(op3);
                    return op1;
                }
            }

            // The token after a lone integer is kept for the next call.
            operands.add(op2);
        } else if (op1.isString("<<")) {
            op1 = parseDict(stream, operands, xref);
            PdfObject op2 = nextOperand(stream, operands);
            if ((op2).isString("stream")) {
                // set the position in the InputStream where the stream object
                // starts.
                StreamData streamData = new StreamData(xref.getFile(), stream.getPosition());
                return new PdfStream((PdfDictionary) op1, streamData);
            } else {
                operands.add(op2);
                return op1;
            }

        } else if (op1.isString("[")) {
            // Any PdfKeyword returned inside ends the array; ']' arrives as one.
            return parseArray(stream, operands, xref);
        }

        return op1;
    }

    /**
     * Parses the extra portion of of a real number after the decimal point.
     *
     * @param stream   stream to parse from.
     * @param iPart    integer portion of the already parsed part.
     * @param negative whether the number is negative.
     * @return a PDF real object.
     * @throws IOException
     */
    private static PdfReal parseReal(PositionTrackingStream stream, int iPart, boolean negative) throws IOException {
        // For example, "3.25" with iPart 3 adds 0.2 and then 0.05. The sum is subject to double
        // rounding.
        double val = iPart;

        double divisor = 0.1;
        int ch = stream.peek();
        while (PdfValueUtils.isDecimalDigit((char) ch)) {
            stream.read();
            val += (divisor * (ch - '0'));
            divisor *= 0.1;
            ch = stream.peek();
        }

        if (negative) {
            val = -val;
        }

        return new PdfReal(val);
    }

    /**
     * Reads an object header and checks it against the given reference.
     *
     * @param stream stream to parse from.
     * @param ref    reference the header must match.
     * @throws PdfException if the header is invalid or does not match.
     */
    public static void readObjectHeader(PositionTrackingStream stream, PdfIndirectReference ref) throws PdfException {
        // Checks only the object and generation numbers and leaves the stream just before "obj".
        // With an empty list, nothing is read ahead.
        LinkedList<PdfObject> operands = new LinkedList<>();
        PdfObject obj = nextOperand(stream, operands);
        if (!(obj instanceof PdfInteger)) {
            throw new PdfException("Object Header: Invalid");
        }
        PdfInteger objNum = (PdfInteger) obj;
        if (objNum.intValue() != ref.getObjectNumber()) {
            throw new PdfException("Object Header: Object Number Mismatch");
        }

        obj = nextOperand(stream, operands);
        if (!(obj instanceof PdfInteger)) {
            throw new PdfException("Object Header: Invalid");
        }
        PdfInteger gen = (PdfInteger) obj;
        if (gen.intValue() != ref.getGeneration()) {
            throw new PdfException("Object Header: Generation Number Mismatch");
        }
    }

    /**
     * Parses a PDF array.
     *
     * @param stream   stream to parse from.
     * @param operands list of objects that were read ahead.
     * @param xref     document the objects belong to.
     * @return a PdfArray.
     */
    @SuppressWarnings("unchecked")
    private static PdfArray parseArray(PositionTrackingStream stream, LinkedList operands, XRefTable xref) {
        try {
            PdfArray array = new PdfArray();
            while (true) {

                PdfObject obj = parseOperand(stream, operands, xref);
                // End of input inside an array is an error.
                if (obj instanceof PdfEndOfInput)
                    throw new PdfException("Unexpected end of file reading dictionary.");

                if (obj instanceof PdfKeyword)
                    // End of array reached
                    return array;

                array.add(obj);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a PdfName from the stream.
     *
     * @param stream stream to parse the name from.
     * @return the PdfName for the stream.
     * @throws IOException if error occurs while reading.
     */
    private static PdfName parseName(PositionTrackingStream stream)
            throws IOException {
        // "#" followed by two hex digits becomes one character, so "#20" gives a space. A "#"
        // without two hex digits is kept literally, together with the single hex digit if there is
        // one.
        StringBuffer sb = new StringBuffer();

        int val = stream.peek();

        // character class 0 is a regular character
        while ((val != -1) && ( PdfScanner.charClass[val] == 0)) {
            stream.read();
            if (val == '#') {
                int firstNum = stream.peek();
                if (PdfValueUtils.isHexDigit(firstNum)) {

                    stream.read();
                    int secondNum = stream.peek();
                    if (PdfValueUtils.isHexDigit(secondNum)) {
                        stream.read();
                        firstNum = PdfValueUtils.hexValue(firstNum);
                        secondNum = PdfValueUtils.hexValue(secondNum);
                        int num = (firstNum << 4) + secondNum;
                        // Each decoded byte becomes a char in the range 0..255.
                        sb.append((char) num);
                    } else {
                        sb.append('#');
                        sb.append((char) firstNum);
                    }
                } else {
                    sb.append('#');
                }
            } else {
                sb.append((char) val);
            }
            val = stream.peek();
        }

        return new PdfName(sb.toString());
    }

    /**
     * Parses objects from the given source.
     *
     * @param stream   stream to parse PDF objects from.
     * @param document document the objects belong to.
     * @return a PdfObject
     */
    public static PdfObject parseValue(PositionTrackingStream stream, XRefTable document) {
        return parseOperand(stream, new LinkedList<PdfObject>(), document);
    }

    /**
     * Parses a string in to a PdfString.
     *
     * @param firstCh first character of the string, already read.
     * @param stream  stream to parse PDF objects.
     * @return a PdfString
     * @throws PdfException
     * @throws IOException
     */
    private static PdfString parseString(int firstCh, PositionTrackingStream stream)
            throws PdfException, IOException {

        // Strings are read as a sequence of raw bytes.

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        boolean done = false;

        int ch;

        // Unescaped parentheses nest, so "(a(b)c)" keeps its inner pair and only the outer ')'
        // ends the string.
        int depth = 1; // count of non-escaped parentheses
        do {
            ch = stream.read();

            switch (ch) {
            case -1:
                throw new PdfException("Unterminated string");
            case '\\':
                ch = stream.read();
                switch (ch) {
                case -1:
                    throw new PdfException("Unterminated string");
                // reverse solidus
                case '\\':
                    break;
                // left parenthesis
                case '(':
                    break;
                // right parenthesis
                case ')':
                    // an escaped right parenthesis does not change the nesting level
                    break;
                // line ending: and continue to next line
                case '\r':
                    if (stream.peek() == '\n') {
                        stream.read();
                    }

                    // -1 marks "write nothing". A backslash before a line ending joins the lines.
                    ch = -1;
                    break;
                case '\n':
                    ch = -1;
                    break;
                // horizontal tab
                case 't':
                    ch = 9;
                    break;
                // backspace
                case 'b':
                    ch = 8;
                    break;
                // form feed
                case 'f':
                    ch = 12;
                    break;
                // line feed
                case 'n':
                    ch = 10;
                    break;
                // carriage return
                case 'r':
                    ch = 13;
                    break;
                // octal digit
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                    int firstOctal = ch - '0';

                    // second digit
                    int nextCh = stream.peek();
                    if (nextCh >= '0' && nextCh <= '7') {
                        stream.read();
                        int secondOctal = nextCh - '0';
                        // For example, "\101" is 1*64 + 0*8 + 1 = 65. One or two digits are also
                        // accepted.
                        firstOctal = (firstOctal << 3) + secondOctal;
                        nextCh = stream.peek();

                        // third digit
                        if (nextCh >= '0' && nextCh <= '7') {
                            stream.read();
                            int thirdOctal = nextCh - '0';
                            firstOctal = (firstOctal << 3) + thirdOctal;
                        }
                    }

                    // ByteArrayOutputStream.write keeps only the low 8 bits, so "\777" (511) is
                    // written as 255.
                    ch = (char) firstOctal;
                    break;
                // For an unknown escape the backslash is dropped and the character is kept.
                default:
                    break;
                }
                break;
            case '(':
                depth++;
                break;
            case ')':
                depth--;
                // if we are not embedded then terminate string
                if (depth == 0) {
                    // -1 suppresses writing the closing parenthesis.
                    ch = -1;
                    done = true;
                }
                break;
            default:
                break;
            }

            // -1 can only mean "skip" here, because end of input has already thrown.
            if (ch != -1) {
                // write return value
                out.write(ch);
            }

        }
        while (!done);

        return new PdfString(out.toByteArray());
    }

    /**
     * Parses a PDF dictionary object.
     *
     * @param stream   stream to parse from.
     * @param operands list of objects that were read ahead.
     * @param xref     document the objects belong to.
     * @return a PdfDictionary object.
     */
    @SuppressWarnings("unchecked")
    private static PdfDictionary parseDict(PositionTrackingStream stream, LinkedList operands, XRefTable xref) {
        try {
            // Values are collected first and then paired as key and value.
            Vector<PdfObject> array = new Vector<>();
            while (true) {
                PdfObject obj = parseOperand(stream, operands, xref);
                if (obj instanceof PdfEndOfInput)
                    throw new PdfException("Unexpected end of file reading dictionary.");

                if (obj instanceof PdfKeyword)
                    // End of dictionary reached
                    break;

                array.add(obj);
            }

            PdfDictionary dict = new PdfDictionary();
            if (array.size() > 0) {
                // add object in pairs
                int idx = 0;
                // With an odd count, the last item has no value and is dropped. Pairing stops at
                // the first key that is not a name, dropping the rest.
                while (idx + 1 < array.size()) {
                    PdfObject obj = array.get(idx++);
                    if (!(obj instanceof PdfName)) {
                        // Stop at the first key that is not a PdfName.
                        break;
                    }

                    PdfObject val = array.get(idx++);
                    dict.put(obj.toString(), val);
                }
            }

            return dict;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parses a hex string in PDF.
     *
     * @param firstCh first character of the hex string.
     * @param stream  stream to parse PDF objects.
     * @return a PdfString.
     * @throws PdfException
     * @throws IOException
     */
    private static PdfString parseHexString(int firstCh, PositionTrackingStream stream) throws PdfException,
            IOException {
        // Strings are read as a sequence of raw bytes.

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int intermediateVal = 0;
        int digits = 0;

        int ch = firstCh;
        // Stops at '>' without reading further.
        while (ch != '>') {
            if (ch == -1) {
                throw new PdfException("Unterminated hex string");
            }

            // character class 1 is whitespace
            if (PdfScanner.charClass[ch] == 1) {
                // skip white space characters.
                ch = stream.read();
                continue;
            }

            // A digit sits in the low nibble until a second digit shifts it up. For example, "<48
            // 65 6>" gives the bytes 0x48, 0x65 and 0x60.
            intermediateVal <<= 4;
            if (PdfValueUtils.isHexDigit(ch)) {
                ++digits;
                intermediateVal += PdfValueUtils.hexValue(ch);
            } else {
                throw new PdfException("Illegal character " + ch + " in hex string.");
            }

            if (digits == 2) {
                out.write(intermediateVal);
                digits = 0;
                intermediateVal = 0;
            }

            ch = stream.read();
        }

        // An odd trailing digit is padded with 0 to fill the low nibble.
        if (digits == 1) {
            intermediateVal <<= 4;
            out.write(intermediateVal);
        }

        return new PdfString(out.toByteArray(), 1);
    }

    /**
     * Parses keywords in the PDF document.
     *
     * @param c      first character read on the parsed line.
     * @param stream stream to read PDF objects from.
     * @return a PdfObject if a keyword was found.
     * @throws IOException if error occurs while reading the file.
     */
    private static PdfObject parseKeyword(int c, PositionTrackingStream stream) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append((char) c);

        int val = stream.peek();
        // character class 0 is a regular character
        while (val != -1 && PdfScanner.charClass[val] == 0) {
            stream.read();
            sb.append((char) val);
            val = stream.peek();
        }

        String keyword = sb.toString();
        // Prefix checks, so "trueX" is a PdfBoolean and "nullable" a PdfNull.
        if (keyword.startsWith("true"))
            return new PdfBoolean(true);

        if (keyword.startsWith("false"))
            return new PdfBoolean(false);

        if (keyword.startsWith("null"))
            return new PdfNull();

        return new PdfKeyword(keyword);
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original Throwable is thrown. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)"; nothing
        // is ever returned.
        throw (T) thrown;
    }
}
