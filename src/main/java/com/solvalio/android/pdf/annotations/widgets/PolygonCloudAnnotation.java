/*
 * Holds a polygon annotation with a cloud border effect and its vertex list. Vertices are read
 * from a flat PDF array of x, y pairs, with y flipped against the page height into top-down view
 * coordinates. onDictionaryLoaded writes them back with the same flip, but only while the path is
 * marked closed. Drawing only replays the picture field, so nothing is drawn while it is null.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.SquigglyAnnotation;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

import java.util.Vector;

public class PolygonCloudAnnotation extends ShapeAnnotation implements
		SquigglyAnnotation {
	private InkPath vertices;
	private boolean hasPendingVertices =  false;
	private String variant = "PolygonCloud"; //$NON-NLS-1$

	public PolygonCloudAnnotation(float pageHeight) {
		super(pageHeight);
		// Calls dictionary.put, so this needs the dictionary in place once the superclass
		// constructor returns.
		setBorderEffect("C", 2);
		vertices = new InkPath();
	}

	@Override
	public String getIntent() {
		return variant;
	}

	@Override
	protected void drawAppearance(ContentWriter strmOut,
			FormCanvas frmCanvas) {
	}

	@Override
	public void onDictionaryLoaded(PdfDictionary dictionary) {
		super.onDictionaryLoaded(dictionary);

		// The intent is written on every load, so the stored IT always matches the variant field.
		this.dictionary.put("IT", new PdfName(variant)); //$NON-NLS-1$
		if (vertices.isClosed()) {
			PdfArray vs = new PdfArray();
			for (int i = 0; i < vertices.getPointCount(); i++) {
				PointF p = vertices.getPoint(i);
				vs.add(new PdfReal(p.x));
				vs.add(new PdfReal(pageHeight - p.y));
			}
			this.dictionary.put("Vertices", vs); //$NON-NLS-1$
			// Clearing the flag means later loads skip rewriting Vertices until the path is closed
			// again.
			vertices.setClosed(false);
		} 
	}

	@Override
	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext infoProvider, PageResources pageRes, DestinationTable dests, float pageHeight)
			throws PdfException {
		PdfArray stored = (PdfArray) dict.get("Vertices"); //$NON-NLS-1$
		Vector<PointF> vs = new Vector<PointF>();
		if (stored != null) {
			// Takes two entries per point. With pageHeight 792, [10, 700, 20, 650] gives (10, 92)
			// and (20, 142).
			for (int i = 0; i < stored.size(); i += 2) {
				vs.add(new PointF(PdfValueUtils.toFloat(stored.getObject(i)), pageHeight- PdfValueUtils.toFloat(stored.getObject(i + 1))));
			}
		}
		// A missing Vertices entry gives an empty path, which replaces any earlier vertices.
		vertices = new InkPath(vs);
		super.readFromDictionary(dict, infoProvider, pageRes, dests, pageHeight);
	}

	public void setBorderEffect(String style, int intensity) {
		dictionary.put(
				"BE", AppearanceUtil.createStyleDictionary(style, intensity)); //$NON-NLS-1$
	}

	@Override
	public void draw(Canvas canvas, boolean ignored) {
        // With no recorded picture, nothing is drawn, and the boolean argument is not used.
        if( getPicture() != null )
            canvas.drawPicture(getPicture());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#getDefaultSubject()
	 */
	@Override
	public String getDefaultSubject() {
		return "Cloud"; //$NON-NLS-1$
	}

	@Override
	public String getSubtype() {
		return "Polygon"; //$NON-NLS-1$
	}

	@Override
	public Picture getPicture() {
		return picture;
	}
}
