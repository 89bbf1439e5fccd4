/*
 * Holds a polyline annotation's vertices and keeps them in step with the dictionary's Vertices
 * array. readFromDictionary parses the vertices with y flipped to pageHeight - y and, when LE
 * names line endings, builds ending paths from the first and last segments. On a real height
 * change, setPageHeight marks the vertex list closed, and onDictionaryLoaded uses that mark to
 * write the vertices back in PDF orientation and then clear it. The intent decides whether the
 * annotation is a dimension. No appearance content is written, and getPicture returns whatever
 * picture is already stored.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.PathGeometry;
import com.solvalio.android.pdf.annotations.Polyline;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

import java.util.Vector;

public class PolyLineAnnotation extends ShapeAnnotation implements
		Polyline {
	private String intent;
	/**
	 * Vertices in top-down page space; the closed flag is reused to mean the dictionary copy must
	 * be rewritten.
	 */
	private InkPath vertexList;
	private boolean dimension;

	/**
	 * setIntent writes to dictionary without a null check, so a non-null intent needs dictionary
	 * set by this point.
	 */
	public PolyLineAnnotation(float pageHeight, String it) {
		super(pageHeight);
		setIntent(it);
		this.vertexList = new InkPath();
	}

	private void setIntent(String it) {
		this.intent = it;

		// Only the exact intent PolyLineDimension sets dimension; a null intent gives false and
		// skips both the IT entry and syncMeasureDictionary.
		dimension = PdfValueUtils.equalStrings(intent, "PolyLineDimension");

		if (intent != null) {
			dictionary.put("IT", new PdfName(intent));

			syncMeasureDictionary();
		}
	}

	public String getIntent() {
		return intent;
	}

	/**
	 * Writes no appearance content.
	 */
	public void drawAppearance(ContentWriter writer, FormCanvas formCanvas) {
	}

	public void onDictionaryLoaded(PdfDictionary dict) {
		super.onDictionaryLoaded(dict);
		
		// With pageHeight 800, a vertex at y 100 is written as 700; clearing the flag prevents
		// another rewrite until the height changes again.
		if (vertexList.isClosed()) {
			PdfArray outArray = new PdfArray();

			for (int t = 0; t < vertexList.getPointCount(); t++) {
				PointF pt = vertexList.getPoint(t);

				outArray.add(new PdfReal(pt.x));
				outArray.add(new PdfReal(pageHeight - pt.y));
			}
			dictionary.put("Vertices", outArray);
			vertexList.setClosed(false);
		}
	}

	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext viewerContext, PageResources pageRes,
			DestinationTable destTable, float pageHeight)
			throws PdfException {
		PdfArray vertices = (PdfArray) dict.get("Vertices");

		Vector<PointF> verticeVector = new Vector<PointF>();
		if (vertices != null) {
			// Each x/y pair becomes one point, so 6 numbers give 3 vertices.
			for (int t = 0; t < vertices.size(); t += 2) {
				verticeVector.add(new PointF(PdfValueUtils.toFloat(vertices
						.getObject(t)), pageHeight
						- PdfValueUtils.toFloat(vertices.getObject(t + 1))));
			}
		}
		this.vertexList = new InkPath(verticeVector);

		PdfObject lineEnding = dict.get("LE");
		if (lineEnding != null && lineEnding instanceof PdfArray) {
			PdfArray endingArray = (PdfArray) lineEnding;
			int ending[] = parseLineEndings(endingArray);
			// Endings apply only if at least one is non-zero, and the code then reads the first
			// two and last two vertices, so at least two points are needed.
			if (ending[0] != 0 || ending[1] != 0) {
				this.startEnding = ending[0];
				this.endEnding = ending[1];

				float xOffset = bounds.left;
				float yOffset = bounds.top;

				// The start ending uses the first segment and keeps element 0 of the result; the
				// end ending uses the last segment and keeps element 1. Both use offsets from the
				// bounds' top-left as it stands before the superclass read.
				float deltaApX = (getVertexList().getPoint(0).x - xOffset);
				float deltaApX2 = (getVertexList().getPoint(1).x - xOffset);

				float deltaApY = (getVertexList().getPoint(0).y - yOffset);
				float deltaApY2 = (getVertexList().getPoint(1).y - yOffset);
				outlinePath = buildEndingPaths(ending[0], ending[1], deltaApX,
						deltaApX2, deltaApY, deltaApY2)[0];

				deltaApX = (getVertexList()
						.getPoint(getVertexList().getPointCount() - 2).x - xOffset);
				deltaApX2 = (getVertexList()
						.getPoint(getVertexList().getPointCount() - 1).x - xOffset);

				deltaApY = (getVertexList().getPoint(
						getVertexList().getPointCount() - 2).y - yOffset);
				deltaApY2 = (getVertexList()
						.getPoint(getVertexList().getPointCount() - 1).y - yOffset);

				secondaryPath = buildEndingPaths(ending[0], ending[1],
						deltaApX, deltaApX2, deltaApY, deltaApY2)[1];
			}
		}

		super.readFromDictionary(dict, viewerContext, pageRes, destTable,
				pageHeight);
	}

	public void setPageHeight(float pageHeight) {
		// An unchanged height does nothing, so the Vertices array is not marked for rewriting.
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);
			vertexList.setClosed(true);
		}
	}

	public void draw(Canvas imgBuff, boolean renderSelection) {
		// getPicture here never builds a picture, so this draws only one that is already stored.
		if (getPicture() != null)
			imgBuff.drawPicture(getPicture());
	}

	public boolean isDimension() {
		return dimension;
	}

	public PathGeometry getVertexList() {
		return vertexList;
	}

	public String getDefaultSubject() {
		// A dimension polyline reports Perimeter; any other reports Polyline.
		return isDimension() ? "Perimeter" : "Polyline";
	}

	public String getSubtype() {
		return "PolyLine";
	}

	public Picture getPicture() {
		return picture;
	}

}
