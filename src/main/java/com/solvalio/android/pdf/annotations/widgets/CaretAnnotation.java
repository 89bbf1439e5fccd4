/*
 * Caret annotation drawn from a stored picture when one exists, or else as a scaled Icon picked by
 * an integer icon code. The icon's size fixes the bounds, both when bounds are assigned and when
 * they are read from a dictionary that has no picture. setText writes the text as an IT name into
 * the annotation dictionary and getIntent returns it. drawAppearance writes nothing.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.StampAnnotation;
import com.solvalio.android.pdf.annotations.util.Icon;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

public class CaretAnnotation extends ContentAnnotation implements StampAnnotation {
	private String text = "";

	/**
	 * Picks the scaled Icon that is drawn and sized; readFromDictionary replaces it.
	 */
	protected int iconCode = 10;

	public CaretAnnotation(float h, String _text, int _iconCode) {
		super(h);

		iconCode = _iconCode;
		setLineWidth(1);

		setText(_text);
	}

	private Icon getFontMetrics() {
		return Icon.scaledIcon(iconCode);
	}

	@Override
	public String getIntent() {
		return text;
	}

	@Override
	public void setBoundsRect(RectF r) {
		Icon name = getFontMetrics();
		super.setBounds(r.left, r.top, name.getWidth(), name.getHeight());
	}

	@Override
	public void drawAppearance(ContentWriter buff, FormCanvas parent) {
	}

	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources resources,
			DestinationTable destinations, float pageHeight) 
					throws PdfException {

		// The icon code comes from the current bounds width, truncated to an int, before the
		// bounds are resized.
		iconCode = (int) bounds.width();

		// Without a picture, the bounds become the icon size plus 2 in each direction, keeping the
		// top-left corner.
		if (getPicture() == null) {

			Icon name = getFontMetrics();
			super.setBounds(bounds.left, bounds.top, name.getWidth() + 2, name.getHeight()+2);
		}

		super.readFromDictionary(dict, context, resources, destinations, pageHeight);
	}

	/**
	 * Text is stored and written only when a dictionary exists and the text is not blank;
	 * otherwise the previous text, initially empty, stays.
	 */
	public void setText(String text) {
		if (dictionary != null && !PdfValueUtils.isBlank(text)) {
			dictionary.put("IT", new PdfName(text));
			this.text = text;
		}
	}	

	@Override
	public void draw(Canvas g, boolean printing) {
		// A stored picture takes precedence; otherwise the icon is drawn at the origin with
		// getAnnotationColor() and black.
		if (getPicture() != null) {
			g.drawPicture(getPicture());	
		} else {
			Paint paint = new Paint();
			
			Icon fontMetrics = getFontMetrics();
			
			fontMetrics.drawWithPaint(g, 0, 0, getAnnotationColor(), Color.BLACK, false, paint);
		}
	}


	@Override
	public String getDefaultSubject() {
		return "Insert text";
	}

	@Override
	public String getSubtype() {
		return "Caret";
	}
	
	@Override
	public Picture getPicture() {
		return picture;
	}
}
