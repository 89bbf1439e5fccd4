/*
 * Holds the mutable attributes for drawing a shape (stroke and fill colours as ARGB ints, line
 * width, paint mode, an optional dash pattern and a blend mode) and reads them back through
 * getters.
 */
package com.solvalio.android.render;

import android.graphics.Color;

public class DrawStyle {
	
	/**
	 * The defaults are an opaque black stroke, a white fill, width 1 and stroke-only painting,
	 * while the dash array and blend mode start as null.
	 */
	private int strokeColor = 0xFF000000;
	private int fillColor = Color.WHITE;
	private float lineWidth = 1;
	private PaintMode paintMode = PaintMode.STROKE;
	private float dashArray[];
	private float dashPhase;
	private BlendMode blendMode;
	
	public DrawStyle(){}
	
	/**
	 * This copies the colours, paint mode, width and blend mode, and leaves the dash array and
	 * phase at null and zero.
	 */
	public DrawStyle(DrawStyle otherStyle){
		strokeColor = otherStyle.strokeColor;
		fillColor = otherStyle.fillColor;
		paintMode = otherStyle.paintMode;
		lineWidth = otherStyle.lineWidth;
		blendMode = otherStyle.blendMode;
	}
	public int getStrokeColor() {
		return strokeColor;
	}
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	
	public void setBlendMode(BlendMode blendMode) {
		this.blendMode = blendMode;
	}
	public void setPaintMode(PaintMode paintMode) {
		this.paintMode = paintMode;
	}
	/**
	 * It keeps the given array itself, so later changes to that array show through getDashArray.
	 */
	public void setDashPattern(float[] dashArray, float dashPhase) {
		this.dashArray = dashArray;
		this.dashPhase = dashPhase;
	}
	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public float[] getDashArray() {
		return dashArray;
	}

	public float getDashPhase() {
		return dashPhase;
	}

	public int getFillColor() {
		return fillColor;
	}

	public PaintMode getPaintMode() {
		return paintMode;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public BlendMode getBlendMode() {
		return blendMode;
	}
}
