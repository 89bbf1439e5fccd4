/*
 * Renders a page content stream straight onto an Android Canvas through the hooks of
 * ContentStreamProcessor. Path operators build currentPath. A painting operator fills or strokes
 * it through the state's painters and then applies any pending W or W* clip. Images, forms,
 * patterns and text draw onto the current canvas. While a soft mask is active, canvas points at an
 * offscreen ARGB bitmap and layerCanvas holds the real target. Clips, matrix changes and saves go
 * to both so they stay aligned, and the bitmap is composited back when applySoftMask or
 * restoreState removes the mask.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.images.BaseImage;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Stack;

public class CanvasRenderer extends ContentStreamProcessor {

    /**
     * The canvas all drawing goes to. While a soft mask layer is open, it is the offscreen
     * bitmap's canvas, not the one passed in.
     */
    protected Canvas canvas;

    /**
     * Matrix handed to soft masks and forms when they draw, kept apart from the accumulated
     * state.ctm.
     */
    private Matrix baseMatrix;
    private Path currentPath;
    /**
     * Current point and start of the current subpath. v reads the current point, and h moves it
     * back to the start.
     */
    private float curX, curY, startX, startY;
    /**
     * Clip-bound size of the original canvas, used to size each offscreen layer bitmap.
     */
    int width;

    int height;

    /**
     * Non-null only while a soft mask layer is open; it holds the canvas to return to when the
     * layer is flushed.
     */
    private Canvas layerCanvas;
    private Bitmap layerBitmap;

    /**
     * Last clip shape set by W or W*, starting as the canvas clip-bounds rectangle. drawPattern
     * paints inside it, and each new layer canvas is clipped to it.
     */
    private Path clipPath;

    public CanvasRenderer(PageResources res, ViewerContext grs, Canvas canvas, Matrix baseMatrix) {
        super(res, grs);
        this.canvas = canvas;
        this.baseMatrix = baseMatrix;
        clipPath = new Path();
        // With a null canvas, clipPath stays empty and width and height stay 0.
        if (this.canvas != null) {
            clipPath.addRect(new RectF(this.canvas.getClipBounds()), Path.Direction.CW);
        }
        if (canvas != null) {
            width = canvas.getClipBounds().width();
            height = canvas.getClipBounds().height();
        }

    }

    /**
     * Lets the mask draw onto the offscreen canvas with baseMatrix, then copies the layer bitmap
     * onto the saved canvas with an identity matrix, so the bitmap lands pixel for pixel at the
     * origin. Any failure while drawing is logged, and the switch back to the saved canvas still
     * happens so rendering continues there.
     */
    private void flushLayer(SoftMask s) {
        try {
            s.draw(canvas, baseMatrix);
            layerCanvas.save();
            layerCanvas.setMatrix(new Matrix());
            layerCanvas.drawBitmap(layerBitmap, 0, 0, null);
            layerCanvas.restore();
        } catch (Throwable t) {
            ViewUtils.logError(t);
        }

        if (layerBitmap != null) {
            // The pixels are released here; each new layer allocates a fresh bitmap.
            layerBitmap.recycle();
        }

        canvas = layerCanvas;
        layerCanvas = null;
    }

    // Redirects drawing into an offscreen bitmap until the soft mask is flushed
    private void resetTextMatrix() {
        // The current canvas must be kept before canvas is replaced. The new canvas copies its
        // matrix and the last clip, so drawing lands where it would on the real canvas and inside
        // the same region.
        layerCanvas = canvas;
        layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(layerBitmap);
        canvas.setMatrix(layerCanvas.getMatrix());
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
    }

    @Override
    protected void endTextObject() {
        // The text clip gathered while showing text goes to both canvases. It is then cleared so
        // the next end of text does not apply it again.
        if (state.getTextClip() != null) {
            canvas.clipPath(state.getTextClip());
            if (layerCanvas != null) {
                layerCanvas.clipPath(state.getTextClip());
            }
            state.clearTextClip();
        }
    }

    @Override
    protected void concatMatrix(Matrix m) {
        // Both canvases take the matrix so the saved canvas stays aligned with the layer.
        // state.ctm tracks the same product for painters that are given it explicitly.
        canvas.concat(m);
        if (layerCanvas != null) {
            layerCanvas.concat(m);
        }
        state.ctm.preConcat(m);
    }

    /**
     * s, f, F, f*, b and b* close the path first. f*, b* and B* fill even-odd, while F, f, B and b
     * use nonzero winding; S and s keep the path's fill type. S and s stroke; f, F and f* fill; B,
     * B*, b and b* fill and then stroke, so the outline sits on top. n paints nothing, and any
     * other operator throws PdfException.
     */
    protected void paintPath(Path p, PdfKeyword op) throws PdfException {
        if (op.matches("s") || op.matches("F") || op.matches("f") || op.matches("f*") || op.matches("b") || op.matches("b*")) {
            p.close();
        }

        if (op.matches("f*") || op.matches("b*") || op.matches("B*")) {
            p.setFillType(Path.FillType.EVEN_ODD);
        } else if (op.matches("F") || op.matches("f") || op.matches("B") || op.matches("b")) {
            p.setFillType(Path.FillType.WINDING);
        }

        if (op.matches("S") || op.matches("s")) {
            state.getStrokePainter().drawPath(p, canvas, state.ctm, state.getStrokePaint());
        } else if (op.matches("f") || op.matches("F") || op.matches("f*")) {
            state.getFillPainter().drawPath(p, canvas, state.ctm, state.getFillPaint());
        } else if (op.matches("B*") || op.matches("b*") || op.matches("B") || op.matches("b")) {
            state.getFillPainter().drawPath(p, canvas, state.ctm, state.getFillPaint());
            state.getStrokePainter().drawPath(p, canvas, state.ctm, state.getStrokePaint());
        } else if (op.matches("n")) {
            // This operator is a path-painting no-op, used primarily for clipping.
        } else {
            throw new PdfException("Unrecognized path command: " + op.getText());
        }
    }

    @Override
    protected void applySoftMask(SoftMask s) {
        // A layer already open for the current mask is composited first; otherwise resetTextMatrix
        // would overwrite layerCanvas and lose the canvas to return to.
        if (layerCanvas != null && state.getSoftMask() != null) {
            flushLayer(state.getSoftMask());
        }
        if (s != null) {
            resetTextMatrix();
        }
        super.applySoftMask(s);
    }

    @Override
    protected void showTextArray(PdfArray a) {
        drawTextArray(a, canvas);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleOperator(PdfKeyword op, Stack s) throws PdfException {
        // Any path operator other than h starts a new path and drops a pending clip left over from
        // an earlier path.
        if (currentPath == null) {
            if (op.matches("h")) {
                // A close without an open path is ignored
                return;
            }
            currentPath = new Path();
            state.pendingClip = null;
        }

        if (op.matches("m")) {
            // Operands come off the stack in reverse, so y is popped before x.
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.moveTo(x, y);
            startX = curX = x;
            startY = curY = y;
        } else if (op.matches("l")) {
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.lineTo(x, y);
            curX = x;
            curY = y;
        } else if (op.matches("c")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y2 = PdfValueUtils.toFloat(s.pop());
            float x2 = PdfValueUtils.toFloat(s.pop());
            float y1 = PdfValueUtils.toFloat(s.pop());
            float x1 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(x1, y1, x2, y2, x3, y3);
            curX = x3;
            curY = y3;
        } else if (op.matches("v")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y2 = PdfValueUtils.toFloat(s.pop());
            float x2 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(curX, curY, x2, y2, x3, y3);
            curX = x3;
            curY = y3;
        } else if (op.matches("y")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y1 = PdfValueUtils.toFloat(s.pop());
            float x1 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(x1, y1, x3, y3, x3, y3);
            curX = x3;
            curY = y3;
        } else if (op.matches("h")) {
            // Closing moves the current point back to the subpath start, so a following v curves
            // from there.
            currentPath.close();
            curX = startX;
            curY = startY;
        } else if (op.matches("re")) {
            float h = PdfValueUtils.toFloat(s.pop());
            float w = PdfValueUtils.toFloat(s.pop());
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.moveTo(x, y);
            currentPath.lineTo(x + w, y);
            currentPath.lineTo(x + w, y + h);
            currentPath.lineTo(x, y + h);
            currentPath.close();
            startX = curX = x;
            startY = curY = y;
        } else if (op.matches("W")) {
            state.pendingClip = op.getText();
        } else if (op.matches("W*")) {
            state.pendingClip = op.getText();
        } else {
            throw new PdfException("Unrecognized path command: " + op.getText());
        }
    }

    @Override
    protected void handleInlineObject(FormXObject o) throws PdfException {
        // The form is drawn only when both it and any enclosing marked content are visible.
        boolean visible = o.isVisible();
        if (markedContent != null)
            visible &= markedContent.isVisible();

        if (visible) {
            // The save and restore keep the form's state and canvas changes from reaching the rest
            // of the page.
            saveState();
            o.paint(canvas, baseMatrix);
            restoreState();
        }
    }

    @Override
    protected void drawPattern(PatternPainter pp) {
        // The pattern fills the last clip shape with the current fill paint.
        pp.paintClipped(clipPath, canvas, state.ctm, state.getFillPaint());
    }

    @Override
    protected void drawImage(BaseImage img) {
        boolean visible = img.isVisible();
        if (markedContent != null)
            visible &= markedContent.isVisible();

        if (visible) {
            // restoreToCount undoes the image matrix concatenated below.
            int restoreCount = canvas.save();

            // Maps image pixels onto the unit square with y flipped: (px, py) becomes (px/w, 1 -
            // py/h). For a 200×100 image, pixel (0,0) lands at (0,1) and (200,100) at (1,0); the
            // matrices already on canvas then place that square on the page.
            Matrix m = new Matrix();
            m.preScale(1f / img.getWidth(), -1f / img.getHeight());
            m.preTranslate(0, -img.getHeight());

            canvas.concat(m);

            // Antialiasing is switched off only while the image draws, and the previous setting
            // comes back because the fill paint is shared with later fills.
            boolean aa = state.getFillPaint().isAntiAlias();
            state.getFillPaint().setAntiAlias(false);
            img.draw(canvas, state.getFillPaint());
            state.getFillPaint().setAntiAlias(aa);

            canvas.restoreToCount(restoreCount);

        }
    }

    @Override
    protected void showTextString(String s) {

    }

    @Override
    protected void showGlyphs(char[] ch) {
        drawGlyphs(ch, canvas);
    }

    @Override
    protected void endMarkedSection() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleShapeOperator(PdfKeyword op, Stack s) throws PdfException {
        // With no open path, a painting operator does nothing.
        if (currentPath != null) {
            // The pending clip is taken and cleared before painting so it applies to this path
            // only.
            String clipOperator = state.pendingClip;

            state.pendingClip = null;

            if (clipOperator != null) {
                // This path defines a clipping shape. The pending clipping is applied after
                // painting the path.
                if ("W".equals(clipOperator)) {
                    currentPath.setFillType(Path.FillType.WINDING);
                } else {
                    currentPath.setFillType(Path.FillType.EVEN_ODD);
                }

                // The path is copied before paintPath, which may close it or change its fill type,
                // so the clip keeps the shape and rule chosen here.
                clipPath = new Path(currentPath);
            }

            if (!op.matches("n")) {
                // Do one of the following path-painting operators to end the sub-path.
                // The "n" operator ends the subpath and does nothing else. It's typically
                // used to only set a clipping path, painting is suppressed.
                paintPath(currentPath, op);
            }

            if (clipOperator != null) {
                // Paint the shape as normal, then set the clip
                canvas.clipPath(clipPath);
                if (layerCanvas != null) {
                    layerCanvas.clipPath(clipPath);
                }
            }

            // Ending the path here makes the next path operator start a new one.
            currentPath = null;
        }
    }

    @Override
    protected void saveState() {
        super.saveState();
        // Both canvases are saved so that restoreState can pop them together.
        canvas.save();
        if (layerCanvas != null)
            layerCanvas.save();
    }

    @Override
    protected void restoreState() {
        // The mask is read before the base class restores the state. If the restore removed it,
        // the layer is composited onto the saved canvas before the canvases are restored.
        SoftMask s = state.getSoftMask();
        super.restoreState();
        if (s != null && state.getSoftMask() == null)
            flushLayer(s);
        canvas.restore();
        if (layerCanvas != null)
            layerCanvas.restore();
    }

}
