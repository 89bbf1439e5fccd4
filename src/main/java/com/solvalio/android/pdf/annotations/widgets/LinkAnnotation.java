/*
 * Represents a link annotation whose only drawn content is a border rectangle and whose behaviour
 * comes from its dictionary. collectActions turns the A entry into an action chain or, when A is
 * absent, resolves Dest to a page jump. setLineWidth writes the border style to the dictionary and
 * calls updateBounds, which keeps borderRect inset by half the width. getPicture records that
 * rectangle through buildPicture while no picture is stored, and drawAppearance writes the same
 * inset rectangle for the saved appearance.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.effects.DashPattern;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.Link;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GoToPageAction;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.PageBox;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.GraphicsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LinkAnnotation extends PdfAnnotation implements Link {
	/**
	 * Held in annotation-local space; null when the line width is zero or negative.
	 */
	private RectF borderRect;

	/**
	 * An A dictionary takes priority: when it is present, Dest is never consulted, even if the
	 * chain comes out empty. Returns null when nothing resolves.
	 */
	@Override
	public List<Action> collectActions(PdfPage page) throws PdfException {
		DestinationTable destTable = page.getDocument().getLinkResolver();
		OptionalContentConfig ocContext = page.getDocument().getPageTree();

		PdfObject dest = dictionary.getExact("Dest");
		PdfDictionary action = (PdfDictionary) dictionary.getExact("A");

		if (action != null) {
			Vector<Action> actions = new Vector<Action>();
			ActionUtil.buildActionChain(action, actions, destTable, ocContext);

			if (actions.size() > 0)
				return new ArrayList<Action>(actions);
		} else if (dest != null) {
			// A Dest that resolves to no page box yields no action.
			PageBox pageBox = destTable.resolveDestination(dest);
			if (pageBox != null) {
				Vector<Action> actions = new Vector<Action>();
				actions.add(new GoToPageAction(pageBox.getPage()));
				return new ArrayList<Action>(actions);
			}
		}

		return null;
	}

	/**
	 * Defaults to a black, 1-unit border. setLineWidth also computes borderRect from the current
	 * bounds.
	 */
	public LinkAnnotation(float pageHeight) {
		super(pageHeight);
		setAnnotationColor(Color.BLACK);
		setLineWidth(1);
	}

	private void buildPicture() {
		// updateBounds runs first so the rectangle matches the current bounds and width.
		updateBounds();

		// With no border, an empty Picture is stored rather than null, so getPicture still treats
		// it as built.
		if (borderRect == null)
			picture = new Picture();
		else {
			picture = new Picture();
			Canvas imgBuff = picture.beginRecording((int) bounds.width(),
					(int) bounds.height());

			if (getBorderPaint() != null) {
				Paint p = getBorderPaint();
				// The border paint's color is overwritten with getAnnotationColor on every rebuild.
				p.setColor(getAnnotationColor());

				imgBuff.drawRect(borderRect, p);
			}

			picture.endRecording();
		}
	}

	public Picture getPicture() {
		// Builds only while picture is null; otherwise the stored picture is returned as is.
		if (picture == null)
			buildPicture();

		return picture;
	}

	/**
	 * Reads nothing from dict and does not call the superclass read.
	 */
	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext viewerContext, PageResources pageRes,
			DestinationTable destTable, float pageHeight) {
	}

	public void setLineWidth(float w) {
		super.setLineWidth(w);
		// A negative width is written to BS as 0, while the superclass receives w unchanged.
		if (dictionary != null)
			dictionary.put("BS", AppearanceUtil.paintToBorder(GraphicsUtils
					.createStrokePaint(Math.max(0, w))));
		updateBounds();
	}

	public void setPageHeight(float pageHeight) {
		super.setPageHeight(pageHeight);

	}

	public void draw(Canvas imgBuff, boolean renderSelection) {
		if (!isInvisible() && getPicture() != null)
			imgBuff.drawPicture(getPicture());
	}

	/**
	 * Update the border rectangle, inset by half the line width; null when
	 * there is no border.
	 */
	public void updateBounds() {
		// Example: line width 2 and bounds 100x20 give borderRect (1, 1, 99, 19).
		if (getLineWidth() > 0)
			borderRect = new RectF(getLineWidth() / 2.0f, getLineWidth() / 2.0f,
					bounds.width() - getLineWidth() / 2.0f,
					bounds.height() - getLineWidth() / 2.0f);
		else
			borderRect = null;
	}

	/**
	 * Default border style
	 */
	protected DrawStyle buildBorderStyle() {
		// set border color, width, dash pattern
		DrawStyle ds = new DrawStyle();
		ds.setLineWidth(getLineWidth());
		ds.setStrokeColor(getAnnotationColor());
		ds.setPaintMode(PaintMode.STROKE);

		// getBorderPaint must be non-null here; a DashPattern effect on it carries its intervals
		// and phase into the stroke style.
		PathEffect borderEffect = getBorderPaint().getPathEffect();
		if (borderEffect instanceof DashPattern)
			ds.setDashPattern(
					((DashPattern) borderEffect).getIntervals(),
					((DashPattern) borderEffect).getPhase());
		ds.setPaintMode(PaintMode.STROKE);

		return ds;
	}

	public String getDefaultSubject() {
		return "Link";
	}

	/**
	 * LinkAnnotation has the subtype "Link"
	 */
	public String getSubtype() {
		return "Link";
	}

	/**
	 * Writes the border rectangle, inset by half the line width.
	 */
	public void drawAppearance(ContentWriter writer, FormCanvas fc) {
		// Arguments are x, y, width and height: line width 2 on 100x20 bounds gives a rectangle at
		// (1,1) sized 98x18, the same area as borderRect.
		writer.appendRect(buildBorderStyle(), getLineWidth() / 2,
				getLineWidth() / 2, getBounds().width() - getLineWidth(),
				getBounds().height() - getLineWidth());
	}
}
