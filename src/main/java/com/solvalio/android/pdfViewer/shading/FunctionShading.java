/*
 * Paints a shading whose color at each point comes from a two-input function, by rendering the
 * visible part of a region into a bitmap one pixel at a time. The constructor takes the function
 * from the drawing cache and keeps the inverse of forM. paintClipped maps each bitmap pixel
 * through patternMatrix and then through that inverse to get the function inputs. It turns the
 * outputs into a color through the color space and draws the bitmap under the region clip.
 */
package com.solvalio.android.pdfViewer.shading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.function.PdfFunction;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.viewer.search.ViewUtils;

/**
 * 
 * Class for a shading that uses a function directly (type 1 shading).
 * 
 */
public class FunctionShading extends Shading implements PatternPainter {

    private PdfFunction function;
    private ColorSpace colorSpace;
    private Matrix inverseMatrix;
    private double[] domain = new double[] {0.0, 1.0};
    
    /**
     * Create a new function shading object.
     */
    public FunctionShading(PdfDictionary shadingDict, ViewerContext cxt, ColorSpace colorSpace, Matrix forM) throws PdfException {
        this.colorSpace = colorSpace;
        function = cxt.getDrawingCache().getFunction(shadingDict.get("Function"));
        PdfArray domainArray = (PdfArray) shadingDict.get("Domain");
        if (domainArray != null) {
            domain[0] = PdfValueUtils.toDouble(domainArray.getObject(0));
            domain[1] = PdfValueUtils.toDouble(domainArray.getObject(1));
        }        
        inverseMatrix = new Matrix();
        // forM must not be null here; ShadingFactory's dictionary overload always passes a matrix,
        // which is identity when none is given.
        forM.invert(inverseMatrix);
    }
    
    /**
     * @see com.solvalio.android.pdfViewer.shading.PatternPainter#paintClipped(Path, Canvas, Matrix, Paint)
     */
    @Override
    public void paintClipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p) {
        RectF cb = new RectF();
        region.computeBounds(cb, false);
        
        patternMatrix.mapRect(cb);
        // These checks come before save, so the early return needs no restore.
        if (cb.width() == 0 || cb.height() == 0 || cnv.quickReject(cb, Canvas.EdgeType.AA)) {
            return;
        }
        
        cnv.save();
        cnv.clipPath(region);
        // setMatrix replaces the whole canvas matrix rather than concatenating, so getClipBounds
        // reports the clip in that matrix's local space.
        cnv.setMatrix(patternMatrix);
        RectF visible = new RectF(cnv.getClipBounds());
        // cb shrinks to the visible part. A result under one pixel in either direction is skipped
        // because the bitmap size is the truncated width and height.
        if (!cb.intersect(visible) || (int) cb.width() == 0 || (int) cb.height() == 0) {
            cnv.restore();
            return;
        }
        
        Bitmap bm = Bitmap.createBitmap((int) cb.width(), (int) cb.height(), Bitmap.Config.ARGB_8888);
        try {
            Matrix transMatrix = new Matrix(inverseMatrix);
            // preConcat yields inverseMatrix * patternMatrix: a pixel position is mapped first by
            // patternMatrix and then by the inverse of forM, giving the function's two inputs.
            transMatrix.preConcat(patternMatrix);
            
            float[] pts = new float[2];
            float[] mappedPts = new float[2];
            int[] colorValues = null;
            float[] r = null;
            for (int y = 0; y < cb.height(); y++) {
                for (int x = 0; x < cb.width(); x++) {
                    pts[0] = x + cb.left;
                    pts[1] = y + cb.top;
                    transMatrix.mapPoints(mappedPts, 0, pts, 0, 1);
                    // r goes back in as the output buffer, so the evaluator can reuse it from
                    // pixel to pixel.
                    r = function.createEvaluator().evaluate(mappedPts, r);
                    // Every output is used, scaled from 0..1 to 0..255 with
                    // truncation: 0.5 gives 127.
                    if (colorValues == null || colorValues.length != r.length) {
                        // Reallocated only when the number of outputs changes.
                        colorValues = new int[r.length];
                    }
                    for (int i = 0; i < r.length; i++) {
                        colorValues[i] = (int) (255 * r[i]);
                    }
                    // toRgbIndex receives the 0..255 component values, one per function output.
                    bm.setPixel(x, y, colorSpace.toRgbIndex(colorValues));
                }
            }
            
            // The bitmap's top-left corner is placed at cb's corner in the current canvas space.
            cnv.drawBitmap(bm, cb.left, cb.top, p);
        } catch (PdfException e) {
            ViewUtils.logError(e);
        } finally {
            cnv.restore();
        }
    }

    /**
     * @see com.solvalio.android.pdfViewer.shading.PatternPainter#paintUnclipped(Path, Canvas, Matrix, Paint)
     */
    @Override
    public void paintUnclipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p) {
    }

}
