package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.android.pdf.annotations.util.Icon;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

/**
 * Class representing a text annotation
 * 
 */
public class TextAnnotation extends ContentAnnotation implements TextMarkupAnnotation {
	/** The name of the annotation */
	private String name = "Note";
	/** Does this annotation open a popup automatically */
	private boolean open;
	/** Whether or not the annotation is flagged */
	private boolean flagged = false;
	/** State model */
	private String stateModel;
	/** State */
	private String state;

	/** Icon object */
	private Icon icon;

	/**
	 * Creates a TextAnnotation with the given line width
	 * 
	 * @param lineWidth
	 *            the line width
	 */
	public TextAnnotation(float lineWidth) {
		super(lineWidth);

		// Default text color
		setAnnotationColor(Color.YELLOW);

		// Text annotations are not scaled, rather the width and height are
		// adjusted to compensate for zoom
		setNoZoom(true);
		setNoRotate(true);

		icon = Icon.icon;

		setBoundsRect(bounds);
	}

	@Override
	public void drawAppearance(ContentWriter cw, FormCanvas canvas) {
		PathWriter basetext = new PathWriter(getBounds().height());

		float left = 1, top = 1, right = 17;

		// Page outline in icon units: 16 wide and 19 tall inside a 1-unit margin, with the corner
		// between (17,15) and (12,20) cut off to look folded.
		basetext.moveTo(left, top);
		basetext.lineTo(right, top);
		basetext.lineTo(right, top + 14);
		basetext.lineTo(right - 5, top + 19);
		basetext.lineTo(left, top + 19);
		basetext.lineTo(left, top);

		PathWriter text = new PathWriter(getBounds().height());
		// The same outline is repeated so that it is stroked as well as filled; the moves below
		// add three text rules and the fold crease.
		text.moveTo(left, top);
		text.lineTo(right, top);
		text.lineTo(right, top + 14);
		text.lineTo(right - 5, top + 19);
		text.lineTo(left, top + 19);
		text.lineTo(left, top);

		text.moveTo(4, 5);
		text.lineTo(13, 5);

		text.moveTo(4, 9);
		text.lineTo(13, 9);

		text.moveTo(4, 13);
		text.lineTo(10, 13);

		text.moveTo(17, 15);
		text.lineTo(12, 15);
		text.lineTo(12, 20);

		DrawStyle ds = new DrawStyle();
		ds.setFillColor(getAnnotationColor());
		// The outline and rules are black but keep the fill color's alpha, so a translucent note
		// stays evenly translucent.
		ds.setStrokeColor(Color.argb(Color.alpha(getAnnotationColor()), 0, 0, 0));
		ds.setPaintMode(PaintMode.FILL);

		// Fill first, then stroke, so the outline and rules sit on top of the fill instead of
		// being covered by it.
		cw.drawRawStream(basetext.getBytes(), ds);

		ds.setPaintMode(PaintMode.STROKE);
		cw.drawRawStream(text.getBytes(), ds);
	}

	@Override
	public void readFromDictionary(PdfDictionary dict, ViewerContext vcontext, PageResources resources, DestinationTable dtable, float vzoom) throws PdfException {
		// Open defaults to false and Name to "Note" when the entries are absent.
		open = PdfValueUtils.asBoolean(dict.get("Open"), false);
		name = dict.get("Name") != null
												? dict.get("Name").stringValue()
												: "Note";

		PdfObject state_model = dict.get("StateModel");
		if (state_model != null) {
			stateModel = state_model.stringValue();
		}

		PdfObject sobj = dict.get("State");
		if (sobj != null) {
			state = sobj.stringValue();
		}

		// Text annotations have a fixed size
		if (picture == null) {
			super.setBounds(bounds.left, bounds.top, getIconWidth(), getIconHeight());
		}

		super.readFromDictionary(dict, vcontext, resources, dtable, vzoom);
	}

	public void setOrigin(float x, float y) {
		// Set the bounds taking into account that the width and height of text
		// annotations do not scale
		super.setBoundsRect(new RectF(x, y, x + getIconWidth(), y + getIconHeight()));
	}

	/**
	 * Draw this annotation using the given canvas and this event target is
	 * currently focused (receiving key events)
	 * 
	 * @param g
	 *            Graphics object to use
	 * @param hasFocus
	 *            True if this annotation is currently receiving key events
	 */
	@Override
	public void draw(Canvas g, boolean hasFocus) {
		// Only the recorded picture is drawn; hasFocus does not change the appearance.
		if (getPicture() != null && !isInvisible()) {
			g.drawPicture(getPicture());
		}
	}

	@Override
	public boolean isHidden() {
		// Text annotations always report not hidden, whatever their flags say.
		return false;
	}

	/**
	 * Sets whether or not the annotation is flagged
	 * 
	 * @param b
	 *            True for flagged, false otherwise
	 */
	public void setFlagged(boolean b) {
		flagged = b;
	}

	public String getStateModel() {
		return stateModel;
	}

	/**
	 * Gets the width of this annotations icon
	 * 
	 * @return Width of annotation icon
	 */
	public float getIconWidth() {
		// Icon width plus a 1-unit margin on each side, so a 16-wide icon gives 18.
		return icon.getWidth() + (2 * 1);
	}

	/**
	 * Gets the height of this annotations icon
	 * 
	 * @return Height of annotation icon
	 */
	public float getIconHeight() {
		return icon.getHeight() + (2 * 1);
	}

	/**
	 * Returns whether ot not this annotation is flagged
	 * 
	 * @return True if the annotation is flagged, false otherwise
	 */
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public String getDefaultSubject() {
		return "Text";
	}

	@Override
	public String getSubtype() {
		return "Text";
	}

	@Override
	public Picture getPicture() {
		// The picture is recorded once and then cached. Later changes to bounds, icon or color do
		// not show until picture is set back to null. Bounds are truncated to whole pixels, and a
		// null icon leaves an empty picture.
		if (picture == null) {
			picture = new Picture();
			if (icon != null) {
				Canvas canvas = picture.beginRecording((int) getBounds().width(), (int) getBounds().height());

				icon.draw(canvas, 0, 0, getAnnotationColor(), Color.BLACK, false);
			}
			picture.endRecording();
		}
		return picture;
	}
}
