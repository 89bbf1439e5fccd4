/*
 * Walks a page content stream and forwards its drawing to a CanvasRecorder instead of a live
 * canvas. Path operators build currentPath. A painting operator fills or strokes it through the
 * state's painters with the recorder as target, then applies any pending W or W* clip, which is
 * also kept in firstPath for patterns. Images, pattern fills, clips, saves and matrix changes
 * become recorder calls, and text draws onto the recorder's canvas. Soft masks are sent as
 * drawGroup with the mask when applied, and with nulls once a restore removes the mask.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.images.BaseImage;

import java.util.Stack;

public class PathRenderer extends ContentStreamProcessor {

    /**
     * End point of the last segment, read by v as its first control point and reset to the origin
     * with each new path.
     */
    private PointF lastPoint;
    private Path currentPath;

    /**
     * Copy of the last clip path, starting as the target's clip bounds until a W or W* has been
     * handled. drawPattern uses it.
     */
    private Path firstPath;
    private int pendingClipMode = 0;
    /**
     * Receives every drawing, clipping and save call. Its canvas must already be set when the
     * constructor runs, because the constructor reads its clip bounds.
     */
    public CanvasRecorder target;

    public PathRenderer(PageResources res, ViewerContext grs, CanvasRecorder target) {
        super(res, grs);
        this.target = target;
        firstPath = new Path();
        firstPath.addRect(new RectF(target.canvas.getClipBounds()), Path.Direction.CW);
    }

    @Override
    protected void endTextObject() {

        // The text clip goes to the recorder and is then cleared, so the next end of text does not
        // apply it again.
        if (state.getTextClip() != null) {
            RectF r = new RectF();
            state.getTextClip().computeBounds(r, false);
            target.clipPath(state.getTextClip());
            state.clearTextClip();
        }
    }

    @Override
    protected void concatMatrix(Matrix m) {
        // The recorder gets the matrix, and state.ctm keeps the product for painters that are
        // given it explicitly.
        target.concat(m);
        state.ctm.preConcat(m);
    }

    /**
     * Same operator mapping as the canvas renderer, except that painters draw into the recorder.
     * s, f, F, f*, b and b* close first. Starred forms fill even-odd. S and s stroke, f forms
     * fill, B and b forms fill then stroke, n paints nothing, and anything else throws.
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
            state.getStrokePainter().drawPath(p, target, state.ctm, state.getStrokePaint());
        } else if (op.matches("f") || op.matches("F") || op.matches("f*")) {
            state.getFillPainter().drawPath(p, target, state.ctm, state.getFillPaint());
        } else if (op.matches("B*") || op.matches("b*") || op.matches("B") || op.matches("b")) {
            state.getFillPainter().drawPath(p, target, state.ctm, state.getFillPaint());
            state.getStrokePainter().drawPath(p, target, state.ctm, state.getStrokePaint());
        } else if (op.matches("n")) {
            // This operator is a path-painting no-op, used primarily for clipping.
        } else {
            throw new PdfException("Unrecognized path command: " + op.getText());
        }
    }

    @Override
    protected void applySoftMask(SoftMask s) {
        // After the base class call, the recorder gets the mask together with the current ctm;
        // restoreState later sends drawGroup with nulls.
        super.applySoftMask(s);
        target.drawGroup(s, state.ctm);
    }

    @Override
    protected void showTextArray(PdfArray a) {
        drawTextArray(a, target.canvas);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleOperator(PdfKeyword op, Stack s) throws PdfException {
        // A close with no open path is skipped; any other operator opens a path and drops a stale
        // pending clip.
        if (currentPath == null) {
            if (op.matches("h")) {
                // A close without an open path is ignored
                return;
            }
            currentPath = new Path();
            lastPoint = new PointF(0, 0);
            state.pendingClip = null;
        }

        if (op.matches("m")) {
            // Operands come off the stack in reverse, so y is popped before x.
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.moveTo(x, y);
            lastPoint.x = x;
            lastPoint.y = y;
        } else if (op.matches("l")) {
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.lineTo(x, y);
            lastPoint.x = x;
            lastPoint.y = y;
        } else if (op.matches("c")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y2 = PdfValueUtils.toFloat(s.pop());
            float x2 = PdfValueUtils.toFloat(s.pop());
            float y1 = PdfValueUtils.toFloat(s.pop());
            float x1 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(x1, y1, x2, y2, x3, y3);
            lastPoint.x = x3;
            lastPoint.y = y3;
        } else if (op.matches("v")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y2 = PdfValueUtils.toFloat(s.pop());
            float x2 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(lastPoint.x, lastPoint.y, x2, y2, x3, y3);
            lastPoint.x = x3;
            lastPoint.y = y3;
        } else if (op.matches("y")) {
            float y3 = PdfValueUtils.toFloat(s.pop());
            float x3 = PdfValueUtils.toFloat(s.pop());
            float y1 = PdfValueUtils.toFloat(s.pop());
            float x1 = PdfValueUtils.toFloat(s.pop());
            currentPath.cubicTo(x1, y1, x3, y3, x3, y3);
            lastPoint.x = x3;
            lastPoint.y = y3;
        } else if (op.matches("h")) {
            currentPath.close();
        } else if (op.matches("re")) {
            // For 0 0 100 50, the rectangle runs (0,0), (100,0), (100,50), (0,50), and lastPoint
            // becomes (0,0).
            float h = PdfValueUtils.toFloat(s.pop());
            float w = PdfValueUtils.toFloat(s.pop());
            float y = PdfValueUtils.toFloat(s.pop());
            float x = PdfValueUtils.toFloat(s.pop());
            currentPath.moveTo(x, y);
            currentPath.lineTo(x + w, y);
            currentPath.lineTo(x + w, y + h);
            currentPath.lineTo(x, y + h);
            currentPath.close();
            lastPoint.x = x;
            lastPoint.y = y;
        } else if (op.matches("W")) {
            // W and W* only record their text; handleShapeOperator applies the clip after the next
            // painting operator.
            state.pendingClip = op.getText();
        } else if (op.matches("W*")) {
            state.pendingClip = op.getText();
        } else {
            throw new PdfException("Unrecognized path command: " + op.getText());
        }
    }

    /**
     * Entry point for a top-level stream. processStreamNested also passes its renderText flag on
     * to the base class.
     */
    public void process(PositionTrackingStream s) throws PdfException {
        super.processStream(s);
    }

    @Override
    protected void handleInlineObject(FormXObject o) throws PdfException {
        // The form is drawn only when both it and any enclosing marked content are visible.
        boolean visible = o.isVisible();
        if (markedContent != null)
            visible &= markedContent.isVisible();

        if (visible) {
            saveState();
            // The form replays its content through this processor, so its operators reach the same
            // recorder. The surrounding save and restore keep its state changes inside.
            o.renderWith(this);
            restoreState();
        }
    }

    @Override
    protected void drawPattern(PatternPainter pp) {
        // The pattern is applied over the last clip path, or the target's clip bounds before one.
        target.strokePath(firstPath, pp, state.ctm, state.getFillPaint());
    }

    @Override
    protected void drawImage(BaseImage img) {
        boolean visible = img.isVisible();
        if (markedContent != null)
            visible &= markedContent.isVisible();

        // The recorder gets the image and fill paint only; placement comes from the matrices
        // already sent through concatMatrix.
        if (visible)
            target.drawImage(img, state.getFillPaint());
    }

    @Override
    protected void showTextString(String s) {

    }

    @Override
    protected void showGlyphs(char[] ch) {
        drawGlyphs(ch, target.canvas);
    }

    @Override
    protected void endMarkedSection() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleShapeOperator(PdfKeyword op, Stack s) throws PdfException {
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

                // The path is copied before paintPath may close it or change its fill type, so the
                // clip keeps the shape and rule chosen here.
                firstPath = new Path(currentPath);
            }

            if (!op.matches("n")) {
                // Do one of the following path-painting operators to end the sub-path.
                // The "n" operator ends the subpath and does nothing else. It's typically
                // used to only set a clipping path, painting is suppressed.
                paintPath(currentPath, op);
            }

            if (clipOperator != null) {
                // Paint the shape as normal, then set the clip
                target.clipPath(firstPath);
            }

            // Ending the path here makes the next path operator start a new one.
            currentPath = null;
        }
    }

    public void processStreamNested(PositionTrackingStream s, boolean renderText) throws PdfException {
        super.processStream(s, renderText);
    }

    @Override
    protected void saveState() {
        super.saveState();
        // The recorder saves alongside the state so that restoreState pops both.
        target.save();
    }

    @Override
    protected void restoreState() {
        // Checked before the base class restores. When the restore removes the mask, drawGroup
        // with nulls is recorded before the matching recorder restore.
        boolean hadSoftMask = state.getSoftMask() != null;
        super.restoreState();
        if (hadSoftMask && state.getSoftMask() == null) {
            target.drawGroup((SoftMask) null, (Matrix) null);
        }
        target.restore();
    }

}
