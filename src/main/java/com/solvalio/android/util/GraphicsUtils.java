package com.solvalio.android.util;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.PointF;

import com.solvalio.android.effects.DashPattern;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfReal;

/**
 * Builds stroke paints and converts matrices between Android and PDF layouts.
 */
public class GraphicsUtils {

	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static float distance(PointF p1, PointF p2) {
		return (float) Math.sqrt((p2.y - p1.y) * (p2.y - p1.y) + (p2.x - p1.x) * (p2.x - p1.x));
	}
	
	/**
	 * Creates a stroke paint with width set to strokeWidth and default caps and joins.
	 */
	public static Paint createStrokePaint(float strokeWidth) {
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Cap.BUTT);
		paint.setStrokeJoin(Join.MITER);
		// A miter limit of 10 matches the PDF default.
		paint.setStrokeMiter(10);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}
	
	/**
	 * Returns a stroke paint set to the given strokeWidth and the given cap and join.
	 */
	public static Paint createStrokePaint(float strokeWidth, Cap cap, Join join) {
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(10);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}
	
	/**
	 * The dash pattern is applied only when it is non-null and has an even length of at least 2.
	 * Otherwise the stroke stays solid.
	 */
	public static Paint createDashedPaint(float strokeWidth, Cap cap, Join join, float[] dashPattern, float phase) {
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(10);
		paint.setStyle(Paint.Style.STROKE);
		
		// ignore dash patterns that are too short or have an odd length
		if (dashPattern != null && dashPattern.length >= 2) {
			if (dashPattern.length % 2 == 0) {
				paint.setPathEffect(new DashPattern(dashPattern, phase));
			}
		}
		return paint;
	}
	
	/**
	 * Returns a stroke paint with BUTT caps and miter joins set to the given dash pattern and with
	 * phase set to 0.
	 */
	public static Paint createDashedPaint(float strokeWidth,  float[] dashPattern) {
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Cap.BUTT);
		paint.setStrokeJoin(Join.MITER);
		paint.setStrokeMiter(10);
		paint.setStyle(Paint.Style.STROKE);
		
		// ignore dash patterns that are too short or have an odd length
		if (dashPattern != null && dashPattern.length >= 2) {
			if (dashPattern.length % 2 == 0) {
				paint.setPathEffect(new DashPattern(dashPattern, 0.0F));
			}
		}
		return paint;
	}
	
	/**
	 * Writes the given matrix as a PDF array.
	 */
	public static void writeMatrix(PdfArray array, Matrix m) {
		float[] vals = new float[9];
		m.getValues(vals);
		
		// add the matrix to the array, change the order to canonical PDF
		array.add(new PdfReal(vals[Matrix.MSCALE_X]));
		array.add(new PdfReal(vals[Matrix.MSKEW_Y]));
		array.add(new PdfReal(vals[Matrix.MSKEW_X]));
		array.add(new PdfReal(vals[Matrix.MSCALE_Y]));
		array.add(new PdfReal(vals[Matrix.MTRANS_X]));
		array.add(new PdfReal(vals[Matrix.MTRANS_Y]));
	}
	
	/**
	 * Returns the values of a transformation matrix in Android order
	 * $0		$1		$2
	 * $3		$4		$5
	 * $6		$7		$8
	 */
	public static float[] matrixValues(float pdfM0, float pdfM1, float pdfM2, float pdfM3, float pdfM4, float pdfM5) {
		// Inverse of writeMatrix. E.g. PDF [1 0 0 1 10 20] becomes {1,0,10, 0,1,20, 0,0,1}.
		return new float[] { pdfM0, pdfM2, pdfM4, pdfM1, pdfM3, pdfM5, 0, 0, 1};
	}

	public static float[] toFloatArray(PdfArray pdfArray) {
		float[] array;
		// An empty array gives an empty result. A single value is repeated so the result
		// has two entries, e.g. [3] becomes {3,3}.
		if (pdfArray.size() > 1) {
			array = new float[pdfArray.size()];
			for (int i = 0; i < pdfArray.size(); ++i) {
				array[i] = PdfValueUtils.toFloat(pdfArray.getObject(i));
			}
		} else if (pdfArray.size() == 0) {
			array = new float[0];
		} else {
			array = new float[2];
			array[0] = array[1] = PdfValueUtils.toFloat(pdfArray.getObject(0));
		}
		return array;
	}
}
