/*
 * Holds one form stream with the resources, transform, clip and optional-content data that
 * FormFactory worked out, and replays its content through several consumers. paint and paintScaled
 * draw on an Android canvas, and renderWith and renderInto run the stream inside an existing
 * PathRenderer or TextRunCollector. renderToPixels rasterises the form into white pixels whose
 * alpha follows the drawn brightness. Each entry point applies the form matrix inside a canvas
 * save and restores it afterwards.
 */
package com.solvalio.android.pdfViewer.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.CanvasRenderer;
import com.solvalio.android.pdf.content.PathRenderer;
import com.solvalio.android.pdf.content.TextRunCollector;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.util.GraphicsUtils;

public class FormXObject  {
    private PdfStream content;
    private PageResources resources;
    private RectF bounds;
    private RectF clipRect;
    private Matrix matrix;
    private ViewerContext context;
    private OptionalContentMembership optionalContent;
    private boolean transparencyGroup;
    private boolean isolated;
    
    private RectF bbox;
    private RectF clipBounds;
    
    public FormXObject(PdfStream stream, ViewerContext gs, PageResources resources, RectF clipRect, RectF bbox, RectF bounds, OptionalContentMembership oc, Matrix m, boolean isTransparencyGroup, boolean isolated) {
        this.content = stream;
        this.context = gs;
        this.resources = resources;
        this.clipRect = clipRect;
        this.bbox = bbox;
        this.bounds = bounds;
        this.optionalContent = oc;
        this.matrix = m;
        this.transparencyGroup = isTransparencyGroup;
        this.isolated = isolated;
    }
    
    public void paint (Canvas canvas, Matrix pageMatrix) throws PdfException {
        int state = canvas.save();
        // The form matrix is concatenated onto the caller's transform, and restoreToCount undoes
        // it so later drawing is unaffected.
        canvas.concat (matrix);

        CanvasRenderer proc = new CanvasRenderer(resources, context, canvas, pageMatrix);
        proc.processStream (new PeekingInputStream (content.getDecodedStream ()));

        canvas.restoreToCount(state);
    }

    public void paintScaled (Canvas canvas, RectF rect) throws PdfException {
        int state = canvas.save();

        // Scaling is skipped for empty bounds, where the ratios below would divide by zero. The
        // content is then drawn with only the caller's transform.
        if(bounds.width() > 0 && bounds.height() > 0){
            Matrix imageAdjustments = new Matrix ();
            imageAdjustments.setValues (GraphicsUtils.matrixValues (1, 0, 0,- 1, 0, rect.height()));

            canvas.concat(imageAdjustments);
            // Each factor is the target size over the bounds size. For example, a 200-wide rect
            // over 100-wide bounds gives an x scale of 2. The translate then moves the bounds
            // corner to the origin.
            canvas.scale((rect.left - rect.right) / (bounds.left - bounds.right) , (rect.top - rect.bottom) / (bounds.top - bounds.bottom) );
            canvas.translate(-bounds.left, -bounds.top);
            canvas.concat(matrix);
        }

        CanvasRenderer proc = new CanvasRenderer(resources, context, canvas, new Matrix ());
        proc.processStream (new PeekingInputStream (content.getDecodedStream ()));

        canvas.restoreToCount(state);
    }

    public void renderWith (PathRenderer renderer) throws PdfException {
        renderer.target.save ();
        renderer.target.concat (matrix);

        PageResources iDict = renderer.resources;
        ViewerContext iGS = renderer.renderContext;

        // The renderer's resources and context are swapped for the form's while its stream runs
        // and put back afterwards, so the enclosing content continues with its own.
        renderer.resources = resources;
        renderer.renderContext = context;

        renderer.processStreamNested (new PeekingInputStream (content.getDecodedStream ()), transparencyGroup);

        renderer.resources = iDict;
        renderer.renderContext = iGS;

        renderer.target.restore ();
    }

    public void renderInto (TextRunCollector processor) throws PdfException {

        int state = processor.measureCanvas.save();

        PageResources resources0 = processor.getResources();
        ViewerContext gs0 = processor.getGraphicsState();

        processor.measureCanvas.concat(matrix);

        // This is the same swap as in renderWith, done on the collector's state while its
        // measuring canvas carries the form matrix.
        processor.setResources (resources);
        processor.setGraphicsState (context);

        processor.processStream (new PeekingInputStream (content.getDecodedStream ()));

        processor.setResources (resources0);
        processor.setGraphicsState (gs0);

        processor.measureCanvas.restoreToCount(state);
    }

    /**
     * A form with no optional-content entry is always visible; otherwise the membership decides.
     */
    public boolean isVisible () {
        return (optionalContent == null || optionalContent.isVisible ());
    }

    /**
     * These hold the pixel size of the last bitmap made by renderToPixels and stay 0 until a call
     * gets that far.
     */
    public int width;
    public int height;

    public int[] renderToPixels (int baseColor, RectF parentSize, Matrix parentMatrix, RectF location, Matrix pageMatrix) throws PdfException {

        RectF targetRect = new RectF(parentSize);

        // clipBounds starts as the parent area. intersect then narrows it in place to the part
        // covered by the mapped location, which also sets the bitmap size.
        clipBounds = new RectF(targetRect);

        RectF dest = new RectF();
        parentMatrix.mapRect(dest, location);

        // Returns null when the mapped location lies entirely outside the parent area.
        if (!clipBounds.intersect (dest)) // no intersection to draw...
            return null;

        Bitmap b = Bitmap.createBitmap((int)clipBounds.width(), (int)clipBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(0f - targetRect.left, 0f - targetRect.top);
        // The two translations net to minus the clip corner, so the clip's top-left lands at the
        // bitmap origin. For example, a parent left of 0 and a clip left of 30 shift by -30.
        c.translate(targetRect.left - clipBounds.left, targetRect.top - clipBounds.top);
        c.concat(parentMatrix);
        c.drawColor(baseColor);

        paint(c, pageMatrix);

        int[] iPixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(iPixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

        width = b.getWidth();
        height = b.getHeight();
        // Turn the luminance of each pixel into the alpha of a white pixel.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = iPixels[width*i + j];

                float totalTransmission = 0;
                float redRatio = 0.289f;
                float greenRatio = 0.577f;
                float blueRatio = 0.134f;

                totalTransmission += ((float)Color.red(pixel)) * redRatio;
                totalTransmission += ((float)Color.green(pixel)) * greenRatio;
                totalTransmission += ((float)Color.blue(pixel)) * blueRatio;

                int toIntegerValue = (int)totalTransmission;
                // The weights sum to 1, so the alpha tracks brightness with RGB forced to white.
                // Black gives 0x00FFFFFF, and white gives alpha near 255.
                toIntegerValue = toIntegerValue << 24 | 0x00FFFFFF;

                iPixels[width*i + j] = toIntegerValue;
            }
        }

        return iPixels;
    }

    public RectF getClipBounds(){
        return clipBounds;
    }

    /**
     * Maps bbox through the form matrix into a fresh rectangle on each call.
     */
    public RectF getDeviceBounds() {
        RectF rect = new RectF();
        matrix.mapRect(rect, bbox);
        return rect;
    }
}
