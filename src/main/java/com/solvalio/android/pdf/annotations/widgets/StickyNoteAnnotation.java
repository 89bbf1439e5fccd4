/*
 * Sticky note annotation that keeps only the Open flag from its dictionary, writes no appearance
 * content and draws the inherited picture when one is set.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Picture;

import com.solvalio.android.pdf.annotations.FreeTextAnnotation;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

public class StickyNoteAnnotation extends PdfAnnotation implements FreeTextAnnotation {

	private boolean open = false;

	public StickyNoteAnnotation(float pageHeight) {
		super(pageHeight);

		// -1 is the ARGB int 0xFFFFFFFF, which is opaque white. The note is printable and neither
		// zooms nor rotates with the page.
		setAnnotationColor(-1);
		setPrintable(true);

		setNoZoom(true);
		setNoRotate(true);
	}
	
	@Override
	public void drawAppearance(ContentWriter writer, FormCanvas canvas) {

	}
	
	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext pageTree, PageResources res, DestinationTable destTable, float dpi) {
		PdfBoolean openValue = (PdfBoolean)dict.get("Open");
		// Open stays false when the entry is absent, and a present entry is expected to be a
		// PdfBoolean.
		if (openValue != null) {
			open = openValue.getValue();
		}
	}
	
	@Override
	public void draw(Canvas canvas, boolean suppressBorder) {
		// Without a picture, nothing is drawn.
		if (getPicture() != null) {
			canvas.drawPicture(getPicture());
		}		
	}

	@Override
	public String getDefaultSubject() {
		return "Sticky note";
	}

	@Override
	public Picture getPicture() {
		return picture;
	}

	@Override
	public String getSubtype() {
		return "Popup";
	}

}
