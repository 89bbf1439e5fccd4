/*
 * Builds text-markup annotations (highlight, underline, squiggly and strike-out) from a list of
 * quadrilaterals. Quads come in through the four-argument constructor or through
 * readFromDictionary, which flips PDF y values to pageHeight - y and computes bounds. buildPaths
 * then turns each quad into a filled outline and, for non-highlight types, a stroke line. It keeps
 * each geometry twice: as an Android Path for getPicture and as a PathWriter for drawAppearance.
 * markupType, set by applyContents from the subtype, chooses between fill and stroke in all three
 * of those methods, and setPageHeight writes the quads back to the dictionary in PDF orientation.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.solvalio.android.effects.LineSegment;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.TextMarkup;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.BlendMode;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.GraphicsUtils;

import java.util.Arrays;
import java.util.Vector;

public class HighlightAnnotation extends ContentAnnotation implements
		TextMarkup {
	/**
	 * getDefaultSubject and toString return these labels.
	 */
	public static String highlightLabel = "Highlight Text";
	public static String crossOutLabel = "CrossOut Text";
	public static String underlineLabel = "Underline Text";

	private String intent = "";
	/**
	 * Holds one entry per quad, each read as four corners with y already flipped to pageHeight -
	 * y.
	 */
	private Vector<PointF[]> quadPoints;

	/**
	 * Only applyContents sets this: 0 highlight, 1 underline, 2 squiggly, 3 strike-out, -1
	 * unrecognised.
	 */
	private int markupType;
	private String subtype;

	/**
	 * Each Path/PathWriter pair is built side by side in buildPaths: the Path feeds getPicture and
	 * the writer's bytes feed drawAppearance.
	 */
	private Path strokePath;
	private PathWriter strokeShape;
	private Path fillPath;
	private PathWriter fillShape;

	/**
	 * Starts with no quads and does not call buildPaths, so fillPath stays null and getPicture
	 * returns the inherited picture; markupType keeps its default 0 and subtype stays null.
	 */
	public HighlightAnnotation(float hgt, String sub) {
		super(hgt);
		setQuadPoints(new Vector<PointF[]>());
		setIntent(sub);
	}

	/**
	 * The subject argument goes to setNote, whose applyContents writes it as Subtype and picks
	 * markupType; subType only becomes the IT intent.
	 */
	public HighlightAnnotation(String note, Vector<PointF[]> quads,
			String subject, String subType) {
		super(0);
		setContents(note);
		setNote(subject);
		this.setIntent(subType);

		if (quads != null && quads.size() > 0) {
			this.quadPoints = new Vector<PointF[]>(quads);
			PointF[] quadPts = quads.get(0);
			float minX = quadPts[0].x, minY = quadPts[0].y;
			float maxX = minX, maxY = minY;
			for (int t = 0; t < quads.size(); t++) {
				PointF[] ar = quads.get(t);
				for (int p = 0; p < 4; p++) {
					minX = Math.min(minX, ar[p].x);
					minY = Math.min(minY, ar[p].y);
					maxX = Math.max(maxX, ar[p].x);
					maxY = Math.max(maxY, ar[p].y);
				}
			}
			// Bounds cover every corner of every quad with 1 added to the maximum x and y: quads
			// spanning x 10..50 and y 100..112 give (10, 100, 51, 113).
			this.setBoundsRect(new RectF(minX, minY, maxX + 1, maxY + 1));
		} else
			this.quadPoints = new Vector<PointF[]>();

		buildPaths();
	}

	/**
	 * atan2 yields a value in (-π, π], and one added 2π lifts negatives into [0, 2π); for b
	 * directly below a in y, -π/2 becomes 3π/2.
	 */
	private double angleBetween(PointF a, PointF b) {
		double dx = b.x - a.x;
		double dy = b.y - a.y;

		double theta = Math.atan2(dy, dx);

		while (theta < 0)
			theta += 2 * Math.PI;

		return theta;
	}

	/**
	 * Returns the index of the largest angle around center, not the largest distance; only a
	 * strictly larger angle replaces the best, so on ties the earlier index wins. v must not be
	 * empty.
	 */
	private int farthestPointIndex(PointF center, Vector<PointF> v) {
		double maxTheta = angleBetween(center, v.get(0));
		int maxThetaPt = 0;
		for (int t = 1; t < v.size(); t++) {
			double tht = angleBetween(center, v.get(t));
			if (tht > maxTheta) {
				maxTheta = tht;
				maxThetaPt = t;
			}
		}

		return maxThetaPt;
	}

	/**
	 * Anything other than the five known subtypes maps to -1, for which buildPaths adds no stroke
	 * line. readFromDictionary passes updateDict false, so the parsed value is not written back.
	 */
	private void applyContents(String sub, boolean updateDict) {
		subtype = sub;
		if (dictionary != null && updateDict)
			dictionary.put("Subtype", new PdfName(sub));

		if (PdfValueUtils.equalsIgnoreCaseStrings(sub, "Highlight"))
			markupType = 0;
		else if (PdfValueUtils.equalsIgnoreCaseStrings(sub, "Underline"))
			markupType = 1;
		else if (PdfValueUtils.equalsIgnoreCaseStrings(sub, "StrikeOut"))
			markupType = 3;
		else if (PdfValueUtils.equalsIgnoreCaseStrings(sub,
				"StrikeOutTextEdit"))
			markupType = 3;
		else if (PdfValueUtils.equalsIgnoreCaseStrings(sub, "Squiggly"))
			markupType = 2;
		else
			markupType = -1;
	}

	/**
	 * Orders corners by descending angle around the centroid, which gives a consistent winding
	 * whatever order they were stored in. For example, (0,0), (10,0), (10,10), (0,10) around (5,5)
	 * have angles 225°, 315°, 45° and 135°, so the result is (10,0), (0,0), (0,10), (10,10).
	 */
	private PointF[] sortQuadPoints(PointF[] pts) {
		PointF center = new PointF((pts[0].x + pts[1].x + pts[2].x + pts[3].x)
				/ 4.0f, (pts[0].y + pts[1].y + pts[2].y + pts[3].y) / 4.0f);

		PointF[] sorted = new PointF[pts.length];
		Vector<PointF> v = new Vector<PointF>(Arrays.asList(pts));

		int t = 0;
		while (v.size() > 0) {
			int pt = farthestPointIndex(center, v);
			sorted[t] = v.get(pt);
			v.removeElementAt(pt);
			t++;
		}

		return sorted;
	}

	public String getIntent() {
		return intent;
	}

	/**
	 * Type 0 writes fillShape filled with multiply blending; every other type, including -1,
	 * strokes strokeShape, which is empty for -1. buildPaths must have run first.
	 */
	public void drawAppearance(ContentWriter writer, FormCanvas fc) {
		if (markupType == 0) {
			DrawStyle ds = new DrawStyle();
			ds.setFillColor(getAnnotationColor());
			ds.setPaintMode(PaintMode.FILL);
			ds.setBlendMode(BlendMode.MULTIPLY);

			writer.drawRawStream(fillShape.getBytes(), ds);
		} else {
			DrawStyle ds = new DrawStyle();
			ds.setStrokeColor(getAnnotationColor());
			ds.setPaintMode(PaintMode.STROKE);

			writer.drawRawStream(strokeShape.getBytes(), ds);
		}
	}

	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext viewerContext, PageResources pageRes,
			DestinationTable destTable, float pageHeight)
			throws PdfException {
		applyContents(((PdfName) dict.getExact("Subtype")).getName(), false);

		Vector<PointF[]> quadPoints = null;
		PdfArray quadProperty = (PdfArray) dict.get("QuadPoints");
		if (quadProperty != null) {
			quadPoints = new Vector<PointF[]>();
			// Reads QuadPoints eight numbers per quad; the size >= t + 8 test drops a trailing
			// group of fewer than eight.
			for (int t = 0; quadProperty.size() >= t + 8; t += 8) {
				PointF[] _quad = new PointF[4];
				for (int p = 0; p < 4; p++) {
					// With pageHeight 792, a PDF y of 700 becomes 92.
					_quad[p] = new PointF(PdfValueUtils.toFloat(quadProperty
							.getObject(p * 2 + t)), pageHeight
							- PdfValueUtils.toFloat(quadProperty.getObject(p * 2	+ t + 1)));
				}

				quadPoints.add(_quad);
			}
		}

		// Uses the same bounding-box rule as the constructor but stores the result straight into
		// bounds; with no quads, bounds is left as it was.
		if (quadPoints != null && quadPoints.size() > 0) {
			this.quadPoints = new Vector<PointF[]>(quadPoints);
			PointF[] quadPts = quadPoints.get(0);
			float minX = quadPts[0].x, minY = quadPts[0].y;
			float maxX = minX, maxY = minY;
			for (int t = 0; t < quadPoints.size(); t++) {
				PointF[] ar = quadPoints.get(t);
				for (int p = 0; p < 4; p++) {
					minX = Math.min(minX, ar[p].x);
					minY = Math.min(minY, ar[p].y);
					maxX = Math.max(maxX, ar[p].x);
					maxY = Math.max(maxY, ar[p].y);
				}
			}
			bounds = new RectF(minX, minY, maxX + 1, maxY + 1);
		} else
			this.quadPoints = new Vector<PointF[]>();

		super.readFromDictionary(dict, viewerContext, pageRes, destTable,
				pageHeight);

		// Paths are built last, so they use the bounds and state the superclass read leaves.
		buildPaths();
	}

	public void setIntent(String intent) {
		// A blank intent or a missing dictionary leaves the previous intent, initially an empty
		// string.
		if (dictionary != null && !PdfValueUtils.isBlank(intent)) {
			dictionary.put("IT", new PdfName(intent));
			this.intent = intent;
		}
	}

	public void setQuadPoints(Vector<PointF[]> quadPoints) {
		this.quadPoints = quadPoints;
	}

	public void setPageHeight(float pageHeight) {

		super.setPageHeight(pageHeight);

		// Undoes the read-time flip using the new height, writing eight reals per quad.
		PdfArray outArray = new PdfArray();
		Vector<PointF[]> pts = getQuadPoints();
		for (int j = 0; j < pts.size(); j++) {
			PointF[] quad = pts.get(j);

			for (int k = 0; k < 4; k++) {
				outArray.add(new PdfReal(quad[k].x));
				outArray.add(new PdfReal(pageHeight - quad[k].y));
			}
		}
		dictionary.put("QuadPoints", outArray);

	}

	public void draw(Canvas imgBuff, boolean renderSelection) {
		// getPicture records a fresh Picture on each call, and this line calls it twice.
		if (!isInvisible() && getPicture() != null)
			imgBuff.drawPicture(getPicture());
	}

	public void setNote(String subtype) {
		applyContents(subtype, true);
	}

	public int getMarkupType() {
		return markupType;
	}

	public void buildPaths() {
		// Corners are shifted by the bounds' top-left into annotation-local space: (110, 205) with
		// bounds starting at (100, 200) becomes (10, 5).
		float xOffset = bounds.left;
		float yOffset = bounds.top;

		fillPath = new Path();
		strokePath = new Path();

		fillShape = new PathWriter(getBounds().height());
		strokeShape = new PathWriter(getBounds().height());

		if (quadPoints != null)
			for (int t = 0; t < quadPoints.size(); t++) {
				// Sorting makes neighbouring indices real edges, so the outline does not cross
				// itself and the stroke logic below can follow an edge.
				PointF[] quad = sortQuadPoints(quadPoints.get(t));
				Path quadPath = new Path();
				quadPath.moveTo(quad[0].x - xOffset, quad[0].y - yOffset);
				fillShape.moveTo(quad[0].x - xOffset, quad[0].y - yOffset);
				// p starts at 0, so the first lineTo repeats the moveTo point; closing adds the
				// final edge.
				for (int p = 0; p < 4; p++) {
					quadPath.lineTo(quad[p].x - xOffset, quad[p].y - yOffset);
					fillShape.lineTo(quad[p].x - xOffset, quad[p].y - yOffset);
				}

				quadPath.close();
				fillShape.closePath();
				fillPath.addPath(quadPath);

				// Only types 1, 2 and 3 add stroke geometry; highlight relies on the fill alone.
				if (markupType != 0) {
					// Start from the corner with the largest y (smallest x
					// on ties)
					int ind = 0;
					float maxYv = quad[0].y;
					float maxXv = quad[0].x;
					for (int p = 0; p < quad.length; p++) {
						if ((quad[p].y > maxYv)
								|| ((quad[p].y == maxYv) && (quad[p].x < maxXv))) {
							maxYv = quad[p].y;
							maxXv = quad[p].x;
							ind = p;
						}
					}

					// ind2 and ind3 are the corners after and before the start corner in sorted
					// order, so start→ind2 is the edge the line follows and ind3 lies across from
					// it.
					int ind2 = (ind + 1) % quad.length;
					int ind3 = (ind - 1 + quad.length) % quad.length;

					// On the sorted square (10,0), (0,0), (0,10), (10,10), the start corner is
					// (0,10), which beats (10,10) on x. ind2 is (10,10), ind3 is (0,0) and ind4 is
					// (10,0), so the underline runs from (0,9) to (10,9) before the offset.
					if (markupType == 1) {
						// For underline draw the line 10% of the way
						// towards the opposite edge
						float strtX = 0.9f * maxXv + quad[ind3].x * 0.1f
								- xOffset;
						float strtY = 0.9f * maxYv + quad[ind3].y * 0.1f
								- yOffset;

						int ind4 = (ind2 + 1) % quad.length;
						float endX = quad[ind2].x * 0.9f + quad[ind4].x * 0.1f
								- xOffset;
						float endY = quad[ind2].y * 0.9f + quad[ind4].y * 0.1f
								- yOffset;

						Path tmpPath = new Path();

						tmpPath.moveTo(strtX, strtY);
						tmpPath.lineTo(endX, endY);

						strokeShape.moveTo(strtX, strtY);
						strokeShape.lineTo(endX, endY);

						strokePath.addPath(tmpPath);
					} else if (markupType == 3) {
						// For crossout draw the line 40% of the way
						// towards the opposite edge
						float strtX = 0.6f * maxXv + quad[ind3].x * 0.4f
								- xOffset;
						float strtY = 0.6f * maxYv + quad[ind3].y * 0.4f
								- yOffset;

						// On the same square, the strike-out line runs from (0,6) to (10,6).
						int ind4 = (ind2 + 1) % quad.length;
						float endX = quad[ind2].x * 0.6f + quad[ind4].x * 0.4f
								- xOffset;
						float endY = quad[ind2].y * 0.6f + quad[ind4].y * 0.4f
								- yOffset;

						Path tmpPath = new Path();

						tmpPath.moveTo(strtX, strtY);
						tmpPath.lineTo(endX, endY);

						strokeShape.moveTo(strtX, strtY);
						strokeShape.lineTo(endX, endY);

						strokePath.addPath(tmpPath);
					} else if (markupType == 2) {
						// For a squiggly line alternate every 3 units between
						// the edge and a line 12% of the way towards the
						// opposite edge

						LineSegment l1 = new LineSegment(maxXv - xOffset, maxYv
								- yOffset, quad[ind2].x - xOffset, quad[ind2].y
								- yOffset);

						// l1 is the start edge and l2 a copy moved 12% toward the opposite edge;
						// on the square they are (0,10)→(10,10) and (0,8.8)→(10,8.8).
						int ind4 = (ind2 + 1) % quad.length;
						LineSegment l2 = new LineSegment(maxXv * 0.88f
								+ quad[ind3].x * 0.12f - xOffset, maxYv * 0.88f
								+ quad[ind3].y * 0.12f - yOffset, quad[ind2].x
								* 0.88f + quad[ind4].x * 0.12f - xOffset,
								quad[ind2].y * 0.88f + quad[ind4].y * 0.12f
										- yOffset);

						Path squigglyPath = new Path();
						squigglyPath.moveTo(l1.getStart().x, l1.getStart().y);
						strokeShape.moveTo(l1.getStart().x, l1.getStart().y);
						boolean top = false;
						// Progress on both lines is scaled by l1's length, so a length of 10 gives
						// p = 3, 6, 9 and the points (3,8.8), (6,10), (9,8.8) after the start
						// (0,10). An edge of 3 units or less gets only the moveTo.
						double dist = GraphicsUtils.distance(l1.getStart(), l1.getEnd());
						for (double p = 3; p < dist; p += 3) {
							if (!top) {
								double xInc = p
										* (l2.getEnd().x - l2.getStart().x)
										/ dist;
								double yInc = p
										* (l2.getEnd().y - l2.getStart().y)
										/ dist;

								squigglyPath.lineTo(
										(float) (l2.getStart().x + xInc),
										(float) (l2.getStart().y + yInc));

								strokeShape.lineTo(
										(float) (l2.getStart().x + xInc),
										(float) (l2.getStart().y + yInc));
							} else {
								double xInc = p
										* (l1.getEnd().x - l1.getStart().x)
										/ dist;
								double yInc = p
										* (l1.getEnd().y - l1.getStart().y)
										/ dist;

								squigglyPath.lineTo(
										(float) (l1.getStart().x + xInc),
										(float) (l1.getStart().y + yInc));
								strokeShape.lineTo(
										(float) (l1.getStart().x + xInc),
										(float) (l1.getStart().y + yInc));
							}

							top = top ? false : true;
						}

						strokePath.addPath(squigglyPath);
					}
				}
			}
	}

	/**
	 * Returns the live list; edits show in the drawing only after buildPaths runs again.
	 */
	public Vector getQuadPoints() {
		return quadPoints;
	}

	public String getDefaultSubject() {
		// Squiggly and unrecognised types fall back to the highlight label.
		String sub = highlightLabel;

		if (markupType == 3)
			sub = crossOutLabel;
		else if (markupType == 1)
			sub = underlineLabel;

		return sub;
	}

	public String getSubtype() {
		return subtype;
	}

	public String toString() {
		// Unlike getDefaultSubject, squiggly and unrecognised types give an empty string here.
		String str = "";
		if (markupType == 0)
			str = highlightLabel;
		else if (markupType == 3)
			str = crossOutLabel;
		else if (markupType == 1)
			str = underlineLabel;

		return str;
	}

	public Picture getPicture() {
		// While paths exist, a new Picture is recorded on every call, sized to the bounds
		// truncated to whole units.
		if (fillPath != null) {
			picture = new Picture();
			Canvas imgBuff = picture.beginRecording((int) getBounds().width(),
					(int) getBounds().height());

			Paint p = new Paint();
			p.setColor(getAnnotationColor());

			// Highlight fills at full alpha with the multiply transfer mode; the other types
			// stroke their lines one unit wide.
			if (markupType == 0) {
				p.setAlpha(255);
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
				p.setStyle(Paint.Style.FILL);
				imgBuff.drawPath(fillPath, p);
			} else if (strokePath != null) {
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(1);
				imgBuff.drawPath(strokePath, p);
			}

			picture.endRecording();
		}
		return picture;
	}
}
