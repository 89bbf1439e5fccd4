/*
 * Gives a form widget an image as its appearance. When imagePath is set, drawAppearance builds a
 * new form XObject on a FormCanvas. It holds a BBox, a Matrix when the widget is rotated, and the
 * image scaled to fit with its aspect ratio kept. The XObject is stored as the widget's only /AP
 * /N entry and parsed into appearanceCache, which draw paints scaled to the bounds. With no path,
 * /AP is removed and the cache is cleared, so draw only outlines the box in debug mode.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.annotations.TitledTextBoxAnnotation;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.util.GraphicsUtils;
import com.solvalio.viewer.search.ViewUtils;

public class ImageAnnotation extends CheckWidgetAnnotation implements TitledTextBoxAnnotation {
    /**
     * When non-null, drawAppearance builds an image appearance from this path; when non-blank,
     * isActiveForDisplay returns false.
     */
    private String imagePath;

    public ImageAnnotation(float pageH, AcroField field) {
        super(pageH, field);
    }

    /**
     * Writes the XObject's dictionary entries and the scaled image into c.
     */
    private void buildImageAppearance(ContentWriter c, FormCanvas canvas) {
        PageTransform pT = PdfValueUtils.rotatedBox(getMkRotation(), getBounds());

        PdfArray bbox = new PdfArray();
        bbox.add(new PdfReal(0.0));
        bbox.add(new PdfReal(0.0));
        bbox.add(new PdfReal(Math.abs(pT.origin.x)));
        bbox.add(new PdfReal(Math.abs(pT.origin.y)));
        // BBox uses the rotated box size, with abs keeping both extents non-negative.
        c.put("BBox", bbox);

        //put down matrix information
        if (getMkRotation() != 0) {
            PdfArray matrix = new PdfArray();
            GraphicsUtils.writeMatrix(matrix, pT.transform);
            c.put("Matrix", matrix);
        }
        //find out the ratio for image scaleing
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the image dimensions are read; no pixels are decoded.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            float imgRatio = ((float) opts.outWidth) / ((float) opts.outHeight);

            int scaleW = 0, scaleH = 0; //final images to be scaled to and saved into appearance

            // The image is fitted inside bounds with its aspect ratio kept. A 400x200 image (ratio
            // 2) in a 100x80 box gives 100x50; in a 100x40 box, the height check changes it to
            // 80x40. The int casts truncate.
            if (imgRatio > 1) { //constrained by width
                scaleW = (int) bounds.width();
                scaleH = (int) (bounds.width() / imgRatio);
                //check for condition over height and re-possition
                if (scaleH > bounds.height()) {
                    scaleH = (int) bounds.height();
                    scaleW = (int) (imgRatio * bounds.height());
                }
            }
            else { //constrained by height
                scaleW = (int) (bounds.height() * imgRatio);
                scaleH = (int) (bounds.height());
                //check for condition over width and re-posistion
                if (scaleW > bounds.width()) {
                    scaleW = (int) bounds.width();
                    scaleH = (int) (bounds.width() / imgRatio);
                }
            }

            // Any exception from measuring or drawing is logged, not rethrown.
            canvas.drawResource(imagePath, null, c, scaleW, scaleH);
        }
        catch (Exception ex) {
            Log.e("Exception setting image", Log.getStackTraceString(ex));
        }

    }

    @Override
    public void refreshAppearance() {
        super.refreshAppearance();
        updateWidgetDict();
    }

    @Override
    protected boolean isActiveForDisplay() {
        // Returns false whenever an image path is set, so the debug outline in draw is skipped.
        return ViewUtils.isBlank(imagePath)? super.isActiveForDisplay(): false;
    }


    @Override
    protected void drawAppearance(ContentWriter unused, FormCanvas canvas) {
        if (imagePath != null) {

            // A new canvas sized to the widget bounds supplies the writer that becomes the /N
            // stream.
            FormCanvas newCanvas = new FormCanvas(getField().getForm().getDocument(), null, new RectF(0,0, getBounds().width(), getBounds().height()));
            ContentWriter c = newCanvas.loadAnnotations();

            buildImageAppearance(c, newCanvas);

            PdfDictionary ap = new PdfDictionary();
            // Replaces any existing /AP with a dictionary holding only /N.
            getDictionary().put("AP", ap);
            ap.putIndirect("N", c);
            // The new appearance is parsed at once into appearanceCache, which draw paints.
            appearanceCache = AppearanceUtil.createAppearance(ap, new ViewerContext(), viewSettings, getBounds());
        }
        else {
            getDictionary().remove("AP");
            appearanceCache = null;
        }
    }

    @Override
    public void renderPicture(AppearanceStates appearance){
        // Replaces the cached appearance as given, without touching the dictionary.
        this.appearanceCache = appearance;
    }

    @Override
    public void draw(Canvas g2d, boolean highlighted) {
        //draw button in debugging mode

        if (appearanceCache != null && appearanceCache.getNormal() instanceof FormXObject) {
            try {
                ((FormXObject)appearanceCache.getNormal()).paintScaled(g2d, getBounds());
            }
            catch (PdfException ex){
                ViewUtils.logError(ex);
            }
        }
        else if (PdfSettings.getDebugMode() && isActiveForDisplay()) {
            g2d.drawRect(0, 0, bounds.width(), bounds.height(), fillPaint);

            if (isFieldRequired())
                g2d.drawRect(0, 0, bounds.width(), bounds.height(), requiredBorderPaint);
        }
    }

}
