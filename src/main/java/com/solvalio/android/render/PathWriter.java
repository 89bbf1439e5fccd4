/*
 * Writes path geometry as PDF path operators into a growing byte buffer. It flips y against the
 * page height so callers can work in top-down coordinates. Each drawing call appends its numbers
 * and then an operator, and most of them also widen a bounds rectangle kept in the unflipped
 * coordinates. getBytes and getBounds read the accumulated result, and nothing ever resets it.
 */
package com.solvalio.android.render;

import android.graphics.Path;
import android.graphics.RectF;

import com.solvalio.android.pdf.io.ChunkedByteBuffer;

public class PathWriter {
	
	private ChunkedByteBuffer buffer;
	private RectF bounds;
	private float pageHeight;
	public PathWriter(float pageHeight){
		bounds = new RectF();
		buffer = new ChunkedByteBuffer(512);
		this.pageHeight = pageHeight;
	}
	
	// writes the number with two decimal places
	private void appendNumber(float f, boolean withSpace){
		// The sign is written on its own so the fraction maths below works on a non-negative
		// value: -1.25 gives "-" and then "1.25".
		if(f<0){
			writeText("-");
			f = -f;
		}
		long l = (long) f;
		long v = Math.round((f-l)*100);
		// Rounding can carry into the integer part: 3.999 gives l=3 and v=round(99.9)=100, so "4"
		// is written with no decimals.
		if(v==100){
			writeText(Long.toString(l+1));
		}
		else {
			writeText(Long.toString(l));
			writeText(".");
			// This pads single-digit fractions, so 2.05 comes out as "2.05" rather than "2.5".
			if(v<10)
				writeText("0");
			writeText(Long.toString(v));
		}
		if(withSpace)
			buffer.append((byte)' ');
	}
	
	private void writeText(String str) {
		buffer.append(str.getBytes());
	}
	
	private void appendOperator(String s, byte postfix){
		buffer.append(s.getBytes());
		buffer.append(postfix);
	}
	
	public void closePath(){
		writeText("h\n");
	}
	
	// y coordinates are flipped against the page height
	public void moveTo(float x, float y){
		appendNumber(x,true);
		appendNumber(pageHeight-y,true);
		appendOperator("m", (byte)' ');
		bounds.union(x, y);
	}
	
	public void addCircle(float x, float y, float r){
		// control point distance for approximating a quarter circle with a Bezier curve
		double k = 0.5522847498;
		float d = (float) (k*r);
		
		// The four quarter arcs run from the leftmost point through the top, right and bottom
		// points back to the start, and with r=10, d is about 5.52.
		moveAndCurve(x-r, y, x-r, y-d, x-d, y-r, x, y-r);
		curveTo(x+d, y-r, x+r, y-d, x+r, y);
		curveTo(x+r, y+d, x+d, y+r, x, y+r);
		curveTo(x-d, y+r, x-r, y+d, x-r, y);
		
		// curveTo leaves the bounds unchanged, so the whole circle box is added here.
		RectF rect = new RectF(x-r, y-r, x+r, y+r );
		bounds.union(rect);
	}
	
	public void appendRect(float x1, float y1, float x2, float y2){
		appendNumber(x1,true);
		// After flipping, the lower-left corner is at pageHeight-y2, and the width and height are
		// the plain coordinate differences.
		appendNumber(pageHeight-y2,true);
		appendNumber(x2-x1,true);
		appendNumber(y2-y1,true);
		appendOperator("re", (byte)' ');
		bounds.union(x1, y1, x2, y2);
	}
	
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3){
		appendNumber(x1,true);
		appendNumber(pageHeight-y1,true);
		appendNumber(x2,true);
		appendNumber(pageHeight-y2,true);
		appendNumber(x3,true);
		appendNumber(pageHeight-y3,true);
		appendOperator("c", (byte)' ');
	}

	public void moveAndCurve(float mx, float my, float x1,
			float y1, float x2, float y2, float x3, float y3) {
		appendNumber(mx,true);
		appendNumber(pageHeight-my,true);
		appendOperator("m", (byte)' ');
		curveTo(x1,y1,x2,y2,x3,y3);
		// A throwaway Android Path serves only to measure the curve's bounds in unflipped
		// coordinates.
		Path bezier = new Path();
		bezier.moveTo(mx, my);
		bezier.cubicTo(x1, y1, x2, y2, x3, y3);
		RectF curveBounds = new RectF();
		bezier.computeBounds(curveBounds,false);
		bounds.union(curveBounds);
	}
	
	public void lineTo(float x, float y) {
		appendNumber(x,true);
		appendNumber(pageHeight-y,true);
		appendOperator("l", (byte)' ');
		bounds.union(x, y);
	}

	public byte[] getBytes(){
		return buffer.toByteArray();
	}

	public RectF getBounds() {
		return bounds;
	}
}
