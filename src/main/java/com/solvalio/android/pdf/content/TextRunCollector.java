/*
 * Extracts positioned text runs from a content stream instead of drawing it. Path and shape
 * operators are dropped by clearing the operand stack, and images, patterns and masks are ignored.
 * Each shown glyph string or TJ array becomes a TextRun whose matrix maps it through layoutMatrix,
 * then the matrices gathered on measureCanvas, then the text matrix. Runs shown while suppressed
 * is set are dropped; suppression starts when a shown string equals a fixed marker and ends at the
 * next end of a marked section. getRuns returns the runs in the order shown.
 */
package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdf.geometry.TextRun;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.images.BaseImage;

import java.util.Stack;
import java.util.Vector;

public class TextRunCollector extends ContentStreamProcessor {

    private Vector<TextRun> runs;
    private Matrix layoutMatrix;

    /**
     * Never drawn on. It only accumulates concatenated matrices and save/restore, so addRun can
     * read their product.
     */
    public Canvas measureCanvas;
    private boolean suppressed = false;

    @SuppressWarnings("unchecked")
    public TextRunCollector(PageResources r, ViewerContext grs, Matrix layoutMatrix) {
        super(r, grs);
        runs = new Vector<TextRun>();
        this.layoutMatrix = layoutMatrix;
        measureCanvas = new Canvas();
    }

    /**
     * Joins the strings of a TJ array into one run and turns its numbers into width changes or
     * inserted spaces. Each number n gives dx = -n/1000, and a gap counts as a word break when dx
     * is at least 0.6 of the space width. Example: space 0.25 gives a threshold of 0.15, and -200
     * gives dx 0.2, so a 0.2-wide space is appended. The width only grows instead when the run
     * already ends in a space, the next string starts with one, or the number is last. An empty
     * array returns null.
     */
    private TextRun collectRuns(PdfArray a) {
        Font f = state.font;
        TextRun glyphs = null;

        double x = 0;

        // Falls back to the average width when the space glyph gives 0.
        float space = (float) (f.getCode((char) 0x20) / f.getReverseMap());
        if (space == 0)
            space = f.getAverageWidth() / f.getReverseMap();

        for (int i = 0; i < a.size(); ++i) {
            PdfObject obj = a.getObject(i);
            TextRun run;
            if (obj instanceof PdfString) {
                run = f.getGlyphs(((PdfString) obj).getChars(), state);
                double w = run.getWidth();
                if (glyphs != null) {
                    glyphs.appendRun(run);
                    run = glyphs;
                }
                x += w;
            } else {
                float dx = (float) -(PdfValueUtils.toDouble(obj) / 1000.0);

                if (glyphs == null) {
                    // A number before any string starts an empty run so the adjustment still has a
                    // run to change.
                    run = f.getGlyphs(new char[0], state);
                } else {
                    run = glyphs;
                }

                if (dx >= space * 0.6 && i < a.size() - 1) {
                    if (run.getText().length() > 0 && run.getText().charAt(run.getText().length() - 1) == ' ') {
                        run.extendWidth(dx);
                    } else if (a.getObject(i + 1) instanceof PdfString) {
                        PdfString nextString = (PdfString) a.getObject(i + 1);
                        if (nextString.getString().length() > 0 && nextString.getString().charAt(0) == ' ') {
                            run.extendWidth(dx);
                        } else {
                            run.appendChar((char) 0x20, dx);
                        }
                    } else {
                        run.appendChar((char) 0x20, dx);
                    }

                } else {
                    run.extendWidth(dx);
                }

                x += dx;
            }
            glyphs = run;
        }
        return glyphs;
    }

    private Matrix buildTextMatrix() {
        // Built with pre-operations, so a point is first scaled by getReverseMap on both axes and
        // then by horizontal scaling on x. It is then shifted by the rise and by (textX, textY),
        // and finally mapped through textMatrix.
        Font f = state.font;
        Matrix m = new Matrix(state.textMatrix);
        m.preTranslate((float) state.textX, (float) state.textY);
        m.preTranslate(0, (float) state.textRise);
        m.preScale((float) state.horizontalScaling, 1);
        m.preScale(f.getReverseMap(), f.getReverseMap());

        return m;
    }

    private float scaledFontSize() {
        Font f = state.font;
        // addRun multiplies a run's width by this to get how far textX advances.
        return (float) (f.getReverseMap() * state.horizontalScaling);
    }

    @Override
    protected void endTextObject() {

    }

    @Override
    protected void concatMatrix(Matrix m) {
        if (!suppressed)
            measureCanvas.concat(m);
    }

    @Override
    protected void applySoftMask(SoftMask s) {

    }

    @Override
    protected void showTextArray(PdfArray a) {
        // Text inside hidden marked content is skipped.
        if (markedContent == null || markedContent.isVisible()) {
            if (!suppressed) {

                TextRun glyphs = collectRuns(a);
                if (glyphs != null)
                    addRun(glyphs);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleOperator(PdfKeyword op, Stack s) {
        // Path operators are not collected; clearing the stack discards their operands.
        s.clear();
    }

    protected void addRun(TextRun run) {
        // The text matrix is built before textX advances, so the run is placed at its starting
        // position.
        Matrix trm = buildTextMatrix();
        float[] matrixVals = new float[9];
        trm.getValues(matrixVals);

        // textX advances even for an empty run, so a TJ array of numbers alone still moves later
        // text; width 2.5 with a factor of 0.012 moves it 0.03.
        state.textX += (run.getWidth() * scaledFontSize());

        if (!run.isEmpty()) {
            Matrix runMatrix = new Matrix(layoutMatrix);
            runMatrix.preConcat(measureCanvas.getMatrix());
            runMatrix.preConcat(trm);
            run.setMatrix(runMatrix);
            runs.add(run);
        }
    }

    @Override
    protected void handleInlineObject(FormXObject o) throws PdfException {
        // Forms are collected through this same collector between save and restore, unless
        // suppression is on.
        if (!suppressed) {
            saveState();
            o.renderInto(this);
            restoreState();
        }
    }

    /**
     * These replace the context and resources the base class works with; runs already collected
     * stay in the list.
     */
    public void setGraphicsState(ViewerContext renderContext) {
        this.renderContext = renderContext;
    }

    public void setResources(PageResources resources) {
        this.resources = resources;
    }

    @Override
    protected void drawPattern(PatternPainter p) {

    }

    @Override
    protected void drawImage(BaseImage img) {

    }

    @Override
    protected void showTextString(String s) {
        if (s.equals("qsdw"))
            suppressed = true;
    }

    @Override
    protected void showGlyphs(char[] ch) {
        if (!suppressed)
            addRun(state.font.getGlyphs(ch, state));
    }

    @Override
    protected void endMarkedSection() {
        // Any end of a marked section clears suppression.
        suppressed = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleShapeOperator(PdfKeyword op, Stack s) {
        s.clear();
    }

    @Override
    protected void saveState() {
        super.saveState();
        // measureCanvas follows the state's save and restore, so its matrix matches the restored
        // graphics state.
        measureCanvas.save();
    }

    @Override
    protected void restoreState() {
        super.restoreState();
        measureCanvas.restore();
    }

    public Vector<TextRun> getRuns() {
        return runs;
    }

    public PageResources getResources() {
        return resources;
    }

    public ViewerContext getGraphicsState() {
        return renderContext;
    }
}
