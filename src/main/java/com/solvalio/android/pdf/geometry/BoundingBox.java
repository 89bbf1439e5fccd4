/*
 * Keeps an axis-aligned rectangle, starting from a Path's bounds, and offers edge and size getters
 * plus union and intersection. union changes this box in place, while unionWith, intersectWith and
 * copy each build a new box from a copy of this rectangle.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.Path;
import android.graphics.RectF;

public class BoundingBox {
	
	private RectF bounds = new RectF();

	public BoundingBox(Path path){
		// With exact set to false, Android computes bounds from the path's control points, so a
		// curved path can get a box larger than its drawn outline.
		path.computeBounds(bounds, false);
	}

	
	/**
	 * set copies the four edges, so the new box never shares its RectF with the source.
	 */
	private BoundingBox(RectF r){
			bounds.set(r);
	}


	public double getLeft() {

		return bounds.left;
	}


	public boolean intersects(BoundingBox other) {
		
		return RectF.intersects(other.bounds, bounds);
	}


	public double getRight() {
		
		return bounds.right;
	}


	public void union(BoundingBox other) {

		bounds.union(other.bounds);
	}


	public double getBottom() {

		return bounds.bottom;
	}


	public BoundingBox unionWith(BoundingBox other) {

		BoundingBox ret=new BoundingBox(bounds);
		ret.bounds.union(other.bounds);
		
		return ret;
	}


	@Override
	public Object clone() {

		return copy();
	}


	public double getTop() {

		return bounds.top;
	}


	public BoundingBox intersectWith(BoundingBox other) {
		BoundingBox ret = new BoundingBox(bounds);
		// RectF.intersect returns false and leaves the rectangle unchanged when the two boxes do
		// not overlap, so the result is replaced by an empty rectangle.
		if (!ret.bounds.intersect(other.bounds))
				ret.bounds = new RectF();
		return ret;
	}


	public double getWidth() {

		return bounds.width();
	}


	public double getHeight() {

		return bounds.height();
	}


	public BoundingBox copy() {

		return new BoundingBox(bounds);
	}

}
