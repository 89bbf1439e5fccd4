/*
 * One ink stroke: an ordered Vector of PointF plus a closed flag. convertPoint appends a point at
 * the given coordinates and sets the flag, so a path reports closed once a point has been added
 * that way, unless setClosed clears it.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.PointF;

import com.solvalio.android.pdf.annotations.PathGeometry;

import java.util.Vector;

public class InkPath implements PathGeometry {
	private Vector<PointF> points;
	private boolean closed = false;
	
	public InkPath() {
		points = new Vector<PointF>();
	}
	
	public InkPath(Vector<PointF> points) {
		this.points =  points;
	}

	@Override
	public int getPointCount() {
		return points.size();
	}
	

	@Override
	public PointF convertPoint(float x, float y) {
		closed = true;
		PointF pt = new PointF(x, y);
		points.add(pt);
		return pt;
	}

	@Override
	public PointF getPoint(int i) {
		return points.get(i);
	}

	@Override
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

}
