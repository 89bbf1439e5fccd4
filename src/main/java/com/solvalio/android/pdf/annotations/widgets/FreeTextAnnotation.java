package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.StandardFonts;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.util.GraphicsUtils;

import java.util.Vector;

/**
 * A FreeText annotation: text drawn straight on the page in a box. The text font, size and colour
 * live in DA ("/Helv 12 Tf 0 0 1 rg"), the border colour as the stroking colour in DA ("RG"), the
 * fill in C (isVisible tells whether there is one), the text turn in Rotate.
 */
public class FreeTextAnnotation extends ShapeAnnotation {

	/** Inner margin between the border and the text. */
	private static final float PADDING = 2f;

	/** Standard font keys (as StandardFonts knows them) and the resource names DA uses for them. */
	private static final String[][] FONTS = {
			{ "helvetica", "Helv", "Helvetica" },
			{ "courier", "Cour", "Courier" },
			{ "times-roman", "TiRo", "Times-Roman" } };

	private String fontName = "helvetica";
	private float fontSize = 12f;
	private int textColor = Color.BLACK;
	private int borderColor = Color.BLACK;
	private int rotation = 0;
	private Paint textPaint;

	public FreeTextAnnotation(float pageHeight) {
		super(pageHeight);
		writeDefaultAppearance();
	}

	public FreeTextAnnotation(String text) {
		super(text);
		writeDefaultAppearance();
	}

	/**
	 * The annotation for a FreeText dictionary: a typewriter when its intent says so.
	 */
	public static PdfAnnotation newInstance(float pageHeight, PdfDictionary dict) {
		return TypewriterAnnotation.isTypewriter(dict) ? new TypewriterAnnotation(pageHeight) : new FreeTextAnnotation(pageHeight);
	}

	@Override
	public String getSubtype() {
		return "FreeText";
	}

	@Override
	public String getDefaultSubject() {
		return "Text Box";
	}

	public void setIntent(String intent) {
		if (dictionary != null)
			dictionary.put("IT", new PdfName(intent));
	}

	public String getFontName() {
		return fontName;
	}

	/**
	 * Takes a font key ("courier"), a base font name ("Times-Roman"), a DA resource name ("TiRo")
	 * or the names the settings panels show ("Times New Roman"); anything else is Helvetica.
	 */
	public void setFontName(String name) {
		fontName = fontKey(name);
		changed();
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float size) {
		fontSize = size;
		changed();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		textColor = color;
		changed();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
		changed();
	}

	/** The border colour, as the tools set it. */
	public void setColor(int color) {
		setBorderColor(color);
	}

	/** For a text box the fill is C (setAnnotationColor), shown while isVisible. */
	@Override
	public void setFillColor(int color) {
		setAnnotationColor(color);
	}

	@Override
	public void setFilled(boolean filled) {
		setVisible(filled);
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int angle) {
		rotation = ((angle % 360) + 360) % 360;
		if (dictionary != null)
			dictionary.put("Rotate", new PdfInteger(rotation));
		invalidate();
	}

	/**
	 * Rebuilds the picture and marks the appearance stream for writing.
	 */
	public void refreshAppearance() {
		invalidate();
	}

	public Paint getTextPaint() {
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(StandardFonts.getFontEntry(fontName).getTypeface());
			textPaint.setTextSize(fontSize);
			textPaint.setColor(textColor);
		}
		return textPaint;
	}

	/** The text as it is drawn, one entry a line. */
	@SuppressWarnings("unchecked")
	public Vector<String> getLines() {
		return splitLines(getContents() == null ? "" : getContents());
	}

	/**
	 * Splits the text at its line breaks, then wraps each line at word breaks to the width of the
	 * box (its height when turned by 90 or 270).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector splitLines(String text) {
		Vector lines = new Vector();
		lines.add(text);
		lines = splitEach("\r\n", lines);
		lines = splitEach("\r", lines);
		lines = splitEach("\n", lines);

		float width = textBox().width() - 2 * (PADDING + getLineWidth());
		Vector wrapped = new Vector();
		for (Object o : lines) {
			String line = (String) o;
			while (width > 0 && line.length() > 0 && getTextPaint().measureText(line) > width) {
				int fit = Math.max(1, getTextPaint().breakText(line, true, width, null));
				int cut = line.lastIndexOf(' ', fit);
				if (cut <= 0)
					cut = fit;
				wrapped.add(line.substring(0, cut));
				line = line.substring(cut).replaceFirst("^ ", "");
			}
			wrapped.add(line);
		}
		return wrapped;
	}

	/**
	 * Splits each entry of lines at every separator, keeping empty pieces.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector splitEach(String separator, Vector lines) {
		Vector result = new Vector();
		for (Object o : lines) {
			String line = (String) o;
			int start = 0, at;
			while ((at = line.indexOf(separator, start)) >= 0) {
				result.add(line.substring(start, at));
				start = at + separator.length();
			}
			result.add(line.substring(start));
		}
		return result;
	}

	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext vc, PageResources pageResources, DestinationTable links, float pageHeight) throws PdfException {
		super.readFromDictionary(dict, vc, pageResources, links, pageHeight);
		PdfObject da = dict.get("DA");
		if (da instanceof PdfString)
			parseDefaultAppearance(((PdfString) da).getString());
		PdfObject rotate = dict.get("Rotate");
		if (rotate != null)
			rotation = ((PdfValueUtils.toInt(rotate) % 360) + 360) % 360;
		textPaint = null;
	}

	/**
	 * Reads Tf (font and size), rg/g/k (text colour) and RG/G/K (border colour) from a DA string.
	 */
	private void parseDefaultAppearance(String da) {
		String[] tokens = da.trim().split("\\s+");
		for (int i = 0; i < tokens.length; i++) {
			String op = tokens[i];
			try {
				if (op.equals("Tf") && i >= 2) {
					fontName = fontKey(tokens[i - 2].replace("/", ""));
					fontSize = Float.parseFloat(tokens[i - 1]);
				} else if ((op.equals("rg") || op.equals("RG")) && i >= 3) {
					setDaColor(op.equals("rg"), Color.rgb(component(tokens[i - 3]), component(tokens[i - 2]), component(tokens[i - 1])));
				} else if ((op.equals("g") || op.equals("G")) && i >= 1) {
					int g = component(tokens[i - 1]);
					setDaColor(op.equals("g"), Color.rgb(g, g, g));
				} else if ((op.equals("k") || op.equals("K")) && i >= 4) {
					float c = Float.parseFloat(tokens[i - 4]), m = Float.parseFloat(tokens[i - 3]),
							y = Float.parseFloat(tokens[i - 2]), k = Float.parseFloat(tokens[i - 1]);
					setDaColor(op.equals("k"), Color.rgb((int) (255 * (1 - c) * (1 - k)), (int) (255 * (1 - m) * (1 - k)), (int) (255 * (1 - y) * (1 - k))));
				}
			} catch (NumberFormatException e) {
				// an operator with bad operands is skipped
			}
		}
	}

	private void setDaColor(boolean text, int color) {
		if (text)
			textColor = color;
		else
			borderColor = color;
	}

	private static int component(String value) {
		return (int) (255 * Math.max(0f, Math.min(1f, Float.parseFloat(value))));
	}

	private static String fontKey(String name) {
		if (name != null) {
			String n = name.toLowerCase();
			if (n.startsWith("cour"))
				return "courier";
			if (n.startsWith("times") || n.startsWith("tiro"))
				return "times-roman";
		}
		return "helvetica";
	}

	private String[] fontEntry() {
		for (String[] f : FONTS)
			if (f[0].equals(fontName))
				return f;
		return FONTS[0];
	}

	private void changed() {
		textPaint = null;
		writeDefaultAppearance();
		invalidate();
	}

	private void writeDefaultAppearance() {
		if (dictionary != null)
			dictionary.put("DA", new PdfString("/" + fontEntry()[1] + " " + AppearanceUtil.NUMBER_FORMAT.format(fontSize) + " Tf "
					+ colorOperands(textColor) + " rg " + colorOperands(borderColor) + " RG"));
	}

	private static String colorOperands(int c) {
		return AppearanceUtil.NUMBER_FORMAT.format(Color.red(c) / 255f) + " " + AppearanceUtil.NUMBER_FORMAT.format(Color.green(c) / 255f) + " "
				+ AppearanceUtil.NUMBER_FORMAT.format(Color.blue(c) / 255f);
	}

	/** The box the text is laid out in: the bounds, turned by the rotation. */
	private RectF textBox() {
		RectF b = getBounds();
		return (rotation == 90 || rotation == 270) ? new RectF(0, 0, b.height(), b.width()) : new RectF(0, 0, b.width(), b.height());
	}

	/** Maps text box coordinates (y down) to annotation coordinates (y down). */
	private Matrix textMatrix() {
		Matrix m = new Matrix();
		float w = getBounds().width(), h = getBounds().height();
		if (rotation == 90) {
			m.postRotate(-90);
			m.postTranslate(0, h);
		} else if (rotation == 180) {
			m.postRotate(180);
			m.postTranslate(w, h);
		} else if (rotation == 270) {
			m.postRotate(90);
			m.postTranslate(w, 0);
		}
		return m;
	}

	private float lineHeight() {
		Paint.FontMetrics fm = getTextPaint().getFontMetrics();
		return Math.abs(fm.ascent) + Math.abs(fm.descent);
	}

	@Override
	public Picture getPicture() {
		if (picture == null) {
			RectF b = getBounds();
			picture = new Picture();
			Canvas canvas = picture.beginRecording((int) Math.ceil(b.width()), (int) Math.ceil(b.height()));
			float lw = getLineWidth();
			if (isVisible()) {
				Paint fill = new Paint();
				fill.setStyle(Paint.Style.FILL);
				fill.setColor(getAnnotationColor());
				canvas.drawRect(0, 0, b.width(), b.height(), fill);
			}
			if (lw > 0) {
				Paint border = GraphicsUtils.createStrokePaint(lw);
				border.setColor(borderColor);
				canvas.drawRect(lw / 2, lw / 2, b.width() - lw / 2, b.height() - lw / 2, border);
			}
			canvas.save();
			canvas.concat(textMatrix());
			float x = lw + PADDING, y = lw + PADDING + Math.abs(getTextPaint().getFontMetrics().ascent);
			for (String line : getLines()) {
				canvas.drawText(line, x, y, getTextPaint());
				y += lineHeight();
			}
			canvas.restore();
			picture.endRecording();
		}
		return picture;
	}

	@Override
	public void draw(Canvas canvas, boolean forPrinting) {
		if (isInvisible())
			return;
		canvas.drawPicture(getPicture());
	}

	/**
	 * Writes the fill, the border and each line of text, with the standard font as a resource of
	 * the appearance stream.
	 */
	@Override
	protected void drawAppearance(ContentWriter stream, FormCanvas c) throws PdfException {
		RectF b = getBounds();
		if (isVisible()) {
			DrawStyle fill = new DrawStyle();
			fill.setFillColor(getAnnotationColor());
			fill.setPaintMode(PaintMode.FILL);
			stream.appendRect(fill, 0, 0, b.width(), b.height());
		}
		drawBorder(stream, borderColor);

		String[] font = fontEntry();
		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font"));
		fontDict.put("Subtype", new PdfName("Type1"));
		fontDict.put("BaseFont", new PdfName(font[2]));
		fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));
		PdfDictionary fonts = new PdfDictionary();
		fonts.put(font[1], fontDict);
		PdfDictionary resources = new PdfDictionary();
		resources.put("Font", fonts);
		stream.put("Resources", resources);

		// PDF space has y up: flip the annotation box, then place each baseline in the text box.
		Matrix flip = new Matrix();
		flip.setValues(GraphicsUtils.matrixValues(1, 0, 0, -1, 0, b.height()));
		flip.preConcat(textMatrix());
		float lw = getLineWidth();
		float y = lw + PADDING + Math.abs(getTextPaint().getFontMetrics().ascent);
		for (String line : getLines()) {
			Matrix m = new Matrix(flip);
			m.preTranslate(lw + PADDING, y);
			m.preScale(1, -1);
			stream.showTextRaw(line, textColor, m, font[1], fontSize);
			y += lineHeight();
		}
	}
}
