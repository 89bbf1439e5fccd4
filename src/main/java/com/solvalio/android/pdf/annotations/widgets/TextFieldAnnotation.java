/*
 * Builds and refreshes the appearance stream of a text form field widget. updateAppearance puts a
 * new AP dictionary on the widget whose normal appearance is either a fresh form XObject or a copy
 * of the old one with its /Tx marked-content block swapped out. buildContentStream writes that
 * block as one line, one glyph per comb cell, or wrapped lines from buildMultilineContent.
 * wrapText and splitLongWord break text to a width with WordTokenizer and the current appearance
 * font, and fitFontSize reuses them to pick a size when refreshAppearance sees a zero font size.
 * drawAppearance starts the update asynchronously through AppearanceTask.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.GraphicsUtils;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.RotatableAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.encoding.PdfEncodings;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextFieldAnnotation extends WidgetAnnotation implements RotatableAnnotation {
	private static String ERROR_MESSAGE = "Error drawing barcode";

	/**
	 * Set from MaxLen in readFromDictionary or by setMaxLength.
	 */
	private int maxLength = 0;

	/**
	 * Transform passed to measureText while wrapping, splitting and fitting; computeTextOffset
	 * uses a fresh one.
	 */
	private Transform measureContext = new Transform();

	/**
	 * Returns the baseline used as the y operand of Td, chosen by vertical alignment code: 1 puts
	 * it the top inset plus the descent below h, 3 at the cap height, anything else centred.
	 * Example: h 20, descent 2, cap height 7 gives (20 - 2 + 7) / 2 = 12.5.
	 */
	private double computeAlignedX(Font font, double h) {
		double alignedX;

		switch (((FormTextField) widgetDict).getVerticalAlign(0)) {
		case 1:
			alignedX = h - ((FormTextField) widgetDict).getTopInset(2) - font.getDescent();
			break;
		case 3:
			alignedX = font.getCapHeight();
			break;
		default:
			alignedX = (h - font.getDescent() + font.getCapHeight()) / 2;
			break;
		}
		return alignedX;
	}

	/**
	 * Returns the x at which text starts in width w, with rotation acting as an alignment code: 4
	 * right-aligns against the getTitle inset, 0 centres, anything else left-aligns at that inset.
	 * Null text measures as empty. Example: w 100, text 30 wide, inset 3 gives 67 for code 4 and
	 * 35 for code 0.
	 */
	private double computeTextOffset(String text, Font font, double w, int rotation) {
		double computedX;

		text = PdfValueUtils.toStringOrEmpty(text);
		double tw = font.measureText(text.toCharArray(), new Transform());

		switch (rotation) {
		case 4:
			computedX = w - tw - getTitle();
			break;
		case 0:
			computedX = (w - tw) / 2;
			break;
		default:
			computedX = getTitle();
			// A single-line text wider than the space between both insets starts at twice the line
			// width instead; e.g. w 100, inset 3, text 97 wide: 94 < 97, so x is 2 for line width
			// 1.
			if (w - computedX * 2.0 < tw && !isMultiline()) {
				computedX = 2 * getLineWidth();
			}
			break;
		}
		return computedX;
	}

	/**
	 * Cuts a word too wide for w into pieces, adding each full piece to lines with lineType 0 and
	 * returning the last piece for the caller to keep filling. A piece closes just before the
	 * non-space character that pushes it past w. The word must be non-empty, as its first
	 * character is read unconditionally. Example: if three characters fit, "abcdefg" adds "abc"
	 * and "def" and returns "g".
	 */
	private StringBuffer splitLongWord(String word, Vector lines, double w, Vector lineType) {
		StringBuffer buff = new StringBuffer();
		buff.append(word.charAt(0));
		getAppearanceStream().measureText(buff.toString().toCharArray(), measureContext);
		for (int j = 1; j < word.length(); j++) {
			buff.append(word.charAt(j));
			if (getAppearanceStream().measureText(buff.toString().toCharArray(), measureContext) > w
					&& word.charAt(j) != ' ') {
				lineType.add(new Integer(0));
				lines.add(buff.substring(0, buff.length() - 1));
				buff = new StringBuffer();
				buff.append(word.charAt(j));
				getAppearanceStream().measureText(buff.toString().toCharArray(), measureContext);
			}
		}
		return buff.length() > 0 ? buff : new StringBuffer();
	}

	/**
	 * Writes the block that updateAppearance embeds; the /Tx BMC ... EMC wrapping is what it
	 * searches for when replacing this block in an existing stream.
	 */
	private byte[] buildContentStream(String text, double w, double h) {
		ChunkedByteBuffer buffer = new ChunkedByteBuffer(256);
		buffer.append(PdfEncodings.toBytes("/Tx BMC q "));

		// re W n clips to the field rectangle without painting it, so text running past the box is
		// cut off.
		buffer.append(PdfEncodings.toBytes("0 0 " + w + " " + h + " re W n"));
		buffer.append(PdfEncodings.toBytes("\nBT\n"));

		String da = getDefaultAppearance();
		if (da != null) {
			buffer.append(PdfEncodings.toBytes(da));
		} else {
			buffer.append(PdfEncodings.toBytes("/" + widgetDict.getFieldState().getFontName() + " "
					+ widgetDict.getFieldState().getFontSize() + " Tf"));
		}

		// This second Tf overrides the first, so text is shown in the field's font at the
		// appearance font's getReverseMap value, the value fitFontSize adjusts.
		buffer.append(PdfEncodings.toBytes("\n/" + getField().getFieldState().getFontName() + " "
				+ getAppearanceStream().getReverseMap() + " Tf"));

		// Blank text leaves an empty text object.
		if (!PdfValueUtils.isBlank(text)) {

			Font font = getAppearanceStream();
			if (!isMultiline()) {
				double computedX = computeTextOffset(text, font, w, getRotation());
				double alignedX = computeAlignedX(font, h);

				// BT resets the text position, so this Td sets both the start x and the baseline.
				if (!isComb()) {
					buffer.append(PdfEncodings.toBytes("\n"
							+ decimalFormat.format(computedX) + " " + decimalFormat.format(alignedX) + " Td"));

					buffer.append(PdfEncodings.toBytes("\n("));
					buffer.append(PdfString.escapeBytes(font.encode(text, false), false, false));
					buffer.append(PdfEncodings.toBytes(") Tj"));
				} else {

					// Comb layout: for each byte, move to the glyph's centred offset in its cell,
					// show it, then move the rest of the cell width so the next move starts at the
					// next cell. Example: cell 20, glyph 8 wide: offset 6, then 14. Byte i is
					// measured as character i of text, pairing bytes and characters one to one.
					buffer.append(PdfEncodings.toBytes("\n"
							+ decimalFormat.format(0) + " " + decimalFormat.format(alignedX) + " Td"));

					double charw = getCombWidth();
					byte[] bouts = font.encode(text, false);
					for (int i = 0; i < bouts.length; i++) {
						computedX = computeTextOffset(text.substring(i, i + 1), getAppearanceStream(), charw, 0);

						buffer.append(PdfEncodings.toBytes("\n"
								+ decimalFormat.format(computedX) + " " + decimalFormat.format(0) + " Td"));

						buffer.append(PdfEncodings.toBytes("\n("));

						if (PdfString.needsEscape(bouts[i])) {
							buffer.append((byte) '\\');
						}

						buffer.append(bouts[i]);
						buffer.append(PdfEncodings.toBytes(") Tj"));

						buffer.append(PdfEncodings.toBytes("\n"
								+ decimalFormat.format(charw - computedX) + " " + decimalFormat.format(0) + " Td"));
					}
				}
			} else {
				// multi-line
				buffer.append(buildMultilineContent(text, font, w, h));
			}

		}
		// ET, then Q and EMC close the text object, the saved graphics state and the marked
		// content in reverse order of opening.
		buffer.append(PdfEncodings.toBytes("\nET"));
		buffer.append(PdfEncodings.toBytes(" "));

		buffer.append(PdfEncodings.toBytes("\nQ EMC\n"));

		return buffer.toByteArray();
	}

	/**
	 * Emits wrapped lines inside the already open text object. The first line goes to its aligned
	 * x and one top inset plus one line height below h, and TL sets leading to that line height.
	 * Each later line gets a Td changing only x, by its difference from the previous x, then the '
	 * operator moves down by TL and shows it. Example: first x 40, second x 30: Td -10 0, then '.
	 */
	private byte[] buildMultilineContent(String text, Font font, double w, double h) {
		ChunkedByteBuffer buffer = new ChunkedByteBuffer(256);

		// The wrapping width leaves out the inset on both sides.
		Vector lines = wrapText(text, w - getTitle() * 2.0);

		double offset = ((FormTextField) widgetDict).lineHeightPoints(font.initRegistry());
		double tryY = ((FormTextField) widgetDict).getTopInset(2);


		if (lines != null && lines.size() > 0) {

			String firstLine = (String) lines.get(0);
			double firstX = computeTextOffset(firstLine, font, w, getRotation());
			buffer.append(PdfEncodings.toBytes("\n " + decimalFormat.format(firstX)
					+ " " + decimalFormat.format(h - tryY - offset) + " Td"));
			buffer.append(PdfEncodings.toBytes("\n " + offset + " TL"));

			// first line
			buffer.append(PdfEncodings.toBytes("\n("));
			buffer.append(PdfString.escapeBytes(font.encode(firstLine, false), false, false));
			buffer.append(PdfEncodings.toBytes(") Tj"));

			// lastX holds the accumulated x so each relative Td lands on the offset
			// computeTextOffset returned.
			double lastX = firstX;

			int i;
			for (i = 1; i < lines.size(); i++) {
				String nextLine = (String) lines.get(i);

				double nextX = computeTextOffset(nextLine, font, w, getRotation()) - lastX;
				buffer.append(PdfEncodings.toBytes("\n " + decimalFormat.format(nextX)
						+ " 0.0 Td"));

				buffer.append(PdfEncodings.toBytes("\n("));
				buffer.append(PdfString.escapeBytes(font.encode(nextLine, false), false, false));
				buffer.append(PdfEncodings.toBytes(") '"));
				lastX += nextX;
			}
		}

		return buffer.toByteArray();
	}

	/**
	 * Rebuilds the normal appearance for text, then drops cached rendering. The form's width and
	 * height are the absolute origin of the box rotated by the MK rotation. Only N is written into
	 * the new AP, so other old appearance entries are not carried over.
	 */
	void updateAppearance(String text) throws PdfException {
		PdfDictionary form = dictionary;
		PdfDictionary resources = getField().getForm().getDefaultResources();

		// Get the appearance stream
		if (form != null) {
			PdfDictionary ap = (PdfDictionary) form.get("AP");
			PdfObject n = null;

			if (ap != null) {
				n = ap.get("N");
			}

			PdfDictionary newap = new PdfDictionary();
			// AP is replaced before N is built; an old N that is not a stream leaves AP empty.
			form.put("AP", newap);

			PageTransform pts = PdfValueUtils.rotatedBox(getMkRotation(), getBounds());


			// No earlier appearance: the form gets a matrix only when rotated, and a copy of the
			// form's default resources or, lacking them, a single Type1 font keyed by the field's
			// font name.
			if (n == null) {
				PdfStream fm = new PdfStream();
				PdfArray bbox = new PdfArray();
				bbox.add(new PdfReal(0.0));
				bbox.add(new PdfReal(0.0));
				bbox.add(new PdfReal(Math.abs(pts.origin.x)));
				bbox.add(new PdfReal(Math.abs(pts.origin.y)));

				fm.put("BBox", bbox);
				if (getMkRotation() != 0) {
					PdfArray m = new PdfArray();
					GraphicsUtils.writeMatrix(m, pts.transform);
					fm.put("Matrix", m);
				}

				if (resources != null) {
					fm.put("Resources", resources.duplicate());
				} else {
					// Make a dummy font
					PdfDictionary fontdict = new PdfDictionary();
					fontdict.put("Type", new PdfName("Font"));
					fontdict.put("Subtype", new PdfName("Type1"));

					fontdict.put("Name", new PdfName(getField().getFieldState().getFontName()));
					fontdict.put("BaseFont", new PdfName(getAppearanceStream().getName()));
					fontdict.put("Encoding", new PdfName("WinAnsiEncoding"));

					PdfDictionary fonts = new PdfDictionary();
					fonts.putIndirect(getField().getFieldState().getFontName(), fontdict);

					PdfDictionary resDic = new PdfDictionary();
					resDic.put("Font", fonts);

					fm.put("Resources", resDic);
				}

				byte[] uncompressed = buildContentStream(text, Math.abs(pts.origin.x), Math.abs(pts.origin.y));
				fm.setCompressedData(uncompressed);

				newap.putIndirect("N", fm);
			} else if (n != null && n instanceof PdfStream) {
				// Use appearance stream

				byte[] data = ((PdfStream) n).getDecodedBytes();

				// updated stream
				PdfStream fm = new PdfStream();

				// Existing stream: its content is kept around the new text block, with BBox and
				// Matrix copied when present and rebuilt otherwise.
				mergeResources(fm, resources);

				PdfObject bbox = ((PdfStream) n).get("BBox");
				if (bbox instanceof PdfArray) {
					fm.put("BBox", ((PdfArray) bbox).duplicate());
				} else {
					bbox = new PdfArray();
					((PdfArray) bbox).add(new PdfReal(0.0));
					((PdfArray) bbox).add(new PdfReal(0.0));
					((PdfArray) bbox).add(new PdfReal(Math.abs(pts.origin.x)));
					((PdfArray) bbox).add(new PdfReal(Math.abs(pts.origin.y)));
					fm.put("BBox", ((PdfArray) bbox));
				}

				PdfObject matrix = ((PdfStream) n).get("Matrix");
				if (matrix instanceof PdfArray) {
					fm.put("Matrix", ((PdfArray) matrix).duplicate());
				} else if (getMkRotation() != 0) {
					matrix = new PdfArray();
					GraphicsUtils.writeMatrix((PdfArray) matrix, pts.transform);
					fm.put("Matrix", ((PdfArray) matrix));
				}

				// ISO-8859-1 maps each byte to one char, so the indexes found below are byte
				// offsets into data.
				String sdata = new String(data, Charset.forName("ISO-8859-1"));
				int tx = sdata.indexOf("/Tx");
				int lastEmc = sdata.lastIndexOf("EMC");
				ChunkedByteBuffer buff = new ChunkedByteBuffer(512);
				// Without /Tx the new block follows the old content and a space. Otherwise bytes
				// before /Tx and after the last EMC are kept and everything between replaced; e.g.
				// "q /Tx BMC ... EMC Q" becomes "q " + new block + " Q". With /Tx but no EMC the
				// tail is dropped.
				if (tx < 0) {
					buff.append(data);
					buff.append((byte) ' ');
					buff.append(buildContentStream(text, Math.abs(pts.origin.x), Math.abs(pts.origin.y)));
				} else {
					buff.append(Arrays.copyOfRange(data, 0, tx));
					buff.append(buildContentStream(text, Math.abs(pts.origin.x), Math.abs(pts.origin.y)));

					if (lastEmc != -1) {
						buff.append(Arrays.copyOfRange(data, lastEmc + 3, data.length));
					}
				}

				fm.setCompressedData(buff.toByteArray());
				if (fm.get("FormType") == null) {
					fm.put("FormType", new PdfInteger(1));
				}

				newap.putIndirect("N", fm);
			}
		}

		// Dropping the cached picture and appearance makes the next draw use the rebuilt stream.
		picture = null;
		appearanceCache = null;

		updateWidgetDict();
	}

	@Override
	public void refreshAppearance() {
		// A field font size of 0 has the size fitted to the widget before the inherited refresh
		// runs.
		if (getField().getFieldState().getFontSize() == 0) {
			fitFontSize();
		}
		super.refreshAppearance();
	}

	public boolean isMultiline() {
		return ((FormTextField) widgetDict).isMultiline();
	}

	/**
	 * getCombWidth relies on this to avoid dividing by a zero MaxLen.
	 */
	public boolean isComb() {
		return getTextField().isComb() && getTextField().getMaxLen() > 0
				&& !getTextField().isMultiline();
	}

	public double getCombWidth() {
		// Cell width is the side running along the text (height at 90 or 270 degrees) split into
		// MaxLen cells; e.g. width 200, MaxLen 10 gives 20. Non-comb fields give 0.
		double cw = getMkRotation() % 180 != 0 ? getBounds().height() : getBounds().width();
		return !isComb() ? 0 : (cw / getTextField()
				.getMaxLen());
	}

	public FormTextField getTextField() {
		return (FormTextField) widgetDict;
	}

	public Vector wrapText(String text, double w) {
		return wrapText(text, w, new Vector());
	}

	/**
	 * Splits text into lines no wider than w for multiline fields, filling lineType in parallel: 0
	 * for wrapped lines, 1 for lines ended by a newline. Null text or a single-line field yields
	 * one entry holding text itself. Words are added greedily; one that alone exceeds w is cut by
	 * splitLongWord.
	 */
	public Vector wrapText(String text, double w, Vector lineType) {
		Vector lines = new Vector();

		if (text != null && isMultiline()) {
			// With delimiters returned as tokens, only empty text has no tokens; it becomes one
			// empty line.
			StringTokenizer comma = new StringTokenizer(text, " ,\r\n", true);

			if (!comma.hasMoreTokens()) {
				lines.add(text);
			} else {
				WordTokenizer words = new WordTokenizer(text);
				String word = words.nextWord();

				if (word != null) {
					StringBuffer buffer = new StringBuffer();

					while (word != null) {
						// Measuring uses the current appearance font, so results follow the size
						// last set.
						if (getAppearanceStream().measureText(
								(String.valueOf(buffer.toString()) + word).toCharArray(), measureContext) <= w) {
							buffer.append(word);
						} else {
							if (buffer.length() > 0) {
								lineType.add(new Integer(0));
								lines.add(buffer.toString());
								// The full line is emitted and the word starts the next one, cut
								// first if it is wider than w alone.
								buffer = getAppearanceStream().measureText(word.toCharArray(), measureContext) > w
										? splitLongWord(word, lines, w, lineType) : new StringBuffer(word);
							} else {
								buffer = splitLongWord(word, lines, w, lineType);
							}
						}
						// A newline ends the line; a space is kept between words, while a comma is
						// already part of the word. The final word carries the tokenizer's
						// previous separator, so "ab\ncd" gives "ab" and "cd", both type 1.
						if (words.lastSeparator() == '\n') {
							lineType.add(new Integer(1));
							lines.add(buffer.toString());
							buffer = new StringBuffer();
						} else if (words.lastSeparator() == ' ') {
							buffer.append(' ');
						}
						word = words.nextWord();
					}
					// The leftover line gets type 0, cut with splitLongWord if a trailing space or
					// the last word made it wider than w.
					if (buffer.length() > 0) {
						if (getAppearanceStream().measureText(buffer.toString().toCharArray(), measureContext) <= w) {
							lineType.add(new Integer(0));
							lines.add(buffer.toString());
						} else {
							buffer = splitLongWord(buffer.toString(), lines, w, lineType);
							if (buffer.length() > 0) {
								lineType.add(new Integer(0));
								lines.add(buffer.toString());
							}
						}
					}
				} else {
					lines.add(text);
				}
			}
		} else {
			lines.add(text);
		}
		return lines;
	}

	@Override
	protected void drawAppearance(ContentWriter writer, FormCanvas parent) {
		// writer and parent are unused; AsyncTask.execute must be called on the main thread, and
		// updateAppearance runs there after formatting.
		new AppearanceTask(this).execute();
	}



	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources resources,
			DestinationTable destinations, float pageHeight) {
		maxLength = PdfValueUtils.toInt(dict.get("MaxLen"));

		if (resources != null) {
			resources.ensureResources(null, false);
		}
	}



	public TextFieldAnnotation(float width, AcroField field) {
		super(width, field);
	}

	/**
	 * Chooses a font size for the current value and applies it with setAppearance. Width and
	 * height swap at 90 or 270 degrees, and the size is capped at 62% of the height and at 12 for
	 * multiline or 42 for single-line fields. A null value changes nothing.
	 */
	public void fitFontSize() {
		double w = getBounds().width();
		double h = getBounds().height();

		if (getMkRotation() % 180 != 0) {
			w = getBounds().height();
			h = getBounds().width();
		}

		float mx = (float) (h * 0.62);
		float fit = isMultiline() ? Math.min(12.0f, mx) : Math.min(42, mx);

		String t = getTextField().getValue();

		if (t != null) {
			if (!getTextField().isMultiline()) {
				Font font = getAppearanceStream();

				// Scales the current size by available width over measured width, at least 4 and
				// at most fit. Example: 96 available, text 48 wide at size 10 gives 20; height 20
				// caps it at 12.4. Empty text measures 0, the ratio is infinite and fit is used.
				setAppearance(font.withSize(Math.min(fit,
						Math.max(4f, (float) (((w - (getTitle() * 2))) / font.measureText(t.toCharArray(), measureContext))
								* font.getReverseMap()))));
			} else {
				Vector v = wrapText(t, w - (getTitle() * 2));
				int iLen = v.size();
				// wrapText yields no line after a trailing newline, so the empty line that follows
				// it is counted here.
				if (t.endsWith("\n")) {
					iLen++;
				}
				Font font = getAppearanceStream();
				// Needed height: top and bottom insets, one initRegistry value per line, and the
				// cap height.
				double needed = (2.0 * getTextField().getTopInset(2) + iLen * font.initRegistry() + font.getCapHeight());

				if (needed < h) {
					if (font.getReverseMap() < fit) {
						// Grows in 0.1 steps, rewrapping after each setAppearance because wrapText
						// measures with the applied font, until the text fills the height or
						// passes fit, then steps back 0.1.
						while (needed < h && font.getReverseMap() <= fit) {
							font = font.withSize(Math.min(fit + .1f , font.getReverseMap() + .1f));
							setAppearance(font);
							v = wrapText(t, w - (getTitle() * 2));
							iLen = v.size();

							if (t.endsWith("\n")) {
								iLen++;
							}
							needed = 2 * getTextField().getTopInset(2) + iLen * font.initRegistry() + font.getCapHeight();
						}
						setAppearance(font.withSize(font.getReverseMap() - 0.1f));
					}
				} else if (needed > h) {
					// Shrinks in 0.1 steps, rewrapping each time, until the text fits or the size
					// reaches 4.
					while (needed > h && font.getReverseMap() > 4) {
						font = font.withSize(Math.max(4, font.getReverseMap()-.1f));
						setAppearance(font);
						v = wrapText(t, w - (getTitle() * 2));
						iLen = v.size();
						if (t.endsWith("\n")) {
							iLen++;
						}
						needed = 2 * getTextField().getTopInset(2) + (float) iLen * font.initRegistry()
								+ font.getCapHeight();
					}
				}
			}
		}
	}

	public void setMaxLength(int _maxLength) {
		this.maxLength = _maxLength;
	}

	/**
	 * Padding applied on each side by the offset, wrapping and fitting code.
	 */
	public double getTitle() {
		double lw = 2.0 + getLineWidth();
		return ((FormTextField) widgetDict).getLeftInset(lw);
	}
}
