/*
 * Shared base for annotations drawn from a line. readFromDictionary reads the interior colour from
 * IC and an RL Measure dictionary, whose X, D and A number-format arrays become three vectors.
 * Those vectors set scaleFactor and decimalFormat, and syncMeasureDictionary writes them back out.
 * Line-ending codes are indices into lineEndingNames. getEndingSize sizes each code, and three
 * groups of helpers emit the matching shape: into a PathWriter for written content, or as android
 * Paths. formatMeasurement turns a number into text through a chain of number formats, and
 * buildPaintStyle folds the fill and visibility flags into one DrawStyle.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.effects.DashPattern;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfNumberFormat;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Base for annotations drawn from line geometry. It holds the two line-ending codes, the interior
 * colour in interiorColor, and the X, D and A number formats read from a Measure dictionary.
 */
public abstract class ShapeAnnotation extends ContentAnnotation
implements com.solvalio.android.pdf.annotations.Shape {

	/**
	 * Line-ending code for the start point, an index into lineEndingNames; endEnding below does
	 * the same for the end point.
	 */
	protected int startEnding;
	/**
	 * Interior colour; its alpha follows the annotation colour or the last setOpacity, while its
	 * RGB comes from IC or setFillColor.
	 */
	private int interiorColor;
	protected int endEnding;
	protected boolean filled = false;
	protected String scaleRatio;
	protected float strokeWidth;
	protected float scaleFactor;
	protected Path outlinePath;
	protected Path secondaryPath;

	/**
	 * The position of each name is its numeric code, matched by the switch in getEndingSize and by
	 * the drawing branches: 0 None, 1 Square, 2 Circle, 3 Diamond, 4 OpenArrow, 5 ClosedArrow, 6
	 * Butt.
	 */
	protected static final String[] lineEndingNames = new String[]{"None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt"};
	
	/**
	 * Two decimal places until updateDecimalFormat replaces it from the last D format.
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Each vector holds PdfNumberFormat entries and is replaced whole, not appended to, when the
	 * Measure dictionary is read.
	 */
	private Vector xMeasures = new Vector();
	private Vector distances = new Vector();
	private Vector angles = new Vector();

	
	protected ShapeAnnotation(float rotation) {
		super(rotation);
		
		setLineWidth(1);
	}

	protected ShapeAnnotation(String contents){
		super(0);
		setContents(contents);
		setLineWidth(1);
	}
	
	/**
	 * Square, circle, diamond and butt scale with the line width, so a width of 2 gives 12. Arrows
	 * are measured from the bounds of the closed arrow triangle, taking twice its smaller side.
	 * Code 0 gives 1, and any other code falls through to 0.
	 */
	private float getEndingSize(int ending, float x, float x2, float y, float y2){
		float size = 0;
		Path p;
		RectF r;
		
		switch (ending){
		case 0:
			size = 1;
			break;
		case 1: 
			size = 6 * getLineWidth();
			break;
		case 2: 
		    size = 6 * getLineWidth();
		    break;
		case 3:  
		    size = 6 * getLineWidth();
			break;
		case 4:
		    p = buildArrowPath(x, y, x2, y2, true);
			r = new RectF();
			p.computeBounds(r, true);
			size = 2 * Math.min(r.width(), r.height());
			break;
		case 5: 
			p = buildArrowPath(x, y, x2, y2, true);
			r = new RectF();
			p.computeBounds(r, true);
			size = 2 * Math.min(r.width(), r.height());
			break;
		case 6:
			size = 6 * getLineWidth();
			break;
		}
		return size;
	}
	
	/**
	 * Euclid's algorithm, e.g. gcd(6, 8) goes to gcd(8, 6), then gcd(6, 2), then gcd(2, 0), giving
	 * 2.
	 */
	private int gcd(int m, int n){
		return n != 0 ? gcd (n, m % n) : m;
	}
	
	/**
	 * delta1 is a vector of length 10 × line width from the tip (x, y) toward (x2, y2). Its x part
	 * is sqrt(L² / (m² + 1)) with the sign of the run, and its y part follows from the slope m.
	 * Example: width 1 and tip (0,0) toward (10,0) give delta1 = (10,0), and the ±30° turns give
	 * barbs at about (8.66, 5) and (8.66, −5).
	 */
	private Path buildArrowPath(float x, float y, float x2, float y2, boolean closed){
		PointF delta1 = new PointF();
		if (x != x2){
			float m = (y2 - y) / (x2 - x);
			delta1.x = (float) Math.sqrt(Math.pow(10 * getLineWidth(), 2) / (Math.pow(m, 2) + 1)) * signum(x2 - x);
			delta1.y = m * delta1.x;
		} else {
			delta1.x = 0;
			delta1.y = 10 * getLineWidth() * signum(y2 - y);
		}
		Matrix matrix = new Matrix();
		matrix.setRotate((float) Math.toDegrees(Math.PI / 6));
		float[] pts = new float[]{delta1.x, delta1.y};
		matrix.mapPoints(pts);
		PointF delta2 = new PointF(pts[0], pts[1]);

		matrix.setRotate((float) Math.toDegrees(-Math.PI / 6));
		pts = new float[]{delta1.x, delta1.y};
		matrix.mapPoints(pts);
		PointF delta3 = new PointF(pts[0], pts[1]);

		Path path = new Path();
		// Closed draws the triangle tip, barb, barb, tip; open draws a V from barb through the tip
		// to the other barb.
		if (closed){
			path.moveTo(x, y);
			path.lineTo(delta2.x + x, delta2.y + y);
			path.lineTo(delta3.x + x, delta3.y + y);
			path.lineTo(x, y);
			path.close();
		} else {
			path.moveTo(delta2.x + x, delta2.y + y);
			path.lineTo(x, y);
			path.lineTo(delta3.x + x, delta3.y + y);
		}
		return path;
	}
	
	/**
	 * theta is picked so that (cos, sin) is perpendicular to the direction (adj, opp), which gives
	 * a 10-unit bar centred on (x, y) whatever the line width. Example: a line from (0,0) to
	 * (10,0) gives theta = π/2 and a bar from (0,−5) to (0,5).
	 */
	private void drawButtEnd(float x, float y, float x2, float y2, PathWriter writer){
	    float opp = y2 - y;
	    float adj = x2 - x;
	    float theta = (float) Math.atan2(adj, -opp);
	    float offsetX = (float) Math.cos(theta) * 5;
	    float offsetY = (float) Math.sin(theta) * 5;
	    
	    writer.moveTo(x - offsetX, y - offsetY);
	    writer.lineTo(x + offsetX, y + offsetY);
	}
	
	/**
	 * Same arrow geometry as buildArrowPath, which getEndingSize measures, but the strokes go into
	 * a PathWriter.
	 */
	private void drawArrowEnd(float x, float y, float x2, float y2, boolean closed, PathWriter writer){
		PointF delta1 = new PointF();
		if (x != x2){
			float m = (y2 - y) / (x2 - x);
			delta1.x = (float) Math.sqrt(Math.pow(10 * getLineWidth(), 2) / (Math.pow(m, 2) + 1)) * signum(x2 - x);
			delta1.y = m * delta1.x;
		} else {
			delta1.x = 0;
			delta1.y = 10 * getLineWidth() * signum(y2 - y);
		}
		Matrix matrix = new Matrix();
		matrix.setRotate((float) Math.toDegrees(Math.PI / 6));
		float[] pts = new float[]{delta1.x, delta1.y};
		matrix.mapPoints(pts);
		PointF delta2 = new PointF(pts[0], pts[1]);
		
		matrix.setRotate((float) Math.toDegrees(-Math.PI / 6));
		pts = new float[]{delta1.x, delta1.y};
		matrix.mapPoints(pts);
		PointF delta3 = new PointF(pts[0], pts[1]);
		
		if (closed){
			writer.moveTo(x, y);
			writer.lineTo(delta2.x + x, delta2.y + y);
			writer.lineTo(delta3.x + x, delta3.y + y);
			writer.lineTo(x, y);
		} else {
			writer.moveTo(delta2.x + x, delta2.y + y);
			writer.lineTo(x, y);
			writer.lineTo(delta3.x + x, delta3.y + y);	
		}
	}
	
	/**
	 * Path form of drawButtEnd, with the same fixed 5-unit half-length on each side of the point.
	 */
	private Path buildButtPath(float x, float y, float x2, float y2){
	    Path path = new Path();
        float opp = y2 - y;
        float adj = x2 - x;
        float theta = (float) Math.atan2(adj, -opp);
        float offsetX = (float) Math.cos(theta) * 5;
        float offsetY = (float) Math.sin(theta) * 5;
        
        path.moveTo(x - offsetX, y - offsetY);
        path.lineTo(x + offsetX, y + offsetY);
        
        return path;
	}
	
	/**
	 * Case-insensitive match against lineEndingNames; unknown names and null give −1.
	 */
	public static int indexOfLineEnding(String s){
		for (int i = 0; i < lineEndingNames.length; i++){
			if (lineEndingNames[i].equalsIgnoreCase(s)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the interior (fill) colour, not the stroke colour.
	 */
	public int getColor(){
		return interiorColor;
	}

	public boolean isFilled(){
		return filled;
	}

	public String getScaleRatio() {
		return scaleRatio;
	}

	/**
	 * The live vector is returned, so changes to it show up in the next syncMeasureDictionary.
	 */
	public Vector getXMeasures() {
		return xMeasures;
	}

	public Vector getDistances() {
		return distances;
	}
	
	
	/**
	 * Only the first X format sets the scale, and an empty or absent vector leaves scaleFactor as
	 * it was.
	 */
	protected void updateScaleFactor() {
		if (xMeasures != null && xMeasures.size() > 0){
			scaleFactor = ((PdfNumberFormat)xMeasures.get(0)).getConversionFactor();
		}
	}
	
	/**
	 * Only the last D format counts, and a fractional ("F") format keeps the current
	 * decimalFormat.
	 */
	protected void updateDecimalFormat() {
		if (distances == null || distances.size() <= 0){
			return;
		}
		PdfNumberFormat nf = (PdfNumberFormat)distances.get(distances.size() - 1);
		if (PdfValueUtils.equalStrings("F", nf.getFormat())){
			return;
		}
		// The number of decimals is the digit count of the precision minus one: 100 gives "0.00",
		// 1000 gives "0.000" and 1 gives "0".
		int decimalPlaces = new StringBuilder(String.valueOf(nf.getPrecision())).toString().length() - 1;
		String format = decimalPlaces > 0 ? new StringBuilder(String.valueOf("0")).append(".").toString() : "0";
		for (int i = 0; i < decimalPlaces; i++){
			format = new StringBuilder(String.valueOf(format)).append("0").toString();
		}
		decimalFormat = new DecimalFormat(format);
	}

	public Vector getAngles() {
		return angles;
	}
	
	/**
	 * dictionary must be set before this runs. A new Measure is made only when none exists, and
	 * the current vectors are then written into its X, D and A entries in either case.
	 */
	protected void syncMeasureDictionary() {
        PdfDictionary m = (PdfDictionary) dictionary.get("Measure");
        if (m == null) {
        	m = new PdfDictionary();
        	m.put("Type", new PdfName("Measure"));
        	m.put("Subtype", new PdfName("RL"));
        	m.put("R", new PdfString(getScaleRatio()));
        	m.put("X", new PdfArray());
        	m.put("D", new PdfArray());
        	m.put("A", new PdfArray());
        	dictionary.put("Measure", m);
        }

        PdfNumberFormat.writeNumberFormats(getXMeasures(), m.get("X"));
		
		PdfNumberFormat.writeNumberFormats(getDistances(), m.get("D"));
		
		PdfNumberFormat.writeNumberFormats(getAngles(), m.get("A"));
	}

	/**
	 * Build the style object representing the current style of this annotation.
	 */
	protected DrawStyle buildPaintStyle() {
		DrawStyle style = new DrawStyle();
		style.setLineWidth(getLineWidth());
		style.setStrokeColor(getAnnotationColor());
		style.setPaintMode(PaintMode.STROKE);
		
		// Only a DashPattern border effect is copied as dashing; any other effect is ignored.
		PathEffect pathEffect = getBorderPaint().getPathEffect();
		if (pathEffect instanceof DashPattern){
			style.setDashPattern(((DashPattern)pathEffect).getIntervals(), 
					((DashPattern)pathEffect).getPhase());
		}
		// Filled and visible gives FILLANDSTROKE, filled only gives FILL, and visible only gives
		// STROKE. With neither flag, the STROKE set above stays.
		if (isFilled() && isVisible()){
			style.setPaintMode(PaintMode.FILLANDSTROKE);
		} else if (isFilled()){
			style.setPaintMode(PaintMode.FILL);
		} else if (isVisible()){
			style.setPaintMode(PaintMode.STROKE);
		}
		if (isFilled()){
			style.setFillColor(getColor());
		}
		
		return style;
	}
	
	/**
	 * Formats one line segment of text and returns a String
	 * The first parameter indicates the value to format, 
	 * the second parameter is a Vector containing the number formats
	 */
	protected String formatMeasurement(float value, Vector formats){
		/* Needed to format the text based on it's number formats */
		StringBuffer sb = new StringBuffer();

		/* iterate over the number formats */
		for (int j = 0; j < formats.size(); j++){
			// Conversion factors multiply in turn, so each format acts on the remainder already
			// scaled by the ones before it.
			PdfNumberFormat pr = (PdfNumberFormat)formats.get(j);

			/* correct the value for scale */
			value *= pr.getConversionFactor();

			String unitAndParens = new StringBuilder(String.valueOf(PdfValueUtils.toStringOrEmpty(pr.getPrefix()))).append(pr
					.getUnit()).append(PdfValueUtils.toStringOrEmpty(pr.getSuffix())).toString();
			// Every format but the last prints the whole part and passes on the fraction. Example:
			// foot then inch with factors 1 and 12 turn 2.5 into "2" plus the foot unit, then 0.5
			// × 12 printed through decimalFormat with the inch unit.
			if (j + 1 == formats.size()){
				if (PdfValueUtils.equalStrings(pr.getFormat(), "F")){
					/* format as a fraction */
					if (value > 1){
						// The fractional part is rounded to a numerator over the precision and
						// reduced by gcd. Example: 2.25 at precision 8 gives w = 2 and "2 1/4".
						// When w reaches the precision, the whole number goes up by one instead.
						int w = (int) Math.round((value - Math.floor(value)) * pr.getPrecision());
						if (w > 0){
							if (w == pr.getPrecision()){
								sb.append(new StringBuilder(String.valueOf((int) value + 1)).append(unitAndParens)
								.toString());
							} else {
								int n = gcd(w, pr.getPrecision());
								if (n == pr.getPrecision()){
									n = 1;
								}
									sb.append(new StringBuilder(String.valueOf((int) value))
									.append(" ").append(w / n).append("/").append(pr
											.getPrecision() / n).append(unitAndParens).toString());
							}
						} else {
							sb.append(new StringBuilder(String.valueOf((int) value)).append(
									unitAndParens).toString());
						}
					} else {
						// Values up to 1 print as a bare fraction: 0.5 at precision 4 gives n = 2,
						// reduced to "1/2". A value that rounds to n = precision prints "1", and a
						// numerator that is not positive, including for negative values, prints
						// "0".
						int n = Math.round(value * pr.getPrecision());
						if (n > 0){
							if (n == pr.getPrecision()){
								sb.append("1" + unitAndParens);
							} else {
								int i = gcd(n, pr.getPrecision());
								if (i == pr.getPrecision()){
									i = 1;
								}
								sb.append(new StringBuilder(String.valueOf(n / i)).append("/").append(pr
										.getPrecision() / i).append(unitAndParens).toString());
							} 
						} else {
							sb.append("0" + unitAndParens);
						}
					}
				} else {
					/* format as a decimal value */
					sb.append(new StringBuilder(String.valueOf(decimalFormat.format(value))).append(
							unitAndParens).toString());
				}
			} else {
				sb.append(new StringBuilder(String.valueOf((int) value)).append(unitAndParens)
						.toString());
				value = (float) (value - Math.floor(value));
			}
		}
		// Trimming drops leading and trailing whitespace, such as from a prefix or suffix; an
		// empty format list yields "".
		return sb.toString().trim(); 
	}
	
	/**
	 * One ending at the start point. Square and diamond stay axis-aligned, while arrows and the
	 * butt bar are turned by the direction toward (endX, endY).
	 */
	protected void drawLineEnding(int which, float startX, float endX, float startY, float endY, PathWriter writer){
		float size = getEndingSize(which, startX, endX, startY, endY);
		if (which == 1){
			writer.appendRect(startX - size / 2, startY - size / 2, startX + size / 2, startY + size / 2);
		} else if (which == 2){
			writer.addCircle(startX, startY, size / 2);
		} else if (which == 3){
			writer.moveTo(startX - size / 2, startY);
			writer.lineTo(startX, startY - size / 2);
			writer.lineTo(startX + size / 2, startY);
			writer.lineTo(startX, startY + size / 2);
			writer.lineTo(startX - size / 2, startY);
			writer.closePath();
		} else if (which == 4){
			drawArrowEnd(startX, startY, endX, endY, false, writer);
		} else if (which == 5){
			drawArrowEnd(startX, startY, endX, endY, true, writer);
		} else if (which == 6){
		    drawButtEnd(startX, startY, endX, endY, writer);
		}
	}

	/**
	 * The end-point ending passes its own point first, so an arrow there points away from the
	 * start, i.e. outward at both ends.
	 */
	protected void drawLineEndings(int startEnd, int endEnd, float startX, float endX, float startY, float endY, PathWriter writer) {
		float size = getEndingSize(startEnd, startX, endX, startY, endY);
		if (startEnd == 1){
			writer.appendRect(startX - size / 2, startY - size / 2, startX + size / 2, startY + size / 2);
		} else if (startEnd == 2){
			writer.addCircle(startX, startY, size / 2);
		} else if (startEnd == 3){
			writer.moveTo(startX - size / 2, startY);
			writer.lineTo(startX, startY - size / 2);
			writer.lineTo(startX + size / 2, startY);
			writer.lineTo(startX, startY + size / 2);
			writer.lineTo(startX - size / 2, startY);
			writer.closePath();
		} else if (startEnd == 4){
			drawArrowEnd(startX, startY, endX, endY, false, writer);
		} else if (startEnd == 5){
			drawArrowEnd(startX, startY, endX, endY, true, writer);
		} else if (startEnd == 6){
		    drawButtEnd(startX, startY, endX, endY, writer);
		}		

		size = getEndingSize(endEnd, startX, endX, startY, endY);
		if (endEnd == 1){
			writer.appendRect(endX - size / 2, endY - size / 2, endX + size / 2, endY + size / 2);
		} else if (endEnd == 2){
			writer.addCircle(endX, endY, size / 2);
		} else if (endEnd == 3){
			writer.moveTo(endX - size / 2, endY);
			writer.lineTo(endX, endY - size / 2);
			writer.lineTo(endX + size / 2, endY);
			writer.lineTo(endX, endY + size / 2);
			writer.lineTo(endX - size / 2, endY);
			writer.closePath();
		} else if (endEnd == 4){
			drawArrowEnd(endX, endY, startX, startY, false, writer);
		} else if (endEnd == 5){
			drawArrowEnd(endX, endY, startX, startY, true, writer);
		} else if (endEnd == 6){
		    drawButtEnd(endX, endY, startX, startY, writer);
		}
	}

	@Override
	protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources pageResources, DestinationTable destTable, float rotation) throws PdfException {
		try {
			// A missing or invalid IC array throws AnnotationException and marks the shape
			// unfilled. filled is set only after the conversion succeeds, and the alpha comes from
			// getAnnotationColor.
			int interior = AppearanceUtil.colorFromArray((PdfArray) dict.get("IC"));
			filled = true;
			this.interiorColor = Color.argb(Color.alpha(getAnnotationColor()), Color.red(interior), Color.green(interior), Color.blue(interior));
		} catch (AnnotationException e) {
			filled = false;
		}
		// The Measure dictionary is optional; every entry that is absent or of the wrong type
		// keeps its current value.
		PdfDictionary measure = (PdfDictionary) dict.get("Measure");
		if (measure != null) {
			PdfObject type = measure.get("Type");
			PdfObject subtype = measure.get("Subtype");
			// Only a dictionary typed Measure whose Subtype is absent or RL is read; any other is
			// ignored whole.
			if (type != null && type.isName("Measure") && (subtype == null || subtype.isName("RL"))) {
				PdfObject ratio = measure.get("R");
				if (ratio != null && ratio instanceof PdfString) {
					scaleRatio = ((PdfString) ratio).getString();
				}
				PdfObject x = measure.get("X");
				if (x != null && x instanceof PdfArray) {
					xMeasures = PdfNumberFormat.readNumberFormats((PdfArray) x);
					updateScaleFactor();
				}
				PdfObject d = measure.get("D");
				if (d != null && d instanceof PdfArray) {
					distances = PdfNumberFormat.readNumberFormats((PdfArray) d);
					updateDecimalFormat();
				}
				PdfObject a = measure.get("A");
				if (a != null && a instanceof PdfArray) {
					angles = PdfNumberFormat.readNumberFormats((PdfArray) a);
				}
			}
		}
		// The interior colour and measure fields are read before the superclass reads the shared
		// annotation fields.
		super.readFromDictionary(dict, context, pageResources, destTable, rotation);
	}

	/**
	 * The array needs at least two entries, each a PdfName. An unknown name leaves its slot at 0,
	 * which is the None code.
	 */
	protected int[] parseLineEndings(PdfArray endings){
		int[] tmp = new int[2];
		int temp = ShapeAnnotation.indexOfLineEnding(((PdfName)endings.get(0)).getName());
		if (temp != -1){
			tmp[0] = temp;
		}
		temp = ShapeAnnotation.indexOfLineEnding(((PdfName)endings.get(1)).getName());
		if (temp != -1){
			tmp[1] = temp;
		}
		return tmp;
	}

	/**
	 * Android Path version of drawLineEndings. A slot stays null for code 0 or any code outside
	 * 1–6.
	 */
	protected Path[] buildEndingPaths(int startEnd, int endEnd, float startX, float endX, float startY, float endY) {
		/* returns 2 Paths, one for each end */
		Path[] endPaths = new Path[2];
		float size = getEndingSize(startEnd, startX, endX, startY, endY);
		if (startEnd == 1){
			RectF r = new RectF(startX - size / 2, startY - size / 2, startX + size / 2, startY + size / 2);
			Path temp = new Path();
			temp.addRect(r, Path.Direction.CW);
			endPaths[0] = temp;
		} else if (startEnd == 2){
			RectF oval = new RectF(startX - size / 2, startY - size / 2, startX + size / 2, startY + size / 2);
			Path temp = new Path();
			// A full 360° arc is used so the circle is an ordinary closed contour.
			temp.addArc(oval, 0, 360);
			endPaths[0] = temp;
		} else if (startEnd == 3){
			Path temp = new Path();
			temp.moveTo(startX - size / 2, startY);
			temp.lineTo(startX, startY - size / 2);
			temp.lineTo(startX + size / 2, startY);
			temp.lineTo(startX, startY + size / 2);
			temp.lineTo(startX - size / 2, startY);
			temp.close();
			endPaths[0] = temp;
		} else if (startEnd == 4){
			endPaths[0] = buildArrowPath(startX, startY, endX, endY, false);
		} else if (startEnd == 5){
			endPaths[0] = buildArrowPath(startX, startY, endX, endY, true);
		} else if (startEnd == 6){
		    endPaths[0] = buildButtPath(startX, startY, endX, endY);
		}

		size = getEndingSize(endEnd, startX, endX, startY, endY);
		if (endEnd == 1){
			RectF r = new RectF(endX - size / 2, endY - size / 2, endX + size / 2, endY + size / 2);
			Path temp = new Path();
			temp.addRect(r, Path.Direction.CW);
			endPaths[1] = temp;
		} else if (endEnd == 2){
			RectF oval = new RectF(endX - size / 2, endY - size / 2, endX + size / 2, endY + size / 2);
			Path temp = new Path();
			temp.addArc(oval, 0, 360);
			endPaths[1] = temp;
		} else if (endEnd == 3){
			Path temp = new Path();
			temp.moveTo(endX - size / 2, endY);
			temp.lineTo(endX, endY - size / 2);
			temp.lineTo(endX + size / 2, endY);
			temp.lineTo(endX, endY + size / 2);
			temp.lineTo(endX - size / 2, endY);
			temp.close();
			endPaths[1] = temp;
		} else if (endEnd == 4){
			endPaths[1] = buildArrowPath(endX, endY, startX, startY, false);
		} else if (endEnd == 5){
			endPaths[1] = buildArrowPath(endX, endY, startX, startY, true);
		} else if (endEnd == 6){
		    endPaths[1] = buildButtPath(endX, endY, startX, startY);
		}
		return endPaths;
	}
	
	/**
	 * Writes only the ending at (endX, endY), with arrows and bar oriented away from the start
	 * point.
	 */
	protected void drawLineEndsOnCanvas(int endEnd, float startX, float endX, float startY, float endY, PathWriter writer){
		float size = getEndingSize(endEnd, startX, endX, startY, endY);
		if (endEnd == 1){
			writer.appendRect(endX - size / 2, endY - size / 2, endX + size / 2, endY + size / 2);
		} else if (endEnd == 2){
			writer.addCircle(endX, endY, size / 2);
		} else if (endEnd == 3){
			writer.moveTo(endX - size / 2, endY);
			writer.lineTo(endX, endY - size / 2);
			writer.lineTo(endX + size / 2, endY);
			writer.lineTo(endX, endY + size / 2);
			writer.lineTo(endX - size / 2, endY);
			writer.closePath();
		} else if (endEnd == 4){
			drawArrowEnd(endX, endY, startX, startY, false, writer);
		} else if (endEnd == 5){
			drawArrowEnd(endX, endY, startX, startY, true, writer);
		} else if (endEnd == 6){
		    drawButtEnd(endX, endY, startX, startY, writer);
		}
	}



	@Override
	public void draw(Canvas canvas, boolean partialRendering) {
		// Nothing is drawn while invisible or before a picture exists; otherwise the recorded
		// picture is replayed.
		if (isInvisible() || getPicture() == null){
			return;
		}
		
		canvas.drawPicture(getPicture());
	}
	
	/**
	 * Gives −1, 0 or 1; the arrow code uses it to point delta1 along the line toward the second
	 * point.
	 */
	protected int signum(float f){
		return f < 0 ? -1 : (f > 0 ? 1 : 0);
	}
	
	@Override
	public void setOpacity(int opacity) {
		// The interior alpha is replaced by the new opacity while its RGB stays, so fill and
		// stroke fade together.
		this.interiorColor = Color.argb(opacity, Color.red(interiorColor), Color.green(interiorColor), Color.blue(interiorColor));
		super.setOpacity(opacity);
	}

	/**
	 * Keeps the alpha from getAnnotationColor and takes only the RGB of `color`. invalidate follows so the
	 * appearance is rebuilt.
	 */
	public void setFillColor(int color) {
		filled = true;
		this.interiorColor = Color.argb(Color.alpha(getAnnotationColor()), Color.red(color), Color.green(color), Color.blue(color));
		// IC stores the colour as passed in, and nothing is written when there is no dictionary.
		if (dictionary != null)
			dictionary.put("IC", AppearanceUtil.colorToArray(color));
		invalidate();;
		
	}

	public void setFilled(boolean b) {
		filled = b;
		// When b is false, dictionary must be non-null. Setting true does not write IC, and the
		// previous interiorColor is reused.
		if(!b)
			dictionary.remove("IC");
		invalidate();;
	}
}
