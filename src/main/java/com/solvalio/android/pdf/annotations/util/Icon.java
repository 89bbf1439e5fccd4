/*
 * Draws small vector icons onto an Android Canvas. The static block builds a shared page icon
 * once: an outlined sheet with text lines and a folded corner. scaledIcon makes a filled curve
 * icon sized from a scale factor. Drawing translates the canvas to the target point, fills and
 * strokes the paths, and then translates back.
 */
package com.solvalio.android.pdf.annotations.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.solvalio.android.util.GraphicsUtils;

public class Icon {
	private static Path pageOutline;
	private static Path pageLines;
	private static Path curvePath;
	public static final Icon icon;
	static {
		pageOutline = new Path();
		pageOutline.moveTo(1, 1);	
		pageOutline.lineTo(17, 1);		
		pageOutline.lineTo(17, 15);	
		pageOutline.lineTo(12, 20);	
		pageOutline.lineTo(1, 20);		
		pageOutline.lineTo(1, 1);	
		// The stroke path starts as a copy of the outline, so stroking it draws the page border as
		// well as the three lines and the fold.
		pageLines = new Path(pageOutline);	
		pageLines.moveTo(4, 5);	
		pageLines.lineTo(13, 5);	
		pageLines.moveTo(4, 9);	
		pageLines.lineTo(13, 9);	
		pageLines.moveTo(4, 13);	
		pageLines.lineTo(10, 13);	
		pageLines.moveTo(17, 15);	
		pageLines.lineTo(12, 15);	
		pageLines.lineTo(12, 20);		

		curvePath = new Path();
		curvePath.moveTo(0, 10);
		curvePath.lineTo(10, 10);
		curvePath.cubicTo(5, 10, 5, 0, 5, 0);
		curvePath.cubicTo(5, 0, 5, 10, 0, 10);
		
		// The page icon measures 16 by 19 units, because its paths span x from 1 to 17 and y from
		// 1 to 20.
		icon = new Icon(pageOutline, pageLines);
	}
	
	private Path fillPath;
	private Path strokePath;
	private final static Paint strokePaint = GraphicsUtils.createStrokePaint(0.75f, Paint.Cap.ROUND, Paint.Join.ROUND);
	private int width;
	private int height;
	
	private Icon(Path fillPath) {
		this.fillPath = fillPath;
		this.strokePath = null;
		RectF bounds = new RectF();
		this.fillPath.computeBounds(bounds, true);
		width = (int)bounds.width();
		height = (int)bounds.height();
	}
	
	private Icon(Path fill, Path stroke) {
		this.fillPath = fill;
		this.strokePath = stroke;
		RectF bounds = new RectF();
		strokePath.computeBounds(bounds, true);
	
		RectF cp = new RectF();
		this.strokePath.computeBounds(cp, true);
		
		if (fill == null){
			width = (int)bounds.width();
			height = (int)bounds.height();
		}
		else if(stroke == null){
			width = (int)cp.width();
			height = (int)cp.height();
		}
		else{
			width = (int)Math.max(cp.width(), bounds.width());
			height = (int)Math.max(cp.height(), bounds.height());
		}
	}

	public static Icon scaledIcon(float scale) {
		Matrix m = new Matrix();
		// The curve spans ten units, so dividing by 10 makes scale the target size. For example,
		// scale 20 gives a factor of 2 and an icon 20 units wide.
		m.setScale(scale / 10f, scale / 10f);
		Path p = new Path(curvePath);
		p.transform(m);;
		return new Icon(p);
	}

	public int getHeight() {
		return height;
	}

	public void draw(Canvas g2d, int x, int y, int strokeColor, int fillColor, boolean withStroke) {
		// A copy of the shared static paint is passed in, so the color and style changes made
		// while drawing do not carry over to later draws.
		drawWithPaint(g2d, x, y, strokeColor, fillColor, withStroke,new Paint(strokePaint));
	}

	public void drawWithPaint(Canvas g2d, int x, int y, int strokeColor, int fillColor, boolean withStroke, Paint p) {
		p.setAntiAlias(true);
		g2d.translate(x, y);
		// Without a stroke the two colors swap, so the fill is painted in the stroke color.
		if (!withStroke) {
			int temp = fillColor;
			fillColor = strokeColor;
			strokeColor = temp;
		}
		
		if (fillPath != null) {;
			p.setColor(fillColor);
			p.setStyle(Paint.Style.FILL);
			
			g2d.drawPath(fillPath, p);
		}
		
		if (strokePath != null) {
			p.setColor(strokeColor);
			p.setStyle(Paint.Style.STROKE);

			g2d.drawPath(strokePath, p);
		}
		// Undoing the translation returns the canvas transform to the state the caller passed in.
		g2d.translate(-x, -y);
	}

	public int getWidth() {

		return width;
	}
	
}
