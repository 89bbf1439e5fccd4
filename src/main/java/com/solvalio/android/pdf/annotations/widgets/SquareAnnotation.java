/*
 * Rectangle annotation whose shape is inset by half the line width so the stroke stays within the
 * bounds. drawAppearance writes it to the content stream using the DrawStyle from buildPaintStyle.
 * getPicture records the same rectangle once into a cached Picture, which the inherited draw
 * replays on screen.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.PathAnnotation;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

public class SquareAnnotation extends ShapeAnnotation implements PathAnnotation {
	private boolean hasOutline = false;
	
	public SquareAnnotation(float rotation) {
		super(rotation);
	}

	public SquareAnnotation(String contents){
		super(contents);
	}
	
	@Override
	protected void drawAppearance(ContentWriter contentWriter, FormCanvas form) {
		// The rectangle starts at half the line width and is one line width smaller each way.
		// Example: bounds 100 × 50 with width 4 give an origin of (2,2) and a size of 96 × 46.
		contentWriter.appendRect(buildPaintStyle(), getLineWidth() / 2,
				getLineWidth() / 2,
				getBounds().width() - getLineWidth(),
				getBounds().height() - getLineWidth());
	}

	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources pageResources, DestinationTable destTable, float rotation) throws PdfException {
		super.readFromDictionary(dict, context, pageResources, destTable, rotation);
	}

	@Override
	public String getDefaultSubject() {
		return "Square";
	}
	
	@Override
	public String getSubtype() {
		return "Square";
	}

	@Override
	public Picture getPicture() {
		// Returns the cached picture when present; otherwise records it once.
		if (picture != null){
			return picture;
		} else {
			picture = new Picture();
			
			Canvas canvas = picture.beginRecording((int)getBounds().width(),
                    (int) getBounds().height());
			// Rectangle inset by half the line width so the stroke stays inside the bounds
			Path border = new Path();
			float inset = getLineWidth() / 2;
			border.addRect(inset, inset, getBounds().width() - inset, 
					getBounds().height() - inset, Path.Direction.CW);

			Paint paint = getBorderPaint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(getLineWidth());
			// The fill is drawn first so that the stroke, drawn next when visible, lies on top of
			// it. The same paint then switches to the annotation colour and STROKE style.
			if (isFilled()){
				paint.setColor(getColor());
				paint.setStrokeWidth(getLineWidth());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(border, paint);		
			}
			
			if (isVisible()){
				paint.setColor(getAnnotationColor());
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(border, paint);
			}
			
			picture.endRecording();
		}
		return picture;
	}
}
