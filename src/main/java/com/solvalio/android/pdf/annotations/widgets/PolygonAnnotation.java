/*
 * Holds a polygon annotation's vertices and keeps them in step with the dictionary's Vertices
 * array in the same way as the polyline class: readFromDictionary flips y to pageHeight - y,
 * setPageHeight marks the vertex list closed on a real height change, and onDictionaryLoaded
 * writes the vertices back and clears that mark. It also records the BE border effect style and
 * intensity when the style name is present. The intent decides dimension status, which picks Area
 * or Polygon as the default subject.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Picture;
import android.graphics.PointF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.Polygon;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

import java.util.Vector;

public class PolygonAnnotation extends ShapeAnnotation implements
		Polygon {
	private String intent;
	private boolean enabled = true;

	/**
	 * Set from BE only when its S name exists; otherwise they keep null and 0.
	 */
	private String borderEffectStyle;
	private int borderIntensity;
	/**
	 * The closed flag doubles as a pending-rewrite marker for the Vertices entry.
	 */
	private InkPath vertexList;
	private boolean dimension;

	public PolygonAnnotation(float pageHeight, String intent) {
		super(pageHeight);
		this.setIntent(intent);
		this.vertexList = new InkPath();
	}

	private void setIntent(String intent) {
		this.intent = intent;
		// True only for the exact intent PolygonDimension; a null intent writes no IT entry and
		// skips syncMeasureDictionary.
		dimension = PdfValueUtils.equalStrings(this.intent, "PolygonDimension");

		if (this.intent != null) {
			dictionary.put("IT", new PdfName(this.intent));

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
		// With pageHeight 600, a stored y of 150 is written as 450; clearing the flag stops repeat
		// rewrites.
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
			// Each x/y pair becomes one point, so 8 numbers give 4 vertices.
			for (int t = 0; t < vertices.size(); t += 2) {
				verticeVector.add(new PointF(PdfValueUtils.toFloat(vertices
						.getObject(t)), pageHeight
						- PdfValueUtils.toFloat(vertices.getObject(t + 1))));
			}
		}
		this.vertexList = new InkPath(verticeVector);

		if (dict.get("BE") != null) {
			PdfDictionary beProperty = (PdfDictionary) dict.get("BE");
			PdfName sName = (PdfName) beProperty.get("S");
			if (sName != null) {
				int beI = PdfValueUtils.toInt(beProperty.get("I"));

				borderEffectStyle = sName.getName();
				borderIntensity = beI;
			}
		}
		super.readFromDictionary(dict, viewerContext, pageRes, destTable,
				pageHeight);
	}

	public void setPageHeight(float pageHeight) {
		// Only a real height change marks the vertices for rewriting.
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);

			vertexList.setClosed(true);
		}
	}

	public boolean isDimension() {
		return dimension;
	}

	public String getDefaultSubject() {
		return isDimension() ? "Area" : "Polygon";
	}

	public String getSubtype() {
		return "Polygon";
	}

	public Picture getPicture() {
		return picture;
	}
}
