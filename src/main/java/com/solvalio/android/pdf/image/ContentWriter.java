/*
 * Accumulates a PDF content stream for a page or form in memory and serializes it
 * Flate-compressed. Drawing calls convert y-down coordinates to PDF's y-up space by subtracting y
 * from the Y translation of the base matrix, and they emit path, text, image and state operators.
 * applyState tracks the last emitted DrawStyle so that only changed attributes are written.
 * wrapSaveState and wrapRestoreState pair each q/Q with a stack of tracked states, so the tracking
 * matches what Q restores. The constructor opens a q that stays open in the buffer; write and
 * getDecodedBytes add the closing Q on output.
 */
package com.solvalio.android.pdf.image;

import android.graphics.Color;
import android.graphics.Matrix;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfBaseObject;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.StreamDataSource;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.render.BlendMode;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PdfPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

public class ContentWriter extends PdfStream {
	private static final byte[] SAVE_OP = "q\n".getBytes();
	private static final byte[] RESTORE_OP = "Q\n".getBytes();
	/**
	 * Base transform. The path methods use only its Y translation, to flip y, while drawImage and
	 * showText prepend the whole matrix to their own.
	 */
	private Matrix matrix;
	private PdfPage target;
	private ChunkedByteBuffer buffer;
	/**
	 * Copy of the DrawStyle last written to the stream, or null until the first applyState;
	 * applyState compares against it.
	 */
	private DrawStyle state;
	/**
	 * Tracked state saved by each q and popped by the matching Q.
	 */
	private Stack<DrawStyle> stateStack;

	/**
	 * Appends one raw byte; the cast keeps only the low 8 bits of value, so 0x141 is written as
	 * 0x41.
	 */
	public void getDecodeParms(int value) {
		buffer.append((byte) value);
		notifyParent();
	}

	@Override
	public void setCompressedData(byte[] bytes) {
		// Replaces the whole buffer with the given bytes, but keeps the matrix, tracked state and
		// state stack, so later comparisons still run against the old tracked state.
		buffer = new ChunkedByteBuffer(bytes);
		notifyParent();
	}

	@Override
	public void write(ByteCountingOutputStream stream,
			StandardEncryption enc, int objIdx, int version) throws PdfException,
			IOException {
		// This local shadows the field, which is why the content is read through this.buffer.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(buffer);
		// The field buffer is only read here, so each write compresses the full content plus one
		// closing Q again.
		this.buffer.writeTo(out);
		out.write(RESTORE_OP);
		out.flush();
		out.close();
		// Stores the compressed bytes with the FlateDecode filter name before the superclass
		// serializes the stream object.
		setFilteredData(buffer.toByteArray(), "FlateDecode");
		super.write(stream, enc, objIdx, version);
	}

	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		float[] values = new float[9];

		matrix.getValues(values);
		// Every y is mapped to ty - y, so ty 800 and y 100 give 700.
		float ty = values[Matrix.MTRANS_Y];

		writeNumber(x1, true);
		writeNumber(ty - y1, true);
		writeNumber(x2, true);
		writeNumber(ty - y2, true);
		writeNumber(x3, true);
		writeNumber(ty - y3, true);
		writeOperator("c", (byte) ' ');
	}

	// writes the value with two decimal places
	public void writeNumber(float value, boolean space) {
		// The sign is written first so that the rest works on a non-negative value.
		if (value < 0) {
			writeString("-");
			value = -value;
		}
		// d is the integer part and f the hundredths, rounded: 3.14159 gives d 3, f 14 and "3.14",
		// and 1.05 gives f 5, padded to "1.05".
		long d = (long) value;
		long f = Math.round((value - d) * 100f);
		// Rounding can carry into the integer part: 2.996 gives f 100, so "3" is written with no
		// decimals.
		if (f == 100) {
			writeString(Long.toString(d + 1));
		} else {
			writeString(Long.toString(d));
			writeString(".");
			if (f < 10)
				writeString("0");
			writeString(Long.toString(f));
		}
		// The trailing space separates the number from the next token.
		if (space)
			buffer.append((byte) ' ');
		notifyParent();
	}

	public float currentY() {
		float[] values = new float[9];

		matrix.getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	public ContentWriter(Matrix matrix, PdfPage target) {
		this.matrix = matrix;
		this.target = target;
		buffer = new ChunkedByteBuffer(512);
		state = null;
		stateStack = new Stack<DrawStyle>();

		// Opens the outer q and pushes the null state; write and getDecodedBytes add the matching
		// Q.
		wrapSaveState();
	}

	public void writeString(String str) {
		buffer.append(str.getBytes());
		notifyParent();
	}

	/**
	 * The terminal is a space inside path construction and a newline after painting or state
	 * operators.
	 */
	private void writeOperator(String operator, byte terminal) {
		buffer.append(operator.getBytes());
		buffer.append(terminal);
		notifyParent();
	}

	public void writeBytes(byte[] bytes) {
		buffer.append(bytes);
		notifyParent();
	}

	/**
	 * Sets fill and stroke to one color without updating the tracked state, so callers wrap it in
	 * q/Q, as showText does; the Q then restores both the stream state and the tracked state.
	 */
	private void setColor(int color) {
		setFillColor(color);
		setStrokeColor(color);
	}

	/**
	 * Each channel is divided by 255 and printed with String.valueOf, so 255 gives "1.0" and 0
	 * gives "0.0". Alpha is dropped here and reaches the stream only through a gs operator in
	 * applyState.
	 */
	private String formatColor(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		String rs = String.valueOf(r / 255.0f);
		String gs = String.valueOf(g / 255.0f);
		String bs = String.valueOf(b / 255.0f);
		return rs + " " + gs + " " + bs;
	}

	private void setFillColor(int color) {
		String str = formatColor(color);
		str += " rg\n";

		buffer.append(str.getBytes());
		notifyParent();
	}

	private void setStrokeColor(int color) {
		String str = formatColor(color);
		str += " RG\n";

		buffer.append(str.getBytes());
		notifyParent();
	}

	public void lineTo(float x, float y) {
		float[] values = new float[9];

		matrix.getValues(values);
		float ty = values[Matrix.MTRANS_Y];

		writeNumber(x, true);
		writeNumber(ty - y, true);
		writeOperator("l", (byte) ' ');
	}

	public void moveTo(float x, float y) {
		float[] values = new float[9];

		matrix.getValues(values);
		float ty = values[Matrix.MTRANS_Y];

		writeNumber(x, true);
		writeNumber(ty - y, true);
		writeOperator("m", (byte) ' ');
	}

	/**
	 * Page that this writer draws into and on which applyState registers transparency groups.
	 */
	public PdfPage resolveListeners() {
		return target;
	}

	/**
	 * A null argument writes nothing and keeps the tracked state.
	 */
	private void applyState(DrawStyle state) {
		if (state != null) {
			// With no tracked state yet, every attribute is written; the dash pattern is written
			// only when one is set.
			if (this.state == null) {
				setFillColor(state.getFillColor());
				setStrokeColor(state.getStrokeColor());
				setLineWidth(state.getLineWidth());
				if (state.getDashArray() != null)
					setDashPattern(state.getDashArray(), state.getDashPhase());

				BlendMode bm = state.getBlendMode();
				int strokeAlpha = Color.alpha(state.getStrokeColor());
				int fillAlpha = Color.alpha(state.getFillColor());
				// A graphics state resource is needed only for a blend mode or a non-opaque stroke
				// or fill; fill 0x80FF0000, for example, gives fill alpha 128/255.
				if (bm != null || strokeAlpha != 255 || fillAlpha != 255) {
					String blendMode = null;
					// Only MULTIPLY maps to a named PDF blend mode; any other mode passes null.
					if (bm != null && bm.equals(BlendMode.MULTIPLY)) {
						blendMode = "Multiply";
					}

					// The target registers the alpha values and blend mode and returns the
					// resource name that gs refers to.
					String pdfGState = target.addTransparencyGroup(strokeAlpha / 255f, fillAlpha / 255f, blendMode);

					writeString("/");
					writeString(pdfGState);
					writeString(" gs\n");


				}
			} else {
				// Only attributes that differ from the tracked state are written. Colors compare
				// as whole ARGB ints, so a change in alpha alone also rewrites the color.
				if (this.state.getFillColor() != state.getFillColor())
					setFillColor(state.getFillColor());
				if (this.state.getStrokeColor() != state.getStrokeColor())
					setStrokeColor(state.getStrokeColor());
				if (this.state.getLineWidth() != state.getLineWidth())
					setLineWidth(state.getLineWidth());
				// Dash arrays compare by reference; a cleared dash is written as an empty array,
				// which gives a solid line.
				if (this.state.getDashArray() != state.getDashArray())
					setDashPattern(state.getDashArray() != null ? state.getDashArray() : new float[0], state.getDashPhase());

				BlendMode oldMode = this.state.getBlendMode(), newMode = state.getBlendMode();
				int oldStrokeAlpha = Color.alpha(this.state.getStrokeColor());
				int newStrokeAlpha = Color.alpha(state.getStrokeColor());
				int oldFillAlpha = Color.alpha(this.state.getFillColor());
				int newFillAlpha = Color.alpha(state.getFillColor());

				// True when exactly one mode is null, or when both are set and differ.
				boolean blendModeDiff = (oldMode != null || newMode != null) &&
						((oldMode == null && newMode != null) || ((oldMode != null && newMode == null) || !oldMode.equals(newMode)));
				// gs is emitted again whenever either alpha or the blend mode changes.
				boolean modified = (oldStrokeAlpha != newStrokeAlpha || oldFillAlpha != newFillAlpha) || blendModeDiff;
				// set transparency
				if (modified) {
					String blendMode = null;
					if (newMode != null && newMode.equals(BlendMode.MULTIPLY)) {
						blendMode = "Multiply";
					}

					String pdfGState = target.addTransparencyGroup(newStrokeAlpha / 255f, newFillAlpha / 255f, blendMode);

					writeString("/");
					writeString(pdfGState);
					writeString(" gs\n");

				}
			}

			// save new state (must be a copy)
			this.state = new DrawStyle(state);
		}
	}

	/**
	 * Writes the matrix as the PDF cm operands a b c d e f, which map to Android's scale X, skew
	 * Y, skew X, scale Y, translate X and translate Y.
	 */
	public void writeConcat(Matrix m) {
		float[] values = new float[9];

		m.getValues(values);
		writeNumber(values[Matrix.MSCALE_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MSKEW_Y], true);
		writeString(" ");

		writeNumber(values[Matrix.MSKEW_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MSCALE_Y], true);
		writeString(" ");

		writeNumber(values[Matrix.MTRANS_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MTRANS_Y], false);
		writeString(" ");
		writeOperator("cm", (byte) '\n');
	}

	public void drawImage(ImageResource img, DrawStyle state, Matrix matrix) {
		// The q/Q pair keeps the image's cm and any applied state out of later drawing and
		// restores the tracked state afterwards.
		wrapSaveState();
		if (state != null) {
			applyState(state);
		}
		// The caller's matrix is applied first and the base matrix after it, so images are placed
		// in the same coordinates as other drawing.
		Matrix m = new Matrix(this.matrix);
		m.preConcat(matrix);

		writeMatrixOp(m, " cm");
		writeString("/" + img.name + " Do\n");
		wrapRestoreState();
	}

	/**
	 * Same as drawImage, but writes the caller's matrix as it is, without prepending the base
	 * matrix.
	 */
	public void drawImageDirect(ImageResource img, DrawStyle state, Matrix matrix) {
		wrapSaveState();
		if (state != null) {
			applyState(state);
		}
		writeMatrixOp(matrix, " cm");
		writeString("/" + img.name + " Do\n");
		wrapRestoreState();
	}

	/**
	 * Applies the state, then paints the path built by earlier moveTo, lineTo and curveTo calls in
	 * the state's paint mode.
	 */
	public void setParent(DrawStyle state) {
		applyState(state);
		paintPath();
	}

	/**
	 * Same operand layout as writeConcat, followed by the given operator, such as " cm" or " Tm".
	 */
	private void writeMatrixOp(Matrix m, String op) {
		float[] values = new float[9];

		m.getValues(values);
		writeNumber(values[Matrix.MSCALE_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MSKEW_Y], true);
		writeString(" ");

		writeNumber(values[Matrix.MSKEW_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MSCALE_Y], true);
		writeString(" ");

		writeNumber(values[Matrix.MTRANS_X], true);
		writeString(" ");
		writeNumber(values[Matrix.MTRANS_Y], false);
		writeString(" ");
		writeString(op);
		writeString("\n");
	}

	/**
	 * The bytes are written verbatim between the state operators and the paint operator, so they
	 * must be content operators that build a path.
	 */
	public void drawRawStream(byte[] data, DrawStyle state) {
		applyState(state);
		writeBytes(data);
		paintPath();
	}

	public void appendRect(DrawStyle state, float x, float y, float width, float height) {
		float[] values = new float[9];

		matrix.getValues(values);
		float ty = values[Matrix.MTRANS_Y];
		applyState(state);
		writeNumber(x, true);
		// PDF rectangles start at the lower-left corner, so the flip uses the bottom edge: ty 800,
		// y 100 and height 50 give 650, spanning 650 to 700.
		writeNumber(ty - (y + height), true);
		writeNumber(width, true);
		writeNumber(height, true);
		writeOperator("re", (byte) ' ');
		paintPath();
	}

	private void paintPath() {
		// Needs a state applied beforehand, since state is null until then; a paint mode other
		// than these three writes no operator.
		if (state.getPaintMode() == PaintMode.STROKE) {
			writeOperator("S", (byte) '\n');
		} else if (state.getPaintMode() == PaintMode.FILL) {
			writeOperator("f", (byte) '\n');
		} else if (state.getPaintMode() == PaintMode.FILLANDSTROKE) {
			writeOperator("B", (byte) '\n');
		}
	}

	/**
	 * Writes the name through PdfName.writeName, then a space and the operator.
	 */
	public void writeNamedOp(String ml, String name) {
		PdfName.writeName(this, name);
		writeString(" ");
		writeOperator(ml, (byte) '\n');
	}

	/**
	 * Always strokes with S, whatever paint mode the state holds; coordinates are flipped as in
	 * moveTo and lineTo.
	 */
	public void strokeLine(DrawStyle state, float x1, float y1, float x2,
			float y2) {
		float[] values = new float[9];

		matrix.getValues(values);
		float ty = values[Matrix.MTRANS_Y];
		applyState(state);
		writeNumber(x1, true);
		writeNumber(ty - y1, true);
		writeOperator("m", (byte) ' ');
		writeNumber(x2, true);
		writeNumber(ty - y2, true);
		writeOperator("l", (byte) ' ');
		writeOperator("S", (byte) '\n');
	}

	private void setDashPattern(float[] dashArray, float dashPhase) {
		PdfArray.writeFloatArray(this, dashArray);
		writeNumber(dashPhase, true);
		writeOperator("d", (byte) '\n');
	}

	private void setLineWidth(float lineWidth) {
		writeNumber(lineWidth, true);
		writeOperator("w", (byte) '\n');
	}

	/**
	 * Used only by duplicate, which then fills in the buffer, matrix, target and stack itself.
	 */
	private ContentWriter(PdfDictionary dict, StreamDataSource source) {
		super(dict, source);
	}

	public void showText(String text, int color, Matrix trans, String fontName, float fontSize) {
		// q/Q keeps the color and text state local to this text.
		wrapSaveState();
		setColor(color);
		writeString("BT\n");
		// The text matrix is the caller's transform followed by the base matrix, as in drawImage.
		Matrix m = new Matrix(matrix);
		m.preConcat(trans);
		writeMatrixOp(m, " Tm");
		// The font size is printed with String.valueOf rather than writeNumber, so it keeps all
		// its float digits.
		writeString("/" + fontName + " " + String.valueOf(fontSize) + " Tf\n");
		// These two fonts get encodeString mode 1 written as a string; all others get mode 0,
		// converted to WinAnsiEncoding bytes.
		if ("ZapfDingbats".equalsIgnoreCase(fontName) || "Symbol".equalsIgnoreCase(fontName)) {
			writeString(PdfUtils.encodeString(text, 1));
		} else {
			String escaped = PdfUtils.encodeString(text, 0);
			byte[] encoded = Encoding.forName("WinAnsiEncoding").encode(escaped, false);
			writeBytes(encoded);
		}
		writeString(" Tj\n");
		writeString("ET\n");
		wrapRestoreState();
	}

	/**
	 * Same as showText, but uses trans directly as the text matrix.
	 */
	public void showTextRaw(String text, int color, Matrix trans, String fontName, float fontSize) {
		wrapSaveState();
		setColor(color);
		writeString("BT\n");
		writeMatrixOp(trans, " Tm");
		writeString("/" + fontName + " " + String.valueOf(fontSize) + " Tf\n");
		if ("ZapfDingbats".equalsIgnoreCase(fontName) || "Symbol".equalsIgnoreCase(fontName)) {
			writeString(PdfUtils.encodeString(text, 1));
		} else {
			String escaped = PdfUtils.encodeString(text, 0);
			byte[] encoded = Encoding.forName("WinAnsiEncoding").encode(escaped, false);
			writeBytes(encoded);
		}
		writeString(" Tj\n");
		writeString("ET\n");
		wrapRestoreState();
	}

	@Override
	public PdfObject duplicate() {
		// The copy uses this writer as its dictionary and shares the data source and target page.
		ContentWriter writer = new ContentWriter(this, dataSource);
		writer.setParent((PdfBaseObject) null);
		// The copy gets its own buffer, so appends through one writer do not show up in the other.
		writer.buffer = new ChunkedByteBuffer(buffer.toByteArray());
		writer.matrix = new Matrix(matrix);
		writer.target = target;
		// The stack is a new object, but it holds the same DrawStyle references.
		writer.stateStack = new Stack<DrawStyle>();
		writer.stateStack.addAll(stateStack);
		// The copy's tracked state is still null here, so applyState writes the full current state
		// into the copied buffer and stores a fresh copy.
		writer.applyState(state);
		return writer;
	}
	@Override
	public byte[] getDecodedBytes() {
		// Mirrors write without compression: the buffer followed by the Q that closes the
		// constructor's q.
		return buffer.concat(RESTORE_OP);
	}
	@Override
	public InputStream getDecodedStream() {
		return new ByteArrayInputStream(getDecodedBytes());
	}

	@Override
	public void wrapSaveState() {
		// Every call must be matched by wrapRestoreState, which brings back the state pushed here.
		writeBytes(SAVE_OP);
		stateStack.push(state);
	}

	@Override
	public void wrapRestoreState() {
		buffer.append(RESTORE_OP);
		// Popping restores the tracked state saved by the matching q, so the next applyState
		// compares against what Q restores; more restores than saves throw EmptyStackException.
		state = stateStack.pop();
		notifyParent();
	}

}
