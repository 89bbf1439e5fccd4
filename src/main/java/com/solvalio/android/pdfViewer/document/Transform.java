/*
 * Holds one set of transform values (translation, scale, rotation, skew, four public matrix
 * coefficients and flags) with a Font and an Android Matrix, and copies them through clone.
 */
package com.solvalio.android.pdfViewer.document;

import android.graphics.Matrix;

import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.FontResolver;

public class Transform implements Cloneable {
	
	private Matrix matrix; 

	private double translateX, translateY;
	private double scale, rotation, skew;
	public double matrixA, matrixB, matrixC, matrixD;
	private int flags;
	private Font colorState;
	
	public double getTranslateX() {
		return translateX;
	}

	/**
	 * Starts with scale 1 and every other number 0, the default font and a new Matrix.
	 */
	public Transform() {
		this.translateX = this.translateY = 0;
		this.scale = 1;
		this.rotation = this.skew = 0;
		this.matrixA = this.matrixB = this.matrixC = this.matrixD = 0;
		flags = 0;
		colorState = FontResolver.getDefaultFont();
		matrix = new Matrix();
	}
	
	public double getScale() {
		return scale;
	}

	public double getTranslateY() {
		return translateY;
	}
	
	/**
	 * The Matrix is copied into a new instance, so changing the clone's matrix leaves this one
	 * alone, while the Font reference is shared.
	 */
	@Override
	public Object clone() {
		Transform transform = new Transform();
		transform.colorState = colorState;
		transform.translateX = this.translateX;
		transform.translateY = this.translateY;
		transform.scale = this.scale;
		transform.rotation = this.rotation;
		transform.matrix = new Matrix(this.matrix);
		transform.flags = this.flags;
		transform.skew = this.skew;
		transform.matrixA = this.matrixA;
		transform.matrixB = this.matrixB;
		transform.matrixC = this.matrixC;
		transform.matrixD = this.matrixD;
		return transform;
	}

}
