/*
 * Places one TextChunk on the page: the chunk is in text space, and the matrix maps it into page
 * space. updateCorners caches the mapped corners, the angle and the baseline, and runs on
 * construction, in setMatrix and at the end of mergeWith. mergeRuns walks runs in input order,
 * drops redrawn duplicates and joins close runs on the same line into the previous kept run.
 * Search and selection methods find character ranges in the chunk and map their corners through
 * the matrix into QuadShape or PageQuad results.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.effects.GeometryUtils;
import com.solvalio.android.effects.LineSegment;
import com.solvalio.android.pdf.PageQuad;
import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.pdf.io.PdfValueUtils;

import java.util.Vector;

public class TextRun implements Comparable {
	
	/**
	 * Maps the chunk's text space to page space; it starts as the identity.
	 */
	private Matrix matrix;
	private TextChunk chunk;
	private LineSegment baseline;
	private float angle;
	private PointF topLeft,topRight,bottomLeft,bottomRight;

	public TextRun(String s, double startChar, double endChar, Vector<Double> delta, float originalAscent, float originalDescent, float originalWidthOfSpace)
	{
		this(s,startChar,endChar,delta, originalAscent, originalDescent, originalWidthOfSpace, false);
	}
	
	public TextRun(String s, double startChar, double endChar, Vector<Double> delta, float ascent, float descent, float widthOfSpace, boolean vertical)
	{
		chunk=new TextChunk(this, s,startChar,endChar,delta, ascent, descent, widthOfSpace, vertical);
		matrix=new Matrix();
		updateCorners();
	}
	
	private void collapseSpaces(){
		chunk.collapseSpaces();
	}
	
	
	/**
	 * Compares the y ranges spanned by each run's two top points, then needs the overlap to reach
	 * 75% of either run's top-edge y span. Example: with top-edge y from 10 to 20 and from 12 to
	 * 22, the overlap is 8, and 8/10 = 0.8 passes.
	 */
	private static boolean overlapsVertically(TextRun r1, TextRun r2) {
		float a=Math.min(r1.topLeft.y, r1.topRight.y);
		float b=Math.max(r1.topLeft.y, r1.topRight.y);
		float c=Math.min(r2.topLeft.y, r2.topRight.y);
		float d=Math.max(r2.topLeft.y, r2.topRight.y);
		
		float intersectTop=Math.max(a, c);
		float intersectBottom=Math.min(b, d);
		
		return intersectTop<intersectBottom && Math.max(
				(intersectBottom-intersectTop)/(r1.topRight.y-r1.topLeft.y),
				(intersectBottom-intersectTop)/(r2.topRight.y-r2.topLeft.y))>=0.75f;
	}


	private boolean isNearZero(float f) { return Math.abs(f)<0.01; }


	private void updateBaseline() {
		float[] baselinePoints=new float[4];
		chunk.fillBaselinePoints(baselinePoints);
		matrix.mapPoints(baselinePoints);
		PointF start=new PointF(baselinePoints[0],baselinePoints[1]);
		PointF end=new PointF(baselinePoints[2],baselinePoints[3]);
		baseline=new LineSegment(start, end);
	}

	/**
	 * The points are mapped from the chunk's bounds in fillBoundsCorners order and stored under
	 * these names. The angle follows the edge from the third to the fourth point; with an identity
	 * matrix both have y = |ascent|, which gives atan2(0, advance) = 0. The baseline is rebuilt
	 * last, from the same matrix.
	 */
	private void updateCorners(){
		
		float[] points=new float[8];
		chunk.fillBoundsCorners(points);
		matrix.mapPoints(points);
		topRight=new PointF(points[0],points[1]);
		bottomLeft=new PointF(points[2],points[3]);
		topLeft=new PointF(points[4],points[5]);
		bottomRight=new PointF(points[6],points[7]);

		angle=(float) Math.atan2(bottomRight.y-topLeft.y, bottomRight.x-topLeft.x);
		updateBaseline();
	}

	/**
	 * Takes up to 10 characters before startChar and, when clipped, drops everything through the
	 * first space. Example: "the quick brown" with startChar 12 takes "e quick br" and gives
	 * "quick br".
	 */
	private static String textBefore(String s, int startChar) {
		String out;
		if (startChar-10<=0){
			out=s.substring(0, startChar);
		}
		else {
			out=s.substring(startChar-10, startChar);
			int index=out.indexOf(" ");
			if (index>=0)
				out=out.substring(index+1);
		}
		return out;
	}
	
	/**
	 * Takes up to 30 characters after endChar and, when clipped, cuts back to the last space so no
	 * partial word is left at the end.
	 */
	private static String textAfter(String s, int endChar) {
		
		String out;
		if (endChar+30>=s.length()){
			out=s.substring(endChar, s.length());
		}
		else {
			out=s.substring(endChar, endChar+30);
			int index=out.lastIndexOf(" ");
			if (index>=0)
				out=out.substring(0,index);	
		}
		return out;
	}


	/**
	 * atan2 gives radians, so runs within 0.05 rad of each other count as one line direction.
	 */
	public static boolean sameBaseline(TextRun r1, TextRun r2) {
		return Math.abs(r1.angle-r2.angle)<0.05;
	}

	/**
	 * Each input run first has its stacked duplicate characters collapsed, which changes the input
	 * runs. Merged runs are folded into prev, which is already in the output vector. Tolerances
	 * use prev.getLength(), one space width in page units. Example: a width of 5 allows merging up
	 * to a 9-unit gap.
	 */
	public static Vector<TextRun> mergeRuns(Vector<TextRun> v, boolean isRightToLeft) {
		Vector<TextRun> newv=new Vector<TextRun>();
		if (v==null || v.size()<=0)return newv;
		TextRun prev=v.get(0);
		newv.add(prev);
		prev.collapseSpaces();
		for (int i=1; i<v.size(); i++){
			TextRun curRun=v.get(i);
			curRun.collapseSpaces();
			if (sameBaseline(curRun, prev)){
				LineSegment curl=curRun.getBaseline();
				LineSegment prevl=prev.getBaseline();
				// same text drawn again at nearly the same place: drop the duplicate
				if (PdfValueUtils.equalStrings(curRun.getText(),prev.getText()) &&
						GeometryUtils.distance(curl.getStart(),prevl.getStart())<=.15*prev.getLength()) {
					// The duplicate is dropped and prev stays the kept run, so the next run is
					// compared against it.
					continue;
				}
				else{
					if (!overlapsVertically(prev, curRun)){
						newv.add(curRun);
						prev=curRun;
						continue;
					}
					// The gap runs from the end of prev's baseline to the start of the current
					// one. Left-to-right text takes its absolute value, while right-to-left keeps
					// the sign, so a run starting left of prev's end gives a negative gap and
					// always passes the limit.
					float dist=curl.getStart().x-prevl.getEnd().x;
					if (!isRightToLeft)
						dist=Math.abs(dist);
					if (dist<=1.8*prev.getLength()){
						prev.mergeWith(curRun,dist);
						continue;
					}
					else {
						newv.add(curRun);
						prev=curRun;
						continue;
					}
				}
			}
			else{
				newv.add(curRun);
			}
			// Reached only from the branch for a different angle.
			prev=curRun;
		}
		return newv;
	}

	public float getWidth() {

		return (float) (chunk.advance);
	}

	public void setMatrix(Matrix txtMatrix) {
		
		this.matrix = txtMatrix;
		updateCorners();
	}

	/**
	 * mapRect stores the axis-aligned bounds of the inverse-mapped selection, so a rotated run is
	 * tested against a rectangle in its own text space. Returns null when no character is covered.
	 */
	public QuadShape getSpanIn(RectF selBounds) {
		
		RectF origSelection=new RectF(selBounds);
		Matrix inv = new Matrix();
		matrix.invert(inv);
		inv.mapRect(origSelection);
		
		int[] chRange = chunk.findRange(origSelection);
		if (chRange[0] >= chRange[1])
			return null;
		
		String spanText = getText().substring(chRange[0], chRange[1]);
		
		float[] points=chunk.getHorizontalCorners(chRange[0], chRange[1]);
		matrix.mapPoints(points);
		PointF[] corners = new PointF[] { 
				new PointF(points[0],points[1]) , new PointF(points[2],points[3]), 
				new PointF(points[4],points[5]) , new PointF(points[6],points[7])
				 };
		return new QuadShape(spanText, null, corners, angle);
	}


	/**
	 * The text is lowercased but match is not, so match must already be lowercase to be found. The
	 * search restarts at loc + 1, so overlapping hits count: "aa" occurs twice in "aaa".
	 */
	public Vector<QuadShape> findMatches(String match, int pageNum) {
		
		Vector<QuadShape> matches= new Vector<QuadShape>();
		
		int loc = getText().toLowerCase().indexOf(match);
		while (loc > -1) {
			String matchText = getText().substring(loc, match.length() + loc);
			
			float[] startChar=chunk.getHorizontalCorners(loc, match.length() + loc);
			matrix.mapPoints(startChar);
			PointF[] shapeList = new PointF[] { 
					new PointF(startChar[0],startChar[1]) , new PointF(startChar[2],startChar[3]), 
					new PointF(startChar[4],startChar[5]) , new PointF(startChar[6],startChar[7])
					 };
			QuadShape shape = new QuadShape(matchText, null,
					shapeList, angle, pageNum);
			matches.add(shape);
			loc = getText().toLowerCase().indexOf(match, loc + 1);
		}
		
		return matches;
	}


	public void appendChar(char c, float charH) {
		
		chunk.appendChar(c,charH);
	}


	/**
	 * Only advance grows; end, bounds and the cached corners stay as they were.
	 */
	public void extendWidth(float wsPoint) {
		
		chunk.advance+=wsPoint;
	}


	public void appendRun(TextRun run) {
		
		chunk.appendChunk(run.chunk);
	}

	/**
	 * space arrives as a page-space gap and is turned back into this run's text space. Example: a
	 * matrix that scales by 2 turns a gap of 8 into 4. preConcat gives inv × curRun.matrix, which
	 * maps the other run's text space into this run's, so its chunk can be appended directly. The
	 * corners are refreshed afterwards.
	 */
	public void mergeWith(TextRun curRun, float space){
		
		Matrix inv = new Matrix();
		matrix.invert(inv);	
		float[] spacePoints=new float[] { space,0 };
		inv.mapVectors(spacePoints);
		space=spacePoints[0];
		Matrix mat=new Matrix(inv);
		mat.preConcat(curRun.matrix);
		TextChunk newChunk=curRun.chunk.transform(mat);
		chunk.appendChunk(space, newChunk);
		updateCorners();
	}


	/**
	 * Indices are clamped to the character count, and null is returned for an empty range.
	 * Vertical corners end the last character at end rather than advance.
	 */
	public PointF[] getCornersRange(int startIdx, int endIdx) {
		
		if (startIdx<0) startIdx=0;
		if (endIdx>getCharCount()) endIdx=getCharCount();

		if (startIdx>=endIdx)return null;
		float[] points=chunk.getVerticalCorners(startIdx, endIdx);
		matrix.mapPoints(points);
		PointF[] list=new PointF[] {
				new PointF(points[0],points[1]),new PointF(points[2],points[3]),
				new PointF(points[4],points[5]), new PointF(points[6],points[7])
		};
		return list;
	}


	public LineSegment getBaseline() {
		
		return baseline;
	}


	public String getText(int sel_start, int sel_end) {
		return chunk.substring(sel_start,sel_end);
	}


	public Vector<PageQuad> findMatchesWithContext(String match, int pageNum) {
		Vector<PageQuad> matches = new Vector<PageQuad>();
		int loc = getText().toLowerCase().indexOf(match);
		while (loc > -1) {
			String matchText = getText().substring(loc, match.length() + loc);
			String textBefore = textBefore(getText(), loc);
			String textAfter = textAfter(getText(), match.length()+loc);
			float[] startChar=chunk.getHorizontalCorners(loc, match.length() + loc);
			matrix.mapPoints(startChar);
			PointF[] shapeList = new PointF[] { 
					new PointF(startChar[0],startChar[1]) , new PointF(startChar[2],startChar[3]), 
					new PointF(startChar[4],startChar[5]) , new PointF(startChar[6],startChar[7])
					 };
			PageQuad shape = new PageQuad(pageNum, textBefore, matchText,
					textAfter, null, shapeList, angle);
			matches.add(shape);
			loc = getText().toLowerCase().indexOf(match, loc + 1);
		}
		return matches;
	}


	/**
	 * Traces left-bottom, right-bottom, right-top, left-top of the end-based box, giving one
	 * closed quadrilateral.
	 */
	public Path toPath() {
		PointF[] corners=getCorners();
		Path path=new Path();
		
		path.moveTo(corners[2].x,corners[2].y);
		path.lineTo(corners[3].x,corners[3].y);
		path.lineTo(corners[1].x,corners[1].y);
		path.lineTo(corners[0].x,corners[0].y);
		path.close();
		
		return path;
	}
	
	private PointF[] getCorners(){
		float[] points=new float[8];
		chunk.fillRotatedCorners(points);
		matrix.mapPoints(points);
		
		return new PointF[] {new PointF(points[0],points[1]),new PointF(points[2],points[3]),
				new PointF(points[4],points[5]), new PointF(points[6],points[7])};
	}


	@Override
	public int compareTo(Object another) { return compareOrder((TextRun) another); }


	/**
	 * Measures one space width in page units by mapping a segment of that length along the text x
	 * axis; mergeRuns uses it as its unit of distance.
	 */
	public float getLength(){
		float[] pts={ 0,0,chunk.spaceWidth,0};
		matrix.mapPoints(pts,pts);
		return GeometryUtils.distance(pts[0], pts[1], pts[2], pts[3]);
	}
	
	public String getText() {
		return chunk.text;
	}

	public int getCharCount() {
		return chunk.getCharCount();
	}


	public boolean isEmpty() {
		return chunk.isEmpty();
	}

	
	@Override
	public String toString() {
		return chunk.toString();
	}

	/**
	 * Runs at the same angle order by start x when their lines overlap, otherwise by start y, and
	 * compare equal only when that coordinate is equal. Runs at different angles put near-horizontal ones first, otherwise
	 * order by angle.
	 */
	public int compareOrder(TextRun r){
		if (sameBaseline(this,r)){
			LineSegment l1=getBaseline();
			LineSegment l2=r.getBaseline();
			return overlapsVertically(this,r)?
					Float.compare(l1.getStart().x, l2.getStart().x):
					Float.compare(l1.getStart().y, l2.getStart().y);
		}
		else {
			// When the last branch is reached, only the other run is near horizontal, so this run
			// sorts after it.
			if (isNearZero(angle) && !isNearZero(r.angle))
				return -1;
			else if (isNearZero(angle) || !isNearZero(r.angle))
				return angle<r.angle?-1:1;
			else
				return 1;
		}
	}

}
