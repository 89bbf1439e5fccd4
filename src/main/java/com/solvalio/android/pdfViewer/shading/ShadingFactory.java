/*
 * Builds the painter for a shading. The dictionary overload turns an optional pattern Matrix entry
 * into an Android Matrix and delegates to the shading overload. That overload resolves resources
 * and the color space, then picks the painter class by ShadingType.
 */
package com.solvalio.android.pdfViewer.shading;

import android.graphics.Matrix;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.util.GraphicsUtils;

/**
 * 
 * Class for creating shading patterns.
 * 
 */
public abstract class ShadingFactory {

	/**
	 * Create a shading from the shading pattern dictionary, applying
	 * the pattern matrix if present.
	 */
	public static PatternPainter createShading(PdfDictionary dict, ViewerContext cxt, PageResources objR) throws PdfException {
		PdfDictionary shadingDict = (PdfDictionary) dict.get("Shading");
		// Starts as identity, so the forM passed on is never null and an absent Matrix entry means
		// no transform.
		Matrix forM = new Matrix();
		
		PdfArray patMatrixArray = (PdfArray) dict.get("Matrix");
		if (patMatrixArray != null) {
			// The six array entries are passed in order to GraphicsUtils.matrixValues, which
			// builds the values that setValues takes.
			forM.setValues(GraphicsUtils.matrixValues(PdfValueUtils.toFloat(patMatrixArray.getObject(0)), PdfValueUtils.toFloat(patMatrixArray.getObject(1)),
					PdfValueUtils.toFloat(patMatrixArray.getObject(2)), PdfValueUtils.toFloat(patMatrixArray.getObject(3)),
					PdfValueUtils.toFloat(patMatrixArray.getObject(4)), PdfValueUtils.toFloat(patMatrixArray.getObject(5))));
		}
		
		return createShading(shadingDict, cxt, objR, forM);
	}

	public static PatternPainter createShading(PdfDictionary shadingDict, ViewerContext cxt, PageResources objR, Matrix forM) throws PdfException {
		// Combines the enclosing resources with the shading's own Resources entry; the color space
		// is resolved against the result.
		PageResources subR = new PageResources(objR, (PdfDictionary) shadingDict.get("Resources"));
		int type = PdfValueUtils.toInt(shadingDict.get("ShadingType"));
		PdfObject colorsObj = shadingDict.get("ColorSpace");
		ColorSpace cs = cxt.getFontCache().resolveColorSpace(colorsObj, subR, cxt);
		float[] bg = null;
		PdfArray bgArray = (PdfArray) shadingDict.get("Background");
		if (bgArray != null) {
			bg = new float[bgArray.size()];
			for (int i = 0; i < bg.length; i++) {
				bg[i] = PdfValueUtils.toFloat(bgArray.getObject(i));
			}
		}		
		// ShadingType 1 is function-based, 2 is axial and 3 is radial; any other type yields null
		// rather than an exception.
		return (type == 1 ? 
				new FunctionShading(shadingDict, cxt, cs, forM) : 
				(type == 2 ? 
						(PatternPainter) new AxialShading(shadingDict, cxt, cs, forM) : 
						(type == 3 ? new RadialShading(shadingDict, cxt, cs, forM) : null))
		);
	}
	
}
