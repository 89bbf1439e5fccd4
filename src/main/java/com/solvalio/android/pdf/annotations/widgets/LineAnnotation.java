/*
 * Models a straight line annotation in top-down page coordinates, optionally an arrow or a
 * dimension line with leader lines, line endings and a caption. The endpoints are mirrored into
 * the PDF L array by syncLinePoints, with y flipped against pageHeight. Each endpoint setter calls
 * updateBounds, which rebuilds the full page-space path to size the box and, for dimension lines,
 * recomputes the measured length shown as contents. buildPath serves the bounds and the cached
 * Picture. buildLocalPath repeats the same geometry relative to the box for the PDF appearance
 * stream. Both record the leader-shifted endpoints in startX through endY and clear the cached
 * ending paths.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.Line;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.FontResolver;
import com.solvalio.android.util.GraphicsUtils;

public class LineAnnotation extends ShapeAnnotation  implements Line {
	/**
	 * The endpoints, in page coordinates with y growing downward; the L array holds the same
	 * values flipped.
	 */
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	/**
	 * The leader length shifts the drawn line at right angles to its endpoints, and the extension
	 * adds a segment past it. Both stay 0 unless they are read from LL/LLE or set by a dimension
	 * intent.
	 */
	private float leaderLength = 0f;
	private float leaderExtension = 0f; 
	/**
	 * The leader-shifted endpoints from the most recent path build.
	 */
	private float startX;
	private float startY;
	private float endX;
	private float endY;

	/**
	 * Set from the Cap entry; when true, the drawn line leaves a gap at its midpoint sized to the
	 * contents text.
	 */
	private boolean hasCaption;
	/** Line ending codes (indexes into lineEndingNames) at the start and the end. */
	private int startArrow;
	private int endArrow;
	/** The ending shapes of the last path built, filled when the line is filled. */
	private Path startArrowPath;
	private Path endArrowPath;
	private boolean isArrow;
	private boolean isDimension;
	private String intent;


	private static final Paint PAINT = GraphicsUtils.createStrokePaint(1);
	
	/**
	 * Passed to measureText when sizing the caption gap.
	 */
	private static final Transform FONT_METRICS = new Transform();
	
	private static final Matrix IDENTITY_MATRIX = new Matrix();
	static{
		IDENTITY_MATRIX.setScale(1, 1);
	}
	
	public LineAnnotation(String text, float x1, float y1, float x2, float y2, String lineIntent){
		// A pageHeight of 0 stores the L array's y values as their negatives until setPageHeight
		// supplies a real height.
		this(text, x1, y1, x2, y2, lineIntent, 0f);
	}
	
	public LineAnnotation(String text, float x1, float y1, float x2, float y2, String lineIntent, float pageHeight){
		super(pageHeight);
		
		contents = text;
		this.x1 = x1; 
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
						
		syncLinePoints();
		
		
		setIntentName(lineIntent);
		
		// updateBounds runs last because a LineDimension intent sets leader values that change the
		// path and its bounds.
		updateBounds();
	}
	
	
	/**
	 * Updates the intent name and adds the name to the annotation's dictionary
	 * @param lineIntent  The new line intent 
	 */
	private void setIntentName(String lineIntent){
		// Intent matching ignores case. Only LineArrow and LineDimension set a flag, and a null
		// intent leaves IT untouched.
		this.intent = lineIntent;
		
		isArrow = false;
		isDimension = false;
		
		if (lineIntent != null){
			dictionary.put("IT", new PdfName(lineIntent));
			
			if (PdfValueUtils.equalsIgnoreCaseStrings(lineIntent, "LineArrow")){
				isArrow = true;
			}else if (PdfValueUtils.equalsIgnoreCaseStrings(lineIntent, "LineDimension")){
				isDimension = true;
				
				// Dimension lines get a default leader of 15 and an extension of 5, which are then
				// written out as LL and LLE.
				leaderLength = 15f;
				leaderExtension = 5f;
				
				syncLineEndings();
				syncMeasureDictionary();
			}
		}
	}
	
	private void syncLineEndings(){
		if (dictionary != null && leaderLength != 0 || leaderExtension != 0){
			dictionary.put("LL", new PdfReal(getLeaderLength()));
			dictionary.put("LLE", new PdfReal(getLeaderExtension()));
		}
	}
	
	private void syncLinePoints(){
		// Without a dictionary there is nothing to mirror, so only the fields change.
		if (dictionary == null){
			return;
		}
		
		//Reuse the existing L array when it holds all four coordinates.
		PdfArray lineend = (PdfArray) dictionary.get("L");
		
		// Each y is stored as pageHeight - y; on a 792-high page, an endpoint at y 100 is written
		// as 692.
		if (lineend != null && lineend.size() >= 4){
			lineend.set(0, new PdfReal(x1));
			lineend.set(1, new PdfReal(pageHeight - y1));
			lineend.set(2, new PdfReal(x2));
			lineend.set(3, new PdfReal(pageHeight - y2));
		} else {
			lineend = new PdfArray();
			
			lineend.add(new PdfReal(x1));
			lineend.add(new PdfReal(pageHeight - y1));
			lineend.add(new PdfReal(x2));
			lineend.add(new PdfReal(pageHeight - y2));
			
			dictionary.put("L", lineend);
		}
	}
	
	private void updateMeasurement(){
		// Stores the endpoint distance in strokeWidth. For example, (0,0) to (30,40) gives 50,
		// which is multiplied by scaleFactor and formatted with getDistances() into the caption
		// text.
		strokeWidth = GraphicsUtils.distance(new PointF(x1, y1),  new PointF(x2, y2));
		
		setMeasurementText(formatMeasurement(strokeWidth * scaleFactor, getDistances()));
	}
	
	/**
	 * A dimension line shows its measured length as its caption text.
	 */
	private void setMeasurementText(String text) {
		setContents(text);
	}

	private void drawButtEnd(float x1, float y1, float x2, float y2, PathWriter pw){
		// Draws the line as two segments meeting at the midpoint. With a caption, each segment
		// stops short of the midpoint by half the text width plus 2 plus the line width, leaving
		// room for the text; without one, maskPt stays zero and the segments meet.
		PointF cap = new PointF((x1 + x2) / 2, (y1 + y2) / 2);
		
		PointF maskPt = new PointF();
		
		if (hasCaption && getContents() != null){
			float width = (float) (FontResolver.getDefaultFont().measureText(getContents().toCharArray(), FONT_METRICS) / 2.0 + 2.0);
			
			if (x1 != x2){
				float slope = (y2 - y1) / (x2 - x1);
			
				// maskPt is that gap distance d laid along the line: for slope m, x =
				// d/sqrt(m²+1), signed toward x2, and y = m·x. For example, d 10 on slope 0.75
				// gives x 8 and y 6 for a rightward line.
				maskPt.x = (float) Math.sqrt(Math.pow(width + getLineWidth(), 2) / (Math.pow(slope, 2) + 1)) * signum(x2 -x1);
				maskPt.y = maskPt.x * slope;
			} else {
				// A vertical line has no slope, so the gap runs purely along y.
				maskPt.x = 0;
				maskPt.y = (width + getLineWidth()) * signum(y2 - y1);
			}
		}
		
		pw.moveTo(x1, y1);
		pw.lineTo(cap.x - maskPt.x , cap.y - maskPt.y);
		
		pw.moveTo(cap.x + maskPt.x , cap.y + maskPt.y);
		pw.lineTo(x2, y2);
	}
	
	
	/**
	 * This page-space build of the geometry feeds updateBounds and getPicture.
	 */
	private Path buildPath(){
		float linestartX = this.x1;
		float lineendX = this.x2;
		
		float linestartY = this.y1;
		float lineendY = this.y2;
		
		Path path = new Path();
		
		// A zero-length line yields an empty path and leaves startX..endY and the cached ending
		// paths as they were.
		if (linestartX != lineendX || linestartY != lineendY){
			if (leaderLength != 0){
				// Both endpoints move by the leader length along (sin a, -cos a), which is at
				// right angles to the line. For a rightward line (a = 0), a leader of 15 moves
				// both ends 15 toward smaller y.
				float angle = computeAngle(linestartX, linestartY, lineendX, lineendY);
				
				float filleader = leaderLength;
				
				//Find the starting point as an offset from the given start.
				
				linestartX += (float) (filleader * Math.sin(angle));
				linestartY -= (float) (filleader * Math.cos(angle));
				
				lineendX += (float) (filleader * Math.sin(angle));
				lineendY -= (float) (filleader * Math.cos(angle));
			}
			
			this.startX = linestartX;
			this.startY = linestartY;
			
			this.endX = lineendX;
			this.endY = lineendY;			
			
			path.addPath(buildLinePath(linestartX, linestartY, lineendX, lineendY));
			startArrowPath = null;
			endArrowPath = null;
			
			if (endArrow != 0 || startArrow != 0){
				// buildEndingPaths returns the start and end shapes, either of which may be null.
				// They are kept in fields so getPicture can fill them.
				Path[] paths = buildEndingPaths(startArrow, endArrow, linestartX, lineendX, linestartY, lineendY);
				startArrowPath = paths[0];
				endArrowPath = paths[1];
				
				if (startArrowPath != null){
					path.addPath(startArrowPath); 
				}
				
				if (endArrowPath != null){
					path.addPath(endArrowPath);
				}
			}
			
			if (leaderLength != 0 || leaderExtension != 0){
				// Adds the leader segments at both shifted ends whenever either leader value is
				// nonzero.
				Path pth = buildArrowheadPath(linestartX, linestartY, lineendX, lineendY, leaderLength, leaderExtension);
				path.addPath(pth);
			}
			
		}
		
		return path;
		
	}
	
	private PathWriter buildLocalPath(){
		//Shift the composed path to be relative to the current annotation bounds.
		float linestartX = this.x1;
		float lineendX = this.x2;
		
		float linestartY = this.y1;
		float lineendY = this.y2;
		
		linestartX -= getBounds().left;
		lineendX -= getBounds().left;
		
		linestartY -= getBounds().top;
		lineendY -= getBounds().top;
		
		PathWriter cc = new PathWriter(getBounds().height());
		
		if (linestartX != lineendX || linestartY != lineendY){
			if (leaderLength != 0){
				float angle = computeAngle(linestartX, linestartY, lineendX, lineendY);
				
				float filleader = leaderLength;
				
				//Find the starting point as an offset from the given start.
				
				linestartX += (float) (filleader * Math.sin(angle));
				linestartY -= (float) (filleader * Math.cos(angle));
				
				lineendX += (float) (filleader * Math.sin(angle));
				lineendY -= (float) (filleader * Math.cos(angle));
			}
			
			this.startX = linestartX;
			this.startY = linestartY;
			
			this.endX = lineendX;
			this.endY = lineendY;			
			
			drawButtEnd(linestartX, linestartY, lineendX, lineendY, cc);
			
			// The cached ending paths are cleared here and not refilled, because the endings are
			// written straight into the same writer; the fill pass in drawAppearance draws its own
			// endings.
			startArrowPath = null;
			endArrowPath = null;
			
			if (endArrow != 0 || startArrow != 0){
				drawLineEndings(startArrow, endArrow, linestartX, lineendX, linestartY, lineendY, cc);
			}
		}
		
		return cc;
	}
	
	
	/**
	 * Builds one segment at each end. Each runs from the end point offset by leaderLength along
	 * one perpendicular to the end point offset by leaderExtension along the opposite
	 * perpendicular.
	 */
	private Path buildArrowheadPath(float startX, float startY, float endX, float endY, float leaderLength, float leaderExtension){
		PointF pt1 = new PointF();
		
		if (startX != endX){
			float slope = (endY - startY) / (endX - startX);
			// This uses the same along-the-line split as the caption gap, x = L/sqrt(m²+1) and y =
			// m·x; the rotation below then turns the vector perpendicular.
			pt1.x = (float) Math.sqrt(Math.pow(leaderLength, 2) / (Math.pow(slope, 2) + 1)) * signum(endX - startX);
			pt1.y = slope * pt1.x;
		}else {
			pt1.x = 0;
			pt1.y = signum(endY - startY) * leaderLength * signum(this.leaderLength);
		}

		float[] src = new float[]{pt1.x, pt1.y};
		Matrix rot = new Matrix();
		// The turn is 90 degrees with the sign of the leader length. A zero leader gives no turn,
		// but pt1 then has zero length anyway.
		rot.setRotate((float) Math.toDegrees(Math.PI / 2 * signum(this.leaderLength)));
		
		rot.mapPoints(src);
		
		pt1 = new PointF(src[0], src[1]);
		
		PointF pt2 = new PointF();
		
		if (startX != endX){
			float slope = (endY - startY) / (endX - startX);
			pt2.x = (float) Math.sqrt(Math.pow(leaderExtension, 2) / (Math.pow(slope, 2) + 1)) * signum(endX - startX);
			pt2.y = slope * pt2.x;
			
		}else {
			pt2.x = 0;
			
			pt2.y = signum(endY - startY) * leaderExtension;
		}
		
		int sign = signum(this.leaderLength);
		
		// pt2 falls back to a -90 degree turn when the leader length is 0, so the extension still
		// points to one side.
		sign = (sign == 0) ? 1 : sign;
		
		src = new float[]{pt2.x, pt2.y};
		rot = new Matrix();
		rot.setRotate((float) Math.toDegrees(-Math.PI / 2 * sign));
		
		rot.mapPoints(src);
		
		pt2 = new PointF(src[0], src[1]);
		
		Path pt = new Path();
		pt.moveTo(pt1.x + startX, pt1.y + startY);
		pt.lineTo(pt2.x + startX, pt2.y + startY);
		
		pt.moveTo(pt1.x + endX, pt1.y + endY);
		pt.lineTo(pt2.x + endX, pt2.y + endY);
		
		return pt;
	}
	
	/**
	 * The same split-at-midpoint geometry as drawButtEnd, built as an Android Path instead of PDF
	 * path bytes.
	 */
	private Path buildLinePath(float x1, float y1, float x2, float y2){
		PointF cap = new PointF((x1 + x2) / 2, (y1 + y2) / 2);
		
		PointF maskPt = new PointF();
		
		if (hasCaption && getContents() != null){
			float width = (float) (FontResolver.getDefaultFont().measureText(getContents().toCharArray(), FONT_METRICS) / 2.0 + 2.0);
			
			if (x1 != x2){
				float slope = (y2 - y1) / (x2 - x1);
				
				maskPt.x = (float) Math.sqrt(Math.pow(width + getLineWidth(), 2) / (Math.pow(slope, 2) + 1)) * signum(x2 -x1);
				maskPt.y = maskPt.x * slope;
			} else {
				maskPt.x = 0;
				maskPt.y = (width + getLineWidth()) * signum(y2 - y1);
			}
		}
		
		Path pth = new Path();
		pth.moveTo(x1, y1);
		pth.lineTo(cap.x - maskPt.x , cap.y - maskPt.y);
		
		pth.moveTo(cap.x + maskPt.x , cap.y + maskPt.y);
		pth.lineTo(x2, y2);
		
		return pth;
	}
	
	/**
	 * Returns the direction of the vector in radians within [0, 2π), and handles the axis cases
	 * without atan. For example, delta (-1,1) gives atan(-1)+π = 3π/4, and (1,-1) gives 7π/4. A
	 * zero vector gives 0.
	 */
	private float computeAngle(float startX, float startY, float endX, float endY){
		float deltaX = (endX - startX);
		float deltaY = (endY - startY);		

		float angle = 0;
		
		if (deltaX == 0){
			if (deltaY == 0){
			}else{
				angle = (float) (deltaY > 0 ? Math.PI/2 : 3*Math.PI/2);
			}
		} else if (deltaY == 0){
			if (deltaX > 0){
			} else {
				angle = (float) (Math.PI);
			}
		} else{
			angle = (deltaX < 0) ? (float) (Math.atan(deltaY / deltaX) + Math.PI) :
					(deltaY < 0) ? (float) (Math.atan(deltaY / deltaX) + 2 * Math.PI) :
						(float) Math.atan(deltaY / deltaX);
		}
		
		return angle;
	}
	

	
	@Override
	public String getIntent(){
		return intent;
	}
	
	
	public float getLeaderExtension(){
		return leaderExtension;
	}
	
	public int getEndArrow(){
		return endArrow;
	}
	
	public int getStartArrow(){
		return startArrow;
	}
	
	public String getEndArrowName(){
		// The arrow code is used directly as an index into lineEndingNames, so it must lie within
		// that table.
		return lineEndingNames[endArrow];
	}
	
	public String getStartArrowName(){
		return lineEndingNames[startArrow];
	}
	
	/**
	 * The bounds come from the full page-space path, including endings and leader lines. Every
	 * side is padded by twice the line width rounded up, so a width of 1.5 pads by 3. setBounds
	 * receives left, top and the padded width and height.
	 */
	public void updateBounds(){
		Path pt = buildPath();
		
		RectF rect = new RectF();
		pt.computeBounds(rect, true);
		
		int inflate = (int) Math.ceil(getLineWidth() * 2);
		setBounds(rect.left - inflate, rect.top - inflate, rect.width() + inflate * 2, rect.height() + inflate * 2);
		
		// Dimension lines refresh their measured length on every bounds update, so the caption
		// follows moves of the endpoints.
		if (isDimension()){
			updateMeasurement();
		}
	}
	
	public boolean isArrow(){
		return isArrow;
	}
	
	public boolean isDimension(){
		return isDimension;
	}
	
	// Distance from the given point to the line segment.
	public double distanceToPoint(double pX, double pY){
		float startX = getX1();
		float startY = getY1();
		
		float endX = getX2();
		float endY = getY2();
	  
	    float deltaX = endX - startX;
	    float deltaY = endY - startY;
		
	    double locX = pX - startX;
	    double locY = pY - startY;
	    double projSquared;

	    // A non-positive dot product puts the point behind the start, so the distance is to the
	    // start. Otherwise locX/locY are re-based to run from the point to the end, and a
	    // non-positive result puts the point past the end, so the distance is to the end.
	    if (deltaX * locX + deltaY * locY <= 0) {
	      projSquared = 0;
	    } else {
	      locX = deltaX - locX;
	      locY = deltaY - locY;
	      
	      double result = deltaX * locX + deltaY * locY;
	      
	      // In the middle case, the squared projection is subtracted to leave the squared
	      // perpendicular distance. For line (0,0)-(10,0) and point (4,3): loc becomes (6,-3), the
	      // dot product is 60, the projection is 3600/100 = 36, and the distance is sqrt(36+9-36)
	      // = 3.
	      projSquared = result <= 0 ? 0 : result * result / (deltaX * deltaX + deltaY * deltaY);
	    }
	    double distance = locY * locY + locX * locX - projSquared;
	    
		// The clamp keeps rounding from producing a negative value under the square root.
		return Math.sqrt(distance < 0 ? 0 : distance);
	}
	
	public void setEndArrow(int endArrow){
		this.endArrow = endArrow;
		
		// Bounds are recomputed because endings change the path. LE is then rewritten with both
		// names, so both codes must be valid indexes.
		updateBounds();
		
		if (dictionary != null){
			PdfArray heads = new PdfArray();
			
			heads.add(new PdfName(getStartArrowName()));
			heads.add(new PdfName(getEndArrowName()));
			
			dictionary.put("LE", heads);
		}
	}
	
	@Override
	public void drawAppearance(ContentWriter cw, FormCanvas fc){
		DrawStyle ds = buildPaintStyle();
		// The stroke pass draws the line and endings; the fill pass reuses the style with
		// getAnnotationColor as the fill color.
		PathWriter pw = buildLocalPath();
			
		if (isVisible()) { 
			ds.setPaintMode(PaintMode.STROKE);
			cw.drawRawStream(pw.getBytes(), ds);
		}
		
		
		// The fill pass recomputes the box-local, leader-shifted endpoints in the same way
		// buildLocalPath does.
		if (isFilled()){
			ds.setFillColor(getAnnotationColor());
			ds.setPaintMode(PaintMode.FILL);
			float linestartX = this.x1;
			float lineendX = this.x2;
			
			float linestartY = this.y1;
			float lineendY = this.y2;
			
			linestartX -= getBounds().left;
			lineendX -= getBounds().left;
			
			linestartY -= getBounds().top;
			lineendY -= getBounds().top;
			
			if (leaderLength != 0){
				float angle = computeAngle(linestartX, linestartY, lineendX, lineendY);
				
				linestartX += (float) (leaderLength * Math.sin(angle));
				linestartY -= (float) (leaderLength * Math.cos(angle));
				
				lineendX += (float) (leaderLength * Math.sin(angle));
				lineendY -= (float) (leaderLength * Math.cos(angle));
			}
			
			// Codes 0 and 4 get no fill, matching getPicture. Each filled ending gets its own
			// writer and its own stream.
			if (startArrow != 0 && startArrow != 4){
				pw = new PathWriter(getBounds().height());
				drawLineEnding(startArrow, linestartX, lineendX, linestartY, lineendY, pw);
				cw.drawRawStream(pw.getBytes(), ds);
			}
			
			if (endArrow != 0 && endArrow != 4){
				pw = new PathWriter(getBounds().height());
				drawLineEndsOnCanvas(endArrow, linestartX, lineendX, linestartY, lineendY, pw);
				cw.drawRawStream(pw.getBytes(), ds);
			}
		}
	}

	
	@Override
	protected void readFromDictionary(PdfDictionary annotDict, ViewerContext vc, 
			PageResources pageRes, DestinationTable destTable, float pageHeight) throws PdfException{
	
		//Parse the line endings
		PdfObject lineEndings = annotDict.get("LE");
		
		if (lineEndings != null && lineEndings instanceof PdfArray){
			int[] endings = parseLineEndings((PdfArray) lineEndings);
			startArrow = endings[0];
			endArrow = endings[1];
		}
		
		//Parse the leader length.
		leaderLength = PdfValueUtils.toFloat(annotDict.get("LL"));
		leaderExtension = PdfValueUtils.toFloat(annotDict.get("LLE"));
		hasCaption = PdfValueUtils.asBoolean(annotDict.get("Cap"), false);
		
		// Endings, leaders and the caption flag are read first, so the updateBounds call after the
		// superclass includes them in the box.
		super.readFromDictionary(annotDict, vc, pageRes, destTable, pageHeight);
		updateBounds();
	}
	
	@Override
	public boolean containsPoint(float x, float y) {
		double dist = distanceToPoint(x, y);
		// A hit needs the point to be within 50 units of the segment and also inside the bounds
		// box.
		return (dist < 50 && getBounds().contains(x, y));
	}

	@Override
	public void setPageHeight(float pageHeight) {
		// The stored y values are pageHeight - y, so a height change rebuilds L; y 100 is written
		// as 692 at height 792 and as 1000 at height 1100. LL and LLE are rewritten when either
		// value is nonzero.
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);
			
			PdfArray lineend = new PdfArray();
	
		
			lineend.add(new PdfReal(getX1()));
			lineend.add(new PdfReal(pageHeight - getY1()));
			lineend.add(new PdfReal(getX2()));
			lineend.add(new PdfReal(pageHeight - getY2()));
			
			dictionary.put("L", lineend);
			
			if (getLeaderLength() != 0 || getLeaderExtension() != 0){
				dictionary.put("LL", new PdfReal(getLeaderLength()));
		        dictionary.put("LLE", new PdfReal(getLeaderExtension()));
			}
		}
	}

	public void setEndPoint(float endX, float endY) {
		// Only a real change rewrites L and recomputes the bounds.
		if (endX != this.x2 || endY != this.y2){
			this.x2 = endX;
			this.y2 = endY;
			
			syncLinePoints();
			
			updateBounds();
		}
	}

	public void buildButtPath(float startX, float startY, float endX, float endY) {
		// Sets both endpoints at once and, if any coordinate changed, rewrites L and recomputes
		// the bounds.
		if (startX != this.x1 || startY != this.y1 || endX != this.x2 || endY != this.y2){
		this.x1 = startX;
		this.y1 = startY;
		
		this.x2 = endX;
		this.y2 = endY;
		
		syncLinePoints();
		
		updateBounds();
		}
	}

	
	public void setStartArrow(int startArrow){
		this.startArrow = startArrow;
		
		updateBounds();
		
		if (dictionary != null){
			PdfArray heads = new PdfArray();
			
			heads.add(new PdfName(getStartArrowName()));
			heads.add(new PdfName(getEndArrowName()));
			
			dictionary.put("LE", heads);
		}
	}
	
	public void setX2(float x2) {
		if (x2 != this.x2){
			this.x2 = x2;
			updateBounds();
			syncLinePoints();
		}
	}

	public void moveBy(float x, float y) {
		// Translates both endpoints by (x, y) through buildButtPath, so a move of zero changes
		// nothing.
		float startX = getX1() + x;
		float endX = getX2() + x;
		
		float startY = getY1() + y;
		float endY = getY2() + y;
		
		buildButtPath(startX, startY, endX, endY);
	}
	
	public void setY2(float y2) {
		if (y2 != this.y2) {
			this.y2 = y2;
			syncLinePoints();
			updateBounds();
		}
	}
	
	public float getX1(){
		return x1;
	}
	
	public float getX2(){
		return x2;
	}
	
	public float getY1(){
		return y1;
	}
	
	public float getY2(){
		return y2;
	}
	
	public float getLeaderLength(){
		return leaderLength;
	}

	@Override
	public String getDefaultSubject() {
		// When choosing the subject, the dimension intent takes precedence over the arrow intent.
		return isDimension() ? "Distance" : isArrow() ? "Arrow" :  "Line";
	}

	@Override
	public String getSubtype() {
		return "Line";
	}
	
	@Override
	public Picture getPicture(){
		if (picture == null){
			picture = new Picture();
			
			Canvas c = picture.beginRecording((int)getBounds().width(), (int)getBounds().height());
			// The canvas is shifted by the box's top-left corner so the page-space path from
			// buildPath lands inside the recording.
			c.translate(-getBounds().left, -getBounds().top);
			
			Paint pt = getBorderPaint();
			pt.setAntiAlias(true);
			pt.setColor(getAnnotationColor());
			pt.setStyle(Paint.Style.STROKE);
			
			if (isVisible()){
				// buildPath also refills startArrowPath and endArrowPath, which the fill step
				// below draws; when the line is invisible, they keep whatever the last build left.
				c.drawPath(buildPath(), pt);
			}
			
			// The endings are filled with getColor, while the stroke uses getAnnotationColor.
			if (isFilled()){
				pt.setStyle(Paint.Style.FILL);
				pt.setColor(getColor());
				
				if (startArrowPath != null && startArrow != 4){
					c.drawPath(startArrowPath, pt);
				}
				
				if (endArrowPath != null && endArrow != 4){
					c.drawPath(endArrowPath, pt);
				}
			}
			
			picture.endRecording();
		}
		return picture;
	}

}
