/*
 * Interprets a PDF page content stream: parsed objects pile up on an operand stack, and each
 * operator keyword is routed by name to a handler that pops its operands. The handlers update the
 * current GraphicsState (colors, line style, transparency, text position, font) and call abstract
 * drawing hooks such as drawImage, showGlyphs and drawPattern, which a subclass implements against
 * its drawing surface. The q and Q operators copy the state onto a stack and restore it. Inline
 * images are cut out of the raw input here: how the end of the data is found depends on the first
 * filter named in the image dictionary. drawTextArray and drawGlyphs are shared helpers a subclass
 * can use to paint text on a Canvas from the current text state.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdf.filter.RunLengthInputStream;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.io.SoftCache;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfEndOfInput;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceCmykColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.colorspace.SafeColorSpace;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.OptionalContentMembership;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.graphics.ClipPathDrawer;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.graphics.PathDrawer;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.FontResolver;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.shading.ShadingFactory;
import com.solvalio.android.pdfViewer.shading.ShadingPaint;
import com.solvalio.android.pdfViewer.images.BaseImage;
import com.solvalio.android.util.GraphicsUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Subclasses supply the painting side (paths, images, patterns, text, forms). This class only
 * parses operators and keeps the state those hooks read.
 */
public abstract class ContentStreamProcessor {
	/**
	 * The state that operators change. saveState pushes this object and keeps working on a copy,
	 * so changes made after q are lost at Q.
	 */
	protected GraphicsState state;
	/**
	 * States saved by q, most recent on top. An unmatched Q finds it empty and leaves the current
	 * state as it is.
	 */
	protected Stack<GraphicsState> stateStack;
	public PageResources resources;
	/**
	 * Optional-content membership of the current BDC /OC section, or null outside one. It is a
	 * single field, not a stack, so any EMC sets it back to null; the text helpers skip drawing
	 * while it reports invisible.
	 */
	protected OptionalContentMembership markedContent;
	public ViewerContext renderContext;
	protected SoftCache scanner = new SoftCache();
	/**
	 * Set by each processStream call. It changes how the gs operator treats a non-dictionary SMask
	 * entry and how CA and ca are turned into paint alpha.
	 */
	private boolean smaskActive;

	public ContentStreamProcessor(PageResources resources, ViewerContext context) {
		this.resources = resources;
		this.renderContext = context;

		state = new GraphicsState(true);

		stateStack = new Stack<GraphicsState>();
	}

	/**
	 * Receives the matrix built by the cm operator. Combining it with the current transform is
	 * left to the subclass.
	 */
	protected abstract void concatMatrix(Matrix cm);

	/**
	 * Hook for the glyph procedures of a Type 3 font. It gets the horizontal advance and the glyph
	 * box from d1, or a null box from d0. The default does nothing.
	 */
	protected void setType3GlyphBounds(float offset, RectF box) {
		// type 3 surface, override
	}

	/**
	 * Handles d0, d1, BX, EX and sh. BX and EX take no operands and are dropped, and any other
	 * keyword that reaches here throws.
	 */
	private void handleType3Operator(PdfKeyword keyword, Stack stack) throws PdfException {
		if (keyword.isString("d0")) {
			// the vertical advance is not used
			stack.pop();
			setType3GlyphBounds(PdfValueUtils.toFloat(stack.pop()), (RectF) null);
		} else if (keyword.isString("d1")) {
			// d1 operands are "wx wy llx lly urx ury", so they pop in reverse; wy is thrown away
			// and wx is popped last.
			float ury = PdfValueUtils.toFloat(stack.pop());
			float urx = PdfValueUtils.toFloat(stack.pop());
			float lly = PdfValueUtils.toFloat(stack.pop());
			float llx = PdfValueUtils.toFloat(stack.pop());
			stack.pop();

			setType3GlyphBounds(PdfValueUtils.toFloat(stack.pop()), new RectF(llx, lly, urx, ury));
		} else if (!keyword.isString("BX") && !keyword.isString("EX")) {
			// Only sh is left at this point. Its single name operand selects an entry of the
			// resources' Shading dictionary.
			if (!keyword.isString("sh"))
				throw new PdfException("Unrecognized type 3 command: " + keyword.toString());

			PdfName name = (PdfName) stack.pop();
			PdfDictionary shadingDict = resources.findShading(name.getName());

			if (shadingDict == null)
				throw new PdfException("Missing Shading dictionary.");

			// The shading is built against the current transform, state.ctm. A null result draws
			// nothing and does not raise an error.
			PatternPainter shading = ShadingFactory.createShading(shadingDict, renderContext, resources, state.ctm);
			if (shading != null)
				drawPattern(shading);
		}
	}

	/**
	 * Runs the Do operator. The name operand is looked up in the XObject resources, and a missing
	 * entry throws. Images go through the image cache to drawImage, and forms are built by the
	 * form factory and passed to handleInlineObject.
	 */
	private void handleXObject(PdfKeyword keyword, Stack<PdfObject> operands) throws PdfException {
		PdfName name = (PdfName) operands.pop();
		PdfDictionary xo = resources.findXObject(name.getName());
		
		if (xo == null)
			throw new PdfException("Missing Resource: " + name.getName());

		if (xo.get("Subtype").isName("Image")) {
			BaseImage bimg = renderContext.getImageCache().getImage((PdfStream) xo, resources, renderContext);
			drawImage(bimg);
		} else if (xo.get("Subtype").isName("Form")) {
			FormXObject fx = renderContext.getFormFactory().createForm((PdfStream) xo, renderContext, resources, null);
			handleInlineObject(fx);
		} else if (!xo.get("Subtype").isName("PS")) {
			if (LicenseChecker.isDebug())
				throw new PdfException("Unsupported XObject type: " + xo.get("Subtype"));
		}
	}

	/**
	 * The pushed object becomes the saved copy, and later changes go to the fresh copy made by
	 * state.copy().
	 */
	protected void saveState() {
		stateStack.push(state);
		state = state.copy();
	}

	/**
	 * A Q with nothing saved is ignored instead of failing, so stray Q operators in a stream do no
	 * harm.
	 */
	protected void restoreState() {
		if (stateStack.size() > 0)
			state = stateStack.pop();
	}

	/**
	 * Collapses the operands above the nearest "<<" marker into a dictionary. Pairs pop in
	 * reverse, value first and key second. The marker is removed, and if the stack runs out first,
	 * everything on it is used.
	 */
	private PdfDictionary parseDictionary(Stack stack) throws PdfException {
		PdfDictionary dict = new PdfDictionary();

		while (stack.size() > 0) {
			PdfObject value = (PdfObject) stack.pop();

			// Reaching the marker where a value is expected ends the dictionary. This is how an
			// empty "<< >>" or the end of an even-length list is detected.
			if (value.isString("<<"))
				break;

			PdfObject key = (PdfObject) stack.pop();

			if (key instanceof PdfName) {
				// Entries pop last-first, so an already present key comes from later in the
				// source. For "<< /A 1 /A 2 >>" the value 2 is stored first and 1 is then skipped,
				// so the last occurrence wins.
				if (dict.getExact(((PdfName) key).getName()) == null)
					dict.put(((PdfName) key).getName(), value);
			} else if (key.isString("<<")) {
				break;
			} else {
				throw new PdfException("Invalid dictionary entry.");
			}
		}

		return dict;
	}

	/**
	 * Collapses everything above the nearest "[" marker into an array and removes the marker. With
	 * no marker the whole stack is taken.
	 */
	private PdfArray parseArray(Stack stack) {
		PdfArray ar = new PdfArray();

		while (stack.size() > 0) {
			PdfObject obj = (PdfObject) stack.pop();
			if (obj.isString("["))
				break;
			// Inserting at the front puts the elements back in source order: for "[1 2 3]", 3 pops
			// first, then 2 is put before it, then 1.
			ar.insertAt(obj, 0);
		}
		return ar;
	}

	/**
	 * Sends the keyword to the handler of the first operator set that contains it; sets are
	 * checked in the order written. A stray "%%EOF" is ignored, and any other unknown keyword
	 * throws and ends the stream.
	 */
	private void dispatchOperator(PdfKeyword keyword, Stack stack) throws PdfException {
		String operatorText = keyword.getText();

		if (STATE_OPERATORS.contains(operatorText))
			handleGraphicsOperator(keyword, stack);
		else if (PATH_CONSTRUCT_OPERATORS.contains(operatorText))
			handleOperator(keyword, stack);
		else if (PATH_PAINT_OPERATORS.contains(operatorText))
			handleShapeOperator(keyword, stack);
		else if (COLOR_OPERATORS.contains(operatorText))
			handleColorOperator(keyword, stack);
		else if (TEXT_OPERATORS.contains(operatorText))
			handleTextOperator(keyword, stack);
		else if (XOBJECT_OPERATORS.contains(operatorText))
			handleXObject(keyword, stack);
		else if (TYPE3_OPERATORS.contains(operatorText))
			handleType3Operator(keyword, stack);
		else if (MARKED_CONTENT_OPERATORS.contains(operatorText))
			handleMarkedContent(keyword, stack);
		else if (!keyword.isString("%%EOF"))
			throw new PdfException("Unrecognized command: " + keyword.getText());
	}

	/**
	 * Reads RunLength-encoded inline data by running the decoder and keeping the encoded bytes it
	 * recorded. The EI after the data is left in the input for processStream to read and ignore.
	 */
	private byte[] readRunLengthInlineData(PositionTrackingStream in) throws PdfException {
		try {
			boolean eolFound = skipLineEnding(in);

			int nextCh = in.peek();
			// Exactly one whitespace byte between ID and the data is skipped, and only when no
			// end-of-line was consumed just before.
			if (!eolFound && PdfScanner.charClass[nextCh] == 1)
				in.read();

			RunLengthInputStream filter = new RunLengthInputStream(in, true);

			// decoding the stream consumes exactly the encoded bytes
			while (filter.read() != -1)
				;
			// The result is still encoded; the filter is applied later, when the stream is read as
			// an image.
			return filter.getRecorded();
		} catch (IOException e) {
			throw new PdfException("Error reading inline RL image", e);
		}
	}

	/**
	 * Reads Flate-compressed inline data. An "EI" counts as the end only when whitespace follows
	 * it and the bytes before it inflate to the end of a deflate stream, so an "EI" inside the
	 * compressed bytes does not cut the data short.
	 */
	private byte[] readFlateInlineData(PositionTrackingStream in) throws PdfException {
		try {
			boolean eolFound = skipLineEnding(in);

			int nextCh = in.peek();

			if (PdfScanner.charClass[nextCh] == 1 && !eolFound)
				in.read();

			// Every byte read is appended to data, including the final "EI", which is removed from
			// the result at the end.
			ChunkedByteBuffer data = new ChunkedByteBuffer(512);
			// One Inflater serves every trial, so each trial carries on the same deflate stream
			// rather than starting again.
			Inflater inflate = new Inflater();
			int matchPos = 0;

			int startPos = 0;
			int ch = in.read();
			while (ch != -1) {
				data.append((byte) ch);

				// matchPos counts how many characters of "EI" have just been seen. A mismatching
				// 'E' restarts the match at 1 rather than 0.
				if (ch == "EI".charAt(matchPos)) {
					matchPos++;
					if (matchPos == "EI".length()) {
						nextCh = in.peek();

						// A candidate EI must be followed by whitespace other than NUL. At end of
						// input, or with any other byte next, scanning goes on.
						if (nextCh != -1 && PdfScanner.charClass[nextCh] == 1 && nextCh != 0) {
							// an EI only ends the image once the data before it inflates completely
							byte[] input = data.copyRange(startPos, data.getSize() - "EI".length()
									- 1/* minimal leeway */);
							if (testInflate(input, inflate)) {
								break;
							} else {
								// A failed trial moves startPos on by the bytes just tested. The
								// next trial then feeds the Inflater only the bytes that follow.
								startPos += input.length;
							}
							matchPos = 0;
						} else if (ch == "EI".charAt(0)) {
							matchPos = 1;
						} else {
							matchPos = 0;
						}
					}
				} else if (ch == "EI".charAt(0)) {
					matchPos = 1;
				} else {
					matchPos = 0;
				}

				ch = in.read();
			}
			// Both the confirmed-EI exit and the end of input arrive here; either way the last two
			// bytes collected are dropped as the "EI".
			inflate.end();
			// The byte kept out of the trial by the minimal leeway is still part of the result,
			// because only the two "EI" bytes are removed here.
			int endPos = data.getSize() - "EI".length();
			if (endPos <= 0) {
				return new byte[0]; // empty
			} else {
				return data.prefix(endPos);
			}
		} catch (IOException e) {
			throw new PdfException("Error reading file.");
		}

	}

	/**
	 * Feeds input to the shared Inflater and drains it into a scratch buffer until a call yields
	 * no output. It returns true when the deflate stream has reached its end or needs a preset
	 * dictionary, and false when it is still waiting for input.
	 */
	private boolean testInflate(byte[] input, Inflater inf) throws PdfException {
		inf.setInput(input);
		byte[] buf = new byte[4096];

		try {
			while (true) {
				int count = inf.inflate(buf, 0, buf.length);

				if (count < 0) {
					return false;
				} else if (count == 0) {
					break;
				}
			}

			return (inf.finished() || inf.needsDictionary());
		} catch (DataFormatException e) {
			// Corrupt compressed data is not treated as a false EI: it ends the whole inline image
			// with a PdfException.
			throw new PdfException("Data format exception during test inflate", e);
		}
	}

	/**
	 * Consumes input up to and including the next 'E' directly followed by 'I', with no check of
	 * the bytes around them. It is used after fixed-length image data has been read.
	 */
	private void skipInlineImage(PositionTrackingStream in) throws IOException {
		int ch;
		int matchPos = 0;

		ch = in.read();
		while (ch != -1) {
			if (ch == "EI".charAt(matchPos)) {
				matchPos++;
				if (matchPos == "EI".length()) {
					break;
				}
			} else if (ch == "EI".charAt(0)) {
				matchPos = 1;
			} else {
				matchPos = 0;
			}

			ch = in.read();
		}
	}

	/**
	 * Returns true when a CR, an LF or a CR-LF pair was consumed. For a lone CR followed by other
	 * data only the CR is taken.
	 */
	private boolean skipLineEnding(PositionTrackingStream in) throws IOException {
		boolean eolFound = false;
		// consume one end-of-line marker: CR, LF or CR-LF
		int nextCh = in.peek();
		if (nextCh == 13) { // CR
			in.read();
			nextCh = in.peek();
			eolFound = true;
		}
		if (nextCh == 10) { // LF
			in.read();
			eolFound = true;
		}

		return eolFound;
	}

	/**
	 * Collects bytes up to and including the end marker and returns them. altDelimiter is the
	 * filter's own end mark, "~" or ">", and delimiter is "EI". With no altDelimiter it looks only
	 * for delimiter followed by whitespace other than NUL, or by the end of input.
	 */
	private ChunkedByteBuffer readUntilDelimiter(PositionTrackingStream in, String delimiter,
			String altDelimiter, boolean includeSpace, boolean addClose) throws IOException {
		// searches for the alternate delimiter first, then for the delimiter
		// followed by whitespace or the end of the stream

		boolean proceedWithAlt = false;

		// With no alternate marker the search starts straight in the EI phase, so the
		// alternate-marker step is skipped.
		if (altDelimiter == null) {
			proceedWithAlt = true;
			altDelimiter = delimiter;
		}

		ChunkedByteBuffer data = new ChunkedByteBuffer(512);

		int nextCh = 0;
		int matchPos = 0;
		String searchToken = altDelimiter;

		int ch = in.read();
		while (ch != -1) {
			// includeSpace is set only for ASCII85 and ASCIIHex data. For those, whitespace never
			// reaches the buffer, so a run such as "~> EI" is stored as "~>EI".
			if (includeSpace && PdfScanner.charClass[ch] == 1) {
				// skip whitespace inside ascii85 and hex encoded data
				ch = in.read();
				continue;
			}

			data.append((byte) ch);

			if (ch == searchToken.charAt(matchPos)) {
				matchPos++;
				if (matchPos == searchToken.length()) {
					// For ASCII85 the end mark "~>" is completed: a ">" right after "~" is
					// consumed, and one ">" is appended either way, so the buffer always holds
					// "~>". This happens only for the first match.
					if (addClose) {
						nextCh = in.peek();
						if (nextCh == 62) { // >
							in.read();
						}

						data.append((byte) 62);
						addClose = false;
					}

					if (proceedWithAlt) {
						nextCh = in.peek();
						// The match is accepted only when the next byte is whitespace other than
						// NUL, or when input has ended; otherwise "EI" was part of the data and
						// the search goes on.
						if (nextCh == -1 || PdfScanner.charClass[nextCh] == 1 && nextCh != 0) {
							// found
							break;
						}

						if (ch == searchToken.charAt(0)) {
							matchPos = 1;
						} else {
							matchPos = 0;
						}
					} else {
						// The filter's end mark has been seen; from here on the search looks for
						// "EI" itself.
						proceedWithAlt = true;
						searchToken = delimiter;

						matchPos = 0;
					}
				}
			} else if (ch == searchToken.charAt(0)) {
				matchPos = 1;
			} else {
				matchPos = 0;
			}

			ch = in.read();
		}

		return data;
	}

	/**
	 * Handles the fill operators (lower case) and the matching stroke operators (upper case). Each
	 * sets a color space and a color on the paint, and for a plain color it clears any pattern
	 * painter, so later fills or strokes use the solid color again.
	 */
	private void handleColorOperator(PdfKeyword keyword, Stack stack) throws PdfException {
		if (keyword.isString("rg") || keyword.isString("RG")) {
			// Operands pop in reverse, blue first. Each is clamped to 0..1 and scaled to 0..255,
			// then truncated when cast: "1 0.5 0 rg" gives 255, 127, 0, and 1.2 clamps to 255.
			float blue = Math.max(0, Math.min(1, PdfValueUtils.toFloat(stack.pop()))) * 255;
			float green = Math.max(0, Math.min(1, PdfValueUtils.toFloat(stack.pop()))) * 255;
			float red = Math.max(0, Math.min(1, PdfValueUtils.toFloat(stack.pop()))) * 255;

			if (keyword.isString("rg")) {
				// The paint's current alpha is put into the new color, so a transparency set
				// earlier by gs survives a color change.
				int strokeColor = Color.argb(state.getFillPaint().getAlpha(), (int) red, (int) green, (int) blue);
				state.fillColorSpace = DeviceRgbColorSpace.getInstance();

				state.getFillPaint().setColor(strokeColor);

				state.setFillPainter((PathDrawer) null);
			} else {
				int fillColor = Color.argb(state.getStrokePaint().getAlpha(), (int) red, (int) green, (int) blue);
				state.strokeColorSpace = DeviceRgbColorSpace.getInstance();

				state.getStrokePaint().setColor(fillColor);

				state.setStrokePainter((PathDrawer) null);
			}
		} else if (keyword.isString("k") || keyword.isString("K")) {
			// The CMYK values are passed as they are, with no clamping here, and converted to an
			// ARGB int by the device CMYK color space.
			float fillK = PdfValueUtils.toFloat(stack.pop());
			float fillY = PdfValueUtils.toFloat(stack.pop());
			float fillM = PdfValueUtils.toFloat(stack.pop());
			float fillC = PdfValueUtils.toFloat(stack.pop());

			int argb = DeviceCmykColorSpace.getInstance().toRgb(
					new float[] { fillC, fillM, fillY, fillK });

			if (keyword.isString("k")) {
				state.fillColorSpace = DeviceCmykColorSpace.getInstance();

				int alpha = state.getFillPaint().getAlpha();
				// setColor replaces the alpha as well, so the alpha saved just before is put back
				// right after.
				state.getFillPaint().setColor(argb);
				state.getFillPaint().setAlpha(alpha);

				state.setFillPainter((PathDrawer) null);
			} else {
				state.strokeColorSpace = DeviceCmykColorSpace.getInstance();

				int alpha = state.getStrokePaint().getAlpha();
				state.getStrokePaint().setColor(argb);
				state.getStrokePaint().setAlpha(alpha);

				state.setStrokePainter((PathDrawer) null);
			}
		} else if (keyword.isString("g") || keyword.isString("G")) {
			// A single gray level is clamped and scaled like an rg component: "0.25 g" gives 63
			// for red, green and blue.
			int gray = (int) (Math.max(0, Math.min(1, PdfValueUtils.toFloat(stack.pop()))) * 255);

			if (keyword.isString("g")) {
				int fillColor = Color.argb(state.getFillPaint().getAlpha(), gray, gray, gray);
				state.fillColorSpace = DeviceGrayColorSpace.getInstance();
				state.getFillPaint().setColor(fillColor);
				state.setFillPainter((PathDrawer) null);
			} else {
				int fillColor = Color.argb(state.getStrokePaint().getAlpha(), gray, gray, gray);
				state.strokeColorSpace = DeviceGrayColorSpace.getInstance();
				state.getStrokePaint().setColor(fillColor);
				state.setStrokePainter((PathDrawer) null);
			}
		} else if (keyword.isString("sc") || keyword.isString("SC") || keyword.isString("scn")|| keyword.isString("SCN")) {
			ColorSpace cs;
			
			if( keyword.isString("sc") || keyword.isString("scn") )
				cs = state.fillColorSpace;
			else
				cs = state.strokeColorSpace;
			
			// For scn and SCN a name operand on top is a pattern name. It lies above any tint
			// components, so it is popped first.
			PdfName pattern = null;
			if( (keyword.isString("scn") || keyword.isString("SCN")) &&
					stack.peek() instanceof PdfName )
				pattern = (PdfName)stack.pop();
					
			// Every remaining operand is taken as a color component, read from the bottom so
			// source order is kept, and the stack is then cleared. These operators therefore
			// expect nothing else to be left on the stack.
			float [] vals = new float[stack.size()];
			
			for(int i = 0; i < stack.size(); i++ ) {
				vals[i] = PdfValueUtils.toFloat(stack.elementAt(i));
			}
			
			stack.clear();
			
			if( pattern != null ) {
				PdfDictionary pdic = resources.findPattern(pattern.getName());
	
				if( pdic != null ) {
					PatternPainter pp = renderContext.getAnnotationStore().getPainter(pdic, renderContext, resources);
	
					// Components given with a pattern are passed on as the tint color, but only
					// for a ShadingPaint painter in a SafeColorSpace.
					if( vals.length > 0 && pp instanceof ShadingPaint && cs instanceof SafeColorSpace )
						((ShadingPaint)pp).setColor(cs.toRgb(vals));
					
					if( pp != null ) {
						// The pattern painter is wrapped in a ClipPathDrawer and set as the fill
						// or stroke painter. An unknown pattern name or a null painter leaves both
						// the painter and the color unchanged.
						if( keyword.isString("sc") || keyword.isString("scn"))
							state.setFillPainter(new ClipPathDrawer(pp));
						else
							state.setStrokePainter(new ClipPathDrawer(pp));
					}
				}
			} else {
				if( keyword.isString("sc") || keyword.isString("scn") ) {
					int alpha = state.getFillPaint().getAlpha();
					// The color space set by cs or CS turns the components into ARGB; the paint's
					// alpha is kept as in the other branches.
					state.getFillPaint().setColor(cs.toRgb(vals));
					state.getFillPaint().setAlpha(alpha);
					state.setFillPainter((PathDrawer)null);
				} else {
					int alpha = state.getStrokePaint().getAlpha();
					state.getStrokePaint().setColor(cs.toRgb(vals));
					state.getStrokePaint().setAlpha(alpha);
					state.setStrokePainter((PathDrawer)null);
				}
			}
		} else if (keyword.isString("CS") || keyword.isString("cs")) {
			PdfObject colorName = (PdfObject) stack.pop();
			
			// The operand, a name or an array, is resolved through the render context's font cache
			// with the page resources. Only the color space is set here; the paint color stays
			// until the next color operator.
			ColorSpace cspace = renderContext.getFontCache().resolveColorSpace(colorName, resources, renderContext);
			
			if( keyword.isString("CS") )
				state.strokeColorSpace = cspace;
			else
				state.fillColorSpace = cspace;
		} else {
			throw new PdfException("Unsupported color operation: " + keyword);
		}
	}

	/**
	 * Handles text object, text state and text showing operators. Positions live in state as
	 * lineX/lineY, where the current line starts, and textX/textY, where the next glyph goes, both
	 * inside the space of state.textMatrix.
	 */
	private void handleTextOperator(PdfKeyword operator, Stack stack) throws PdfException {
		if (operator.isString("BT")) {
			// BT starts a text object with a fresh identity text matrix, and both positions go
			// back to the origin.
			state.textMatrix = new Matrix();

			resetTextMatrix();
		} else if (operator.isString("ET")) {
			endTextObject();
		} else if (operator.isString("Td")) {
			// Operands are "tx ty Td", so ty pops first.
			double ty = PdfValueUtils.toDouble(stack.pop());
			double tx = PdfValueUtils.toDouble(stack.pop());

			moveTextPosition(tx, ty);
		} else if (operator.isString("TD")) {
			double ty = PdfValueUtils.toDouble(stack.pop());
			double tx = PdfValueUtils.toDouble(stack.pop());

			state.leading = -ty;

			moveTextPosition(tx, ty);
		} else if (operator.isString("Tc")) { // character spacing
			state.charSpacing = PdfValueUtils.toDouble(stack.pop());
		} else if (operator.isString("Tw")) { // word spacing
			state.wordSpacing = PdfValueUtils.toDouble(stack.pop());
		} else if (operator.isString("Tz")) { // horizontal scaling
			// Tz is a percentage; 100 gives a factor of 1.0, which the text helpers apply as a
			// horizontal scale.
			state.horizontalScaling = PdfValueUtils.toDouble(stack.pop()) / 100d;
		} else if (operator.isString("TL")) { // text leading
			state.leading = PdfValueUtils.toDouble(stack.pop());
		} else if (operator.isString("Tf")) { // font
			setFont(operator, stack);
		} else if (operator.isString("Tr")) { // rendering mode
			state.renderMode = PdfValueUtils.toInt(stack.pop());
		} else if (operator.isString("Ts")) { // text rise
			state.textRise = PdfValueUtils.toDouble(stack.pop());
		} else if (operator.isString("Tj")) { // glyphs
			if (!stack.isEmpty()) {
				// A Tj with no operand left is skipped instead of failing.
				showGlyphs(((PdfString) stack.pop()).getChars());
			}
		} else if (operator.isString("'")) {
			PdfString str = (PdfString) stack.pop();

			moveToNextLine();
			showGlyphs(str.getChars());
		} else if (operator.isString("\"")) {
			// The operands are "aw ac string \"", so the string pops first, then character
			// spacing, then word spacing.
			PdfString str = (PdfString) stack.pop();
			double ac = PdfValueUtils.toDouble(stack.pop());
			double aw = PdfValueUtils.toDouble(stack.pop());

			state.wordSpacing = aw;
			state.charSpacing = ac;
			moveToNextLine();
			showGlyphs(str.getChars());
		} else if (operator.isString("TJ")) {
			showTextArray((PdfArray) stack.pop());
		} else if (operator.isString("Tm")) {
			float f = PdfValueUtils.toFloat(stack.pop());
			float e = PdfValueUtils.toFloat(stack.pop());
			float d = PdfValueUtils.toFloat(stack.pop());
			float c = PdfValueUtils.toFloat(stack.pop());
			float b = PdfValueUtils.toFloat(stack.pop());

			// The sixth operand, a, pops last and is passed in directly.
			// GraphicsUtils.matrixValues turns a..f into the values the Android Matrix takes.
			float matrixVals[] = GraphicsUtils.matrixValues(PdfValueUtils.toFloat(stack.pop()), b, c, d, e, f);

			// Tm changes the existing text matrix in place and then zeroes both positions, so Td
			// offsets that follow are measured from the new origin.
			state.textMatrix.setValues(matrixVals);
			resetTextMatrix();
		} else if (operator.isString("T*")) {
			// Same step as moveToNextLine: the line start drops by the leading and the glyph
			// position moves to the new line start.
			state.lineY -= state.leading;
			state.textX = state.lineX;
			state.textY = state.lineY;
		} else {
			throw new PdfException("Unrecognized text command: " + operator);
		}
	}

	/**
	 * Moves the line start by the offset and puts the glyph position on it, so any advance within
	 * the previous line is dropped.
	 */
	private void moveTextPosition(double tx, double ty) {
		state.lineX += tx;
		state.lineY += ty;
		state.textX = state.lineX;
		state.textY = state.lineY;
	}

	/**
	 * Public so that code outside this class can begin a new text line as the T* operator does.
	 */
	public void moveToNextLine() {
		state.lineY -= state.leading;
		state.textX = state.lineX;
		state.textY = state.lineY;
	}

	/**
	 * Position part of BT and Tm; the matrix itself is set by the caller.
	 */
	private void resetTextMatrix() {
		state.lineX = 0;
		state.lineY = 0;

		state.textX = 0;
		state.textY = 0;
	}

	/**
	 * Tf operands are "name size", so the size pops first. The font comes from the render cache,
	 * keyed by its dictionary and size, and the current fill color is passed along.
	 */
	private void setFont(PdfKeyword operator, Stack stack) throws PdfException {
		float size = PdfValueUtils.toFloat(stack.pop());
		PdfName name = (PdfName) stack.pop();

		PdfDictionary fontDictionary = resources.findFontDict(name.getName());

		// A name missing from the Font resources does not stop the page: a fallback font of that
		// size is used, given a message that carries the name.
		if (fontDictionary == null) {
			Font font = FontResolver.fallbackFont(size, "Missing Font: " + name);
			state.font = font;
		} else {
			Font f = renderContext.getRenderCache().getFont(fontDictionary, size, renderContext, resources, state.getFillPaint().getColor());
			state.font = f;
		}
	}

	/**
	 * Operator names for each handler, filled once in the static block and used only for routing
	 * in dispatchOperator. A name must be in exactly one set; one missing from all of them makes
	 * the stream throw.
	 */
	public static final HashSet COLOR_OPERATORS = new HashSet();

	private final static HashSet PATH_PAINT_OPERATORS = new HashSet();

	private final static HashSet PATH_CONSTRUCT_OPERATORS = new HashSet();

	private final static HashSet STATE_OPERATORS = new HashSet();

	private final static HashSet TYPE3_OPERATORS = new HashSet();

	private final static HashSet TEXT_OPERATORS = new HashSet();

	private final static HashSet XOBJECT_OPERATORS = new HashSet();

	private final static HashSet MARKED_CONTENT_OPERATORS = new HashSet();

	static {

		// operators
		COLOR_OPERATORS.add("cs");
		COLOR_OPERATORS.add("CS");

		COLOR_OPERATORS.add("sc");
		COLOR_OPERATORS.add("scn");
		COLOR_OPERATORS.add("SC");
		COLOR_OPERATORS.add("SCN");

		COLOR_OPERATORS.add("g");
		COLOR_OPERATORS.add("G");

		COLOR_OPERATORS.add("rg");
		COLOR_OPERATORS.add("RG");

		COLOR_OPERATORS.add("k");
		COLOR_OPERATORS.add("K");

		PATH_PAINT_OPERATORS.add("S");
		PATH_PAINT_OPERATORS.add("s");
		PATH_PAINT_OPERATORS.add("F");
		PATH_PAINT_OPERATORS.add("f");
		PATH_PAINT_OPERATORS.add("f*");
		PATH_PAINT_OPERATORS.add("B*");
		PATH_PAINT_OPERATORS.add("b*");
		PATH_PAINT_OPERATORS.add("B");
		PATH_PAINT_OPERATORS.add("b");
		PATH_PAINT_OPERATORS.add("n");

		PATH_CONSTRUCT_OPERATORS.add("m");
		PATH_CONSTRUCT_OPERATORS.add("l");
		PATH_CONSTRUCT_OPERATORS.add("c");
		PATH_CONSTRUCT_OPERATORS.add("v");
		PATH_CONSTRUCT_OPERATORS.add("y");
		PATH_CONSTRUCT_OPERATORS.add("re");
		PATH_CONSTRUCT_OPERATORS.add("h");
		PATH_CONSTRUCT_OPERATORS.add("W");
		PATH_CONSTRUCT_OPERATORS.add("W*");

		STATE_OPERATORS.add("Q");
		STATE_OPERATORS.add("q");
		STATE_OPERATORS.add("cm");
		STATE_OPERATORS.add("w");
		STATE_OPERATORS.add("J");
		STATE_OPERATORS.add("j");
		STATE_OPERATORS.add("M");
		STATE_OPERATORS.add("d");
		STATE_OPERATORS.add("ri");
		STATE_OPERATORS.add("i");
		STATE_OPERATORS.add("gs");

		TYPE3_OPERATORS.add("d0");
		TYPE3_OPERATORS.add("d1");
		TYPE3_OPERATORS.add("BX");
		TYPE3_OPERATORS.add("EX");
		TYPE3_OPERATORS.add("sh");

		TEXT_OPERATORS.add("BT");
		TEXT_OPERATORS.add("ET");
		TEXT_OPERATORS.add("Td");
		TEXT_OPERATORS.add("TD");
		TEXT_OPERATORS.add("Tm");
		TEXT_OPERATORS.add("T*");
		TEXT_OPERATORS.add("Tc");
		TEXT_OPERATORS.add("Tw");
		TEXT_OPERATORS.add("Tz");
		TEXT_OPERATORS.add("TL");
		TEXT_OPERATORS.add("Tf");
		TEXT_OPERATORS.add("Tr");
		TEXT_OPERATORS.add("Ts");
		TEXT_OPERATORS.add("Tj");
		TEXT_OPERATORS.add("'");
		TEXT_OPERATORS.add("\"");
		TEXT_OPERATORS.add("TJ");

		XOBJECT_OPERATORS.add("Do");

		MARKED_CONTENT_OPERATORS.add("BMC");
		MARKED_CONTENT_OPERATORS.add("BDC");
		MARKED_CONTENT_OPERATORS.add("EMC");
		MARKED_CONTENT_OPERATORS.add("DP");
		MARKED_CONTENT_OPERATORS.add("MP");
	}

	/**
	 * Called at ID with the inline image entries still on the stack above the "<<" marker pushed
	 * at BI. It builds the image dictionary and reads the data with the method that suits the
	 * first filter, leaving the input just past the data or past the EI.
	 */
	private PdfStream parseInlineImage(Stack<PdfObject> stack, PositionTrackingStream in)
			throws PdfException {

		PdfDictionary dict = parseDictionary(stack);
		
		// store properly if abbreviated dictionary entry names are used
		copyDictEntry(dict, "CS", "ColorSpace");
		// Each short key is copied to its full name when present; the short entry stays as it is.
		copyDictEntry(dict, "BPC", "BitsPerComponent");
		copyDictEntry(dict, "D", "decode");
		copyDictEntry(dict, "F", "Filter");
		copyDictEntry(dict, "H", "Height");
		copyDictEntry(dict, "IM", "ImageMask");
		copyDictEntry(dict, "W", "Width");

		copyDictEntry(dict, "DP", "DecodeParms");

		// Only the exact key is read, after the copy above, so an abbreviated F has already become
		// Filter.
		PdfObject filter = dict.getExact("Filter");
		byte[] data;

		if (filter == null) {
			data = readUnfilteredInlineData(dict, in);
		} else {
			// For a filter array only the first filter decides how the end of the data is found;
			// the rest go along with the dictionary.
			if (filter instanceof PdfArray && ((PdfArray) filter).size() > 0)
				filter = ((PdfArray)filter).getObject(0);
			
			// Flate and RunLength data can be told apart from "EI" only by decoding them, so each
			// has its own reader.
			if (filter.isName("FlateDecode") || filter.isName("Fl")) {
				data = readFlateInlineData(in);
			} else if (filter.isName("RunLengthDecode") || filter.isName("RL")) {
				data = readRunLengthInlineData(in);
			} else {
				// Any other filter, such as DCT, leaves delim null and is read up to a
				// whitespace-delimited "EI". ASCII85 and ASCIIHex first look for their own end
				// mark.
				String delim = null;

				boolean proceedWithAlt = false;
				boolean addClose = false;

				if (filter.isName("ASCII85Decode") || filter.isName("A85")) {
					delim = "~";
					addClose = true;
					proceedWithAlt = true;
				} else if (filter.isName("ASCIIHexDecode") || filter.isName("AHx")) {
					delim = ">";
					proceedWithAlt = true;
				}

				// proceedWithAlt fills readInlineData's includeSpace parameter, so whitespace is
				// dropped only for the two ASCII filters.
				data = readInlineData(in, "EI", delim, true, proceedWithAlt, addClose);
			}
		}
		
		PdfStream stream = new PdfStream(dict);
		stream.setData(data);
		
		return stream;
	}

	/**
	 * Uses get rather than getExact; an absent short key leaves the dictionary unchanged.
	 */
	private void copyDictEntry(PdfDictionary dict, String from, String to) {
		if (dict.get(from) != null)
			dict.put(to,  dict.get(from));
	}

	/**
	 * Skips the line ending or single whitespace after ID, collects bytes up to the delimiter
	 * through readUntilDelimiter, then removes the final delimiter and one end-of-line just before
	 * it.
	 */
	private byte[] readInlineData(PositionTrackingStream in, String delim, String altDelim,
			boolean skipFirstSpace, boolean includeSpace, boolean addClose)
			throws PdfException {
		try {
			boolean eolFound = skipLineEnding(in);

			int nextCh = in.peek();
			if (skipFirstSpace && PdfScanner.charClass[nextCh] == 1 && !eolFound)
				in.read(); // skip a single whitespace character

			byte[] data;

			ChunkedByteBuffer collectedData = readUntilDelimiter(in, delim, altDelim, includeSpace, addClose);

			// The last delim.length() bytes are the "EI"; a result of zero or less means nothing
			// came before it and an empty array is returned.
			int endPos = collectedData.getSize() - delim.length();
			if (endPos <= 0) {
				// no data before the delimiter
				data = new byte[0];
			} else {
				// drop an end-of-line that precedes the delimiter
				byte ch = collectedData.byteAt(endPos - 1);
				// A CR-LF pair before the delimiter is removed whole; a lone LF or a lone CR takes
				// one byte off.
				if (ch == 10) { // \n
					if (endPos > 1 && collectedData.byteAt(endPos - 2) == 13) {
						data = collectedData.prefix(endPos - 2);
					} else {
						data = collectedData.prefix(endPos - 1);
					}
				} else if (ch == 13) { // \r
					data = collectedData.prefix(endPos - 1);
				} else {
					data = collectedData.prefix(endPos);
				}
			}

			return data;
		} catch (IOException e) {
			throw new PdfException("Error reading file.");
		}
	}

	/**
	 * Reads data with no filter. When Width and Height allow, the exact byte count is computed and
	 * read, and the EI is skipped afterwards; this copes with sample bytes that happen to spell
	 * "EI".
	 */
	private byte[] readUnfilteredInlineData(PdfDictionary dict, PositionTrackingStream in)
			throws PdfException {
		byte data[];

		int width = PdfValueUtils.toInt(dict.get("Width"));
		int height = PdfValueUtils.toInt(dict.get("Height"));

		if (width == 0 && height == 0) {
			// no dimensions, so scan for the EI delimiter
			data = readInlineData(in, "EI", null, true, false, false);
		} else {
			// determine the length of the data (uncompressed)
			int bpc = PdfValueUtils.getIntOrDefault(dict.get("BitsPerComponent"), 8);
			// With no ColorSpace entry the default is RGB, unless ImageMask is true, which means
			// one gray component of one bit.
			ColorSpace colorspace = DeviceRgbColorSpace.getInstance();

			PdfObject colorSpaceOb = dict.get("ColorSpace");
			if (colorSpaceOb != null) {
				colorspace = renderContext.getFontCache().resolveColorSpace(colorSpaceOb, resources, renderContext); 
			} else if (PdfValueUtils.asBoolean(dict.get("ImageMask"), false)) {
				colorspace = DeviceGrayColorSpace.getInstance();
				bpc = 1;
			}

			int comps = colorspace.getComponentCount();
			if (width < 0 || height < 0 || bpc <= 0 || comps <= 0)
				throw new PdfException("Invalid inline image dimensions");

			// Rows are padded to whole bytes: 10 RGB pixels at 8 bits give (3*10*8+7)/8 = 30 bytes
			// a row, so 2 rows give 60. A mask 10 pixels wide gives (10+7)/8 = 2 bytes a row.
			// Sizes past the int range throw.
			long rowBytes = ((long) comps * width * bpc + 7) / 8;
			long dataLength = rowBytes * height;
			if (rowBytes > Integer.MAX_VALUE || dataLength > Integer.MAX_VALUE)
				throw new PdfException("Invalid inline image dimensions");

			try {
				// The same single-separator rule as the other readers: a line ending, or else one
				// whitespace byte.
				boolean skippedEol = skipLineEnding(in);

				int nextCh = in.peek();
				if (!skippedEol && PdfScanner.charClass[nextCh] == 1)
					in.read(); // first whitespace character

				data = new byte[(int) dataLength];

				// Reads into the exact-size array; skipInlineImage then consumes everything up to
				// and through the next E and I.
				in.read(data);

				skipInlineImage(in);
			} catch (IOException e) {
				throw new PdfException("Error reading inline image", e);
			}
		}

		return data;
	}

	/**
	 * Operands pile up on one stack until an operator consumes them. "[" and "<<" are pushed as
	 * markers that "]" and ">>" collapse into an array or dictionary. Parsing stops at the first
	 * PdfEndOfInput object. smask stays in effect for "gs" handling while this stream runs.
	 */
	public void processStream(PositionTrackingStream in, boolean smask) throws PdfException {
		// Stored in a field rather than passed down, because applyExtGState reads it while
		// operators are handled.
		smaskActive = smask;
		
		// A fresh operand stack for each call, so operands left over from another stream never
		// reach this one.
		Stack<PdfObject> operands = new Stack<PdfObject>();

		for (PdfObject ob = ObjectParser.parseObject(in); !(ob instanceof PdfEndOfInput); ob = ObjectParser
				.parseObject(in)) {
			if (ob instanceof PdfKeyword) {
				// Markers stay on the stack until "]" or ">>" collapses them, so nested arrays and
				// dictionaries are built inner first.
				if (ob.isString("[") || ob.isString("<<")) {
					operands.push(ob);
				} else if (ob.isString("]")) {
					PdfArray arr = parseArray(operands);
					operands.push(arr);
				} else if (ob.isString(">>")) {
					PdfDictionary dict = parseDictionary(operands);
					operands.push(dict); // <<
				} else if (ob.isString("BI")) { // inline image
					// BI pushes the same "<<" marker a dictionary uses, so parseInlineImage can
					// gather the inline image entries with parseDictionary.
					operands.push(new PdfKeyword("<<"));
				} else if (ob.isString("ID")) {
					// Reads the image data straight from the input, past the tokens the parser has
					// returned, then decodes and draws it.
					PdfStream strm = parseInlineImage(operands, in);
					BaseImage img = renderContext.getImageCache().readInlineImage(strm, resources, renderContext);
					drawImage(img);
				} else if (ob.isString("EI")) {
					// already consumed while reading the inline image data
				} else {
					// Anything else is an operator; its handler pops the operands it needs from
					// the shared stack.
					dispatchOperator((PdfKeyword) ob, operands);
				}
			} else {
				operands.push(ob);
			}

		}
	}

	protected abstract void endTextObject();

	protected abstract void showTextArray(PdfArray ar);

	protected abstract void handleOperator(PdfKeyword keyword, Stack stack) throws PdfException;

	protected abstract void handleShapeOperator(PdfKeyword keyword, Stack stack) throws PdfException;

	protected abstract void drawPattern(PatternPainter shading);

	protected abstract void showGlyphs(char[] chars);

	protected abstract void drawImage(BaseImage img);

	protected abstract void showTextString(String text);

	/**
	 * Runs a stream with smask false: in gs, a non-dictionary SMask entry clears the soft mask and
	 * alphas scale from 255.
	 */
	public void processStream(PositionTrackingStream in) throws PdfException {
		processStream(in, false);
	}

	/**
	 * Gets each form XObject built by the Do operator, with the current resources given to the
	 * form factory.
	 */
	protected abstract void handleInlineObject(FormXObject fx) throws PdfException;

	/**
	 * Handles state operators: q and Q, the cm matrix, line style, dash pattern and gs. The ri and
	 * i operands are popped and not used.
	 */
	private void handleGraphicsOperator(PdfKeyword operator, Stack stack) throws PdfException {
		if (operator.isString("q")) {
			saveState();
		} else if (operator.isString("Q")) {
			restoreState();
		} else if (operator.isString("cm")) {
			// Operands are "a b c d e f cm", so f pops first and a last; the matrix built from
			// them goes to the subclass through concatMatrix.
			float f = PdfValueUtils.toFloat(stack.pop());
			float e = PdfValueUtils.toFloat(stack.pop());
			float d = PdfValueUtils.toFloat(stack.pop());
			float c = PdfValueUtils.toFloat(stack.pop());
			float b = PdfValueUtils.toFloat(stack.pop());
			float a = PdfValueUtils.toFloat(stack.pop());

			Matrix newCm = new Matrix();

			newCm.setValues(GraphicsUtils.matrixValues(a, b, c, d, e, f));

			concatMatrix(newCm);
		} else if (operator.isString("w")) { // line width
			state.getStrokePaint().setStrokeWidth(PdfValueUtils.toFloat(stack.pop()));
		} else if (operator.isString("J")) { // line cap
			setLineCap(PdfValueUtils.toInt(stack.pop()));
		} else if (operator.isString("j")) { // line join
			setLineJoin(PdfValueUtils.toInt(stack.pop()));
		} else if (operator.isString("M")) { // miter limit
			setMiterLimit(PdfValueUtils.toFloat(stack.pop()));
		} else if (operator.isString("d")) {
			float dashPhase = PdfValueUtils.toFloat(stack.pop());
			// Operands are "array phase d", so the phase pops first.
			PdfArray dashArray = (PdfArray) stack.pop();

			setDashPattern(dashPhase, dashArray);
		} else if (operator.isString("gs")) {
			applyExtGState(operator, stack);
		} else if (operator.isString("ri")) { // rendering intent
			stack.pop();
		} else if (operator.isString("i")) { // flatness tolerance
			stack.pop();
		} else {
			throw new PdfException("Unrecognized command: " + operator.getText());
		}
	}

	/**
	 * Applies a named ExtGState entry from the resources; a missing entry throws. Only line width,
	 * cap, join, miter limit, a Multiply blend mode, the soft mask and the two alphas change the
	 * state, and every other key is ignored.
	 */
	private void applyExtGState(PdfKeyword operator, Stack stack) throws PdfException {
		PdfName dictName = (PdfName) stack.pop();

		PdfDictionary dict = resources.findExtGState(dictName.getName());

		if (dict == null)
			throw new PdfException("Missing Extended Graphic State Dictionary: " + dictName.getName());

		// Keys are applied in the dictionary's enumeration order; each key is handled on its own,
		// so that order does not change the result.
		for (Enumeration en = dict.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();

			if (PdfValueUtils.equalStrings("LW", key)) {
				setLineWidth(PdfValueUtils.toFloat(dict.getExact(key)));
			} else if (PdfValueUtils.equalStrings("LC", key)) {
				setLineCap(PdfValueUtils.toInt(dict.getExact(key)));
			} else if (PdfValueUtils.equalStrings("LJ", key)) {
				setLineJoin(PdfValueUtils.toInt(dict.getExact(key)));
			} else if (PdfValueUtils.equalStrings("ML", key)) {
				setMiterLimit(PdfValueUtils.toFloat(dict.getExact(key)));
			} else if (PdfValueUtils.equalStrings("D", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("RI", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("OP", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("op", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("OPM", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("Font", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("BG", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("BG2", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("UCR", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("UCR2", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("TR", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("TR2", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("HT", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("HT2", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("FL", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("SM", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("SA", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("BM", key)) {
				PdfObject bs = dict.getExact(key);
				
				// Only a Multiply blend mode is acted on, and only for fill paint. Any other mode
				// leaves the current transfer mode as it is.
				if (bs instanceof PdfName && ((PdfName)bs).getName().equals("Multiply")) {
					state.getFillPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
				}
			} else if (PdfValueUtils.equalStrings("SMask", key)) {
				PdfObject smask = dict.getExact(key);
				
				// A dictionary builds a SoftMask for the subclass. Any other value, such as the
				// name None, clears the mask, but only outside soft-mask processing.
				if (smask instanceof PdfDictionary) {
					SoftMask sm = new SoftMask((PdfDictionary)smask, renderContext, resources);
					applySoftMask(sm);
				} else {
					if (!smaskActive)
						applySoftMask(null);
				}
			} else if (PdfValueUtils.equalStrings("CA", key)) {
				float ca = PdfValueUtils.toFloat(dict.getExact(key));
				
				// With smask set, CA scales state.strokeAlpha; otherwise it scales 255, so CA 0.5
				// gives an alpha of 127.
				if (smaskActive)
					state.getStrokePaint().setAlpha((int)(ca * state.strokeAlpha));
				else
					state.getStrokePaint().setAlpha((int)(ca*255));
			} else if (PdfValueUtils.equalStrings("ca", key)) {
				float ca = PdfValueUtils.toFloat(dict.getExact(key));
				
				// Same rule for fill alpha: ca 0.5 gives 127 outside soft-mask processing, or half
				// of state.fillAlpha inside it.
				if (smaskActive)
					state.getFillPaint().setAlpha((int)(ca * state.fillAlpha));
				else
					state.getFillPaint().setAlpha((int)(ca*255));
			} else if (PdfValueUtils.equalStrings("AIS", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("TK", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("Type", key)) {
				// ignore
			} else if (PdfValueUtils.equalStrings("Name", key)) {
				// ignore
			}
		}
	}

	/**
	 * Stores the mask, or null to clear it, in the current state. Subclasses can override it to do
	 * more with the mask.
	 */
	protected void applySoftMask(SoftMask sm) {
		state.setSoftMask(sm);
	}

	private void setLineWidth(float f) {
		state.getStrokePaint().setStrokeWidth(f);
	}

	/**
	 * An empty dash array removes the path effect, so strokes are solid again.
	 */
	private void setDashPattern(float dashPhase, PdfArray dashArray) {
		if (dashArray.size() > 0)
			state.getStrokePaint().setPathEffect(
					new DashPathEffect(GraphicsUtils.toFloatArray(dashArray), dashPhase));
		else
			state.getStrokePaint().setPathEffect(null);
	}

	private void setMiterLimit(float f) {
		state.getStrokePaint().setStrokeMiter(f);
	}

	/**
	 * 0 is miter and 1 is round; any other value, negative ones included, is bevel.
	 */
	private void setLineJoin(int join) {
		if (join == 0)
			state.getStrokePaint().setStrokeJoin(Paint.Join.MITER);
		else if (join == 1)
			state.getStrokePaint().setStrokeJoin(Paint.Join.ROUND);
		else
			state.getStrokePaint().setStrokeJoin(Paint.Join.BEVEL);
	}

	/**
	 * 0 is butt and 1 is round; any other value gives a square cap.
	 */
	private void setLineCap(int cap) {
		if (cap == 0)
			state.getStrokePaint().setStrokeCap(Paint.Cap.BUTT);
		else if (cap == 1)
			state.getStrokePaint().setStrokeCap(Paint.Cap.ROUND);
		else
			state.getStrokePaint().setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * Handles marked content. Only BDC with the /OC tag affects drawing, by setting markedContent;
	 * DP and MP just pop their operands.
	 */
	private void handleMarkedContent(PdfKeyword operator, Stack stack) throws PdfException {
		if (operator.isString("BMC")) {
			// BMC's tag name goes to showTextString as its toString text.
			PdfName name = (PdfName) stack.pop();

			if (name != null) {
				showTextString(name.toString());
			}
		} else if (operator.isString("BDC")) {
			// Operands are "tag properties BDC", so the property operand pops first.
			PdfObject params = (PdfObject) stack.pop();
			PdfObject name = (PdfObject) stack.pop();

			// The property list is either an inline dictionary or a name looked up in the
			// Properties resources; when neither gives a dictionary, markedContent is left as it
			// was.
			if (name.isName("OC")) {
				PdfDictionary propList = null;

				if (params instanceof PdfDictionary) {
					propList = (PdfDictionary) params;
				} else if (params instanceof PdfName) {
					PdfName n = (PdfName) params;
					propList = resources.findProperties(n.getName());
				}

				if (propList != null) {
					markedContent = new OptionalContentMembership(propList, renderContext.getOptionalContent());
				}
			}
		} else if (operator.isString("EMC")) {
			// Visibility control ends at any EMC; the subclass is then told through
			// endMarkedSection.
			markedContent = null;
			endMarkedSection();
		} else if (operator.isString("DP")) {
			stack.pop();
			stack.pop();
		} else if (operator.isString("MP")) {
			stack.pop();
		} else {
			throw new PdfException("Unrecognized marked content command: " + operator.getText());
		}
	}

	protected abstract void endMarkedSection();

	/**
	 * Paints a TJ array on the canvas, inside a save and restore pair, unless optional content
	 * hides it. Strings are drawn with the current font, and numbers shift the position; each step
	 * advances state.textX, so later text continues from where this array ends.
	 */
	protected void drawTextArray(PdfArray text, Canvas c) {
		if (markedContent == null || markedContent.isVisible()) {
			c.save();
			c.concat(state.textMatrix);
			c.translate((float) state.textX, (float) state.textY);
			c.translate(0, (float) state.textRise); // adjust by text rise
			c.scale((float) state.horizontalScaling, 1f);

			Matrix trans = null;
			// When the state asks for a glyph transform, a matrix built the same way as the canvas
			// transform is passed to the font along with the canvas.
			if (state.needsGlyphTransform())
				trans = new Matrix(state.textMatrix);
			
			if (trans != null) {
				trans.preTranslate((float) state.textX, (float) state.textY);
				trans.preTranslate(0, (float) state.textRise); // adjust by text rise
				trans.preScale((float) state.horizontalScaling, 1f);
			}
			
			for (int i = 0; i < text.size(); i++) {
				PdfObject ob = text.getObject(i);

				if (ob instanceof PdfString) {
					char[] glyphs = ((PdfString) ob).getChars();

					float width;
					
					// drawText returns the advance of the glyphs drawn; the font gets its own copy
					// of the matrix, so it cannot alter the one this loop goes on moving.
					if (trans == null)
						width = state.font.drawText(glyphs, c, state, null);
					else 
						width = state.font.drawText(glyphs, c, state, new Matrix(trans));
					
					// textX grows by the advance in both writing modes; in vertical mode only the
					// canvas moves down instead of right.
					state.textX += width;

					// writing mode 1 is vertical
					if (state.font.getWritingMode() == 1) {
						c.translate(0, -width);
						

						if (trans != null)
							trans.preTranslate(0, -width);
						
					} else {
						c.translate(width, 0);
						
						if (trans != null)
							trans.preTranslate(width, 0);
					}
				} else {
					// numbers in a TJ array are in thousandths of text space
					float adjust = -(float) (PdfValueUtils.toDouble(ob) / 1000d * state.font.getReverseMap());
					// A positive number moves glyphs back: 250 with a getReverseMap() factor of 12
					// gives an adjust of -3.
					state.textX += adjust;

					if (state.font.getWritingMode() == 1)
						c.translate(0, adjust);
					else
						c.translate(adjust, 0);
				}
			}

			// restore undoes the canvas transforms, but state.textX keeps the advance, so the next
			// showing operator starts after this text.
			c.restore();
		}
	}

	/**
	 * Paints one string the way drawTextArray paints a string element, with the same visibility
	 * check and transforms, and adds its width to state.textX.
	 */
	protected void drawGlyphs(char[] glyphs, Canvas c) {
		if (markedContent == null || markedContent.isVisible()) {
			c.save();
			c.concat(state.textMatrix);
			c.translate((float) state.textX, (float) state.textY);
			c.translate(0, (float) state.textRise); // adjust by text rise
			c.scale((float) state.horizontalScaling, 1f);

			Matrix trans = null;
			if (state.needsGlyphTransform())
				trans = new Matrix(state.textMatrix);
			
			if (trans != null) {
				trans.preTranslate((float) state.textX, (float) state.textY);
				trans.preTranslate(0, (float) state.textRise); // adjust by text rise
				trans.preScale((float) state.horizontalScaling, 1f);
			}
			
			double gw;
			
			if (trans == null)
				gw = state.font.drawText(glyphs, c, state, null);
			else 
				gw = state.font.drawText(glyphs, c, state, new Matrix(trans));
			
			// The advance goes into the state so that a later Tj or TJ in the same line starts
			// after these glyphs.
			state.textX += gw;
			
			c.restore();
		}
	}
}
