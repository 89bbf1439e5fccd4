/*
 * Holds one named quadrilateral with a shape and line width, and turns it into a closed Android
 * Path. toPath takes the first point array, and sortByAngle orders its corners by descending angle
 * around their average point, using farthestAngleIndex and angle2D. Each corner is then passed
 * through the page's mapPoint before the corners are joined.
 */
package com.solvalio.android.pdf;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.shapes.Shape;

import com.solvalio.android.render.PdfPage;

import java.util.Arrays;
import java.util.Vector;

public class QuadShape implements QuadPointsSource
{

	/**
	 * This constructor leaves pageIndex at its default of 0.
	 */
	public QuadShape(String name, Shape shape, PointF[] pts, float lineWidth)
	{
		this.name = name;
		this.shape = shape;
		this.quadPoints = pts;
		this.lineWidth = lineWidth;
	}
	
	public QuadShape(String name, Shape shape, PointF[] pts, float lineWidth, int pgIndex)
	{
		this.name = name;
		this.shape = shape;
		this.quadPoints = pts;
		this.lineWidth = lineWidth;
		this.pageIndex = pgIndex;
	}

	/**
	 * Gives the angle of p2 as seen from center; a point equal to center gives 0.
	 */
	private double angle2D (PointF center, PointF p2){
		double dx = p2.x - center.x;
		double dy = p2.y - center.y;
		double inRads = Math.atan2 (dy, dx);

		//Normalize to the range [0, 2*PI)
		while (inRads < 0)
			inRads += 2*Math.PI;

		return inRads;
	}
	
	/**
	 * Linear scan where the comparison is strict, so on equal angles the earlier index wins.
	 */
	private int farthestAngleIndex (PointF center, Vector pts){
		
		double firstAngle = angle2D (center, (PointF)pts.get(0));
		double maxAngle = firstAngle;
		int index = 0;

		for (int i = 1;  i< pts.size(); i++){

			PointF p = (PointF)(pts.get(i));
			double nextAngle = angle2D (center, p);
			if (nextAngle > maxAngle){
				maxAngle = nextAngle;
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * Needs at least four points and averages only the first four for the center. For example,
	 * corners (0,0),(2,0),(2,2),(0,2) have center (1,1) and come out as (2,0),(0,0),(0,2),(2,2),
	 * with angles 7π/4, 5π/4, 3π/4 and π/4.
	 */
	private PointF [] sortByAngle (PointF [] pts){
		PointF [] ptArray = new PointF [pts.length];
		PointF logicalCenter = new PointF ((pts[0].x + pts[1].x + pts[2].x + pts[3].x)/4, (pts[0].y + pts[1].y + pts[2].y + pts[3].y)/4);

		//Copy points into a vector
		Vector<PointF> v = new Vector<PointF>(Arrays.asList (pts));
		
		int idx = 0;

		//While more points
		while (v.size() > 0){

			//Find the point with the largest angle
			int ndx = farthestAngleIndex (logicalCenter, v);

			//Insert in to array
			ptArray[idx++] = v.get(ndx);

			//Remove it
			v.removeElementAt(ndx);
		}

		return ptArray;
	}

	/**
	 * Uses pageQuad's points, not this object's, and only the first array with its first four
	 * sorted corners.
	 */
	public Path toPath (QuadShape pageQuad, PdfPage page)
	{
		final int numPts = 4;
		
		PointF [] sortedPts = null;

		Vector<PointF[]> quadPts = pageQuad.getQuadPoints();
		
		sortedPts = sortByAngle (quadPts.get(0));
			
		PointF pt = page.mapPoint(sortedPts[0].x, sortedPts[0].y);
		
		Path path = new Path();
		path.moveTo(pt.x,pt.y);
		
		//Draw a polygon around the points
		for (int i = 1 ; i < numPts; ++i){
			pt = page.mapPoint(sortedPts[i].x, sortedPts[i].y);
			path.lineTo(pt.x,pt.y);
		}
		path.close();
		return path;
	}

	private Shape shape;
	protected String name;
	private PointF[] quadPoints;
	private float lineWidth;
	public int pageIndex;
	
	public String getName() {
		return name;
	}

	public PointF[] getPoints() {
		return quadPoints;
	}
	
	@Override
	public Vector getQuadPoints() {
		Vector quadPointsVector = new Vector();
		quadPointsVector.add(quadPoints);
		return quadPointsVector;
	}

}
