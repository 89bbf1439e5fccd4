/*
 * Renders a signature form field as an Android Picture. It plays back the field's normal
 * appearance form and overlays either a "Sign Here" tag when no signature handler is present, or a
 * validity mark when one is. renderPicture selects the form from the appearance states and records
 * the picture through setWidgetDict. draw replays that picture for signed fields. The widget
 * shares its dictionary with the form field. The tag shape and the cached picture are static and
 * shared by every instance.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.annotations.LinkAnnotation;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.util.Hashtable;

public class SignatureWidget extends WidgetAnnotation implements LinkAnnotation {
    /**
     * Static, so clearing it in setPage affects every signature widget.
     */
    private static Picture cachedPicture = null;
    private static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

    private static int borderColor = Color.rgb(181, 78, 69);
    private static int fillColor = Color.rgb(235, 123, 98);

    /**
     * Arrow-shaped tag: a rectangle from x 1 to 29 and y 1 to 10, pointing to x 33.
     */
    private static Path signPath = new Path();
    static {
        signPath.moveTo(1, 1);
        signPath.lineTo(29, 1);
        signPath.lineTo(33, 6);
        signPath.lineTo(29, 10);
        signPath.lineTo(1, 10);
        signPath.close();
    }

    public SignatureWidget(float pageHeight, AcroField formField) {
        super(pageHeight, formField);
        
        // The widget writes into the field's own dictionary, so changes such as Rect appear on the
        // field.
        dictionary = formField.getDictionary();
    }
    
    /**
     * The path is filled and then stroked. The 6-point text baseline at y 8 keeps the label inside
     * the 10-unit-high tag.
     */
    private static void drawSignHere(Canvas canvas, PdfPage page, RectF bounds) {
        canvas.save();

        applyRotation(canvas, page, bounds);

        Paint p = new Paint();

        p.setStyle(Paint.Style.FILL);
        p.setColor(fillColor);
        canvas.drawPath(signPath, p);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(borderColor);
        canvas.drawPath(signPath, p);


        canvas.drawPath(signPath, p);

        p.setColor(Color.BLACK);
        p.setTypeface(typeface);
        p.setTextSize(6);
        canvas.drawText("Sign Here", 2, 8, p);

        canvas.restore();
    }

    /**
     * Records a new picture sized to the bounds, truncated to int. A PdfException from painting is
     * only logged, so the overlay is still drawn.
     */
    private void setWidgetDict(FormXObject widget) {
        picture = new Picture();
        Canvas g = picture.beginRecording((int) getBounds().width(), (int) getBounds().height());
        try {
            if (widget != null) {
                widget.paintScaled(g, getBounds());
            }
        } catch (PdfException ex) {
            Log.d("Exception on appearance stream geneeration", Log.getStackTraceString(ex)); //$NON-NLS-1$
        }
        // Unsigned fields get the "Sign Here" tag and signed fields get the validity mark, each
        // only when the matching PdfSettings flag is on.
        if (((SignatureField) widgetDict).getSignatureHandler() == null) {
            if (PdfSettings.getCacheText()) {
                drawSignHere(g, getPage(), getBounds());
            }
        } else {
            if (PdfSettings.getCacheImages()) {
                drawMark(g);
            }
        }
        picture.endRecording();
    }

    private void drawMark(Canvas g) {
        g.save();
        applyRotation(g, getPage(), getBounds());
        // The scale of 0.6 shrinks the mark: the check, which reaches x 22, ends near 13 units.
        g.scale(0.6f, 0.6f);
        drawMarkIcon(g);
        g.restore();
    }

    /**
     * Nothing happens without a page or when the rotation is a multiple of 360. For 90 or 270
     * degrees the box width and height are swapped before the inverse rotation is built.
     */
    private static void applyRotation(Canvas g, PdfPage page, RectF bounds) {
        if (page != null) {
            int rotation = page.getRotation();
            if (rotation % 360 != 0) {
                PageTransform transform;
                if (rotation % 180 == 0) {
                    transform = PdfValueUtils.rotatedBox(-rotation, bounds.width(), bounds.height());
                } else {
                    transform = PdfValueUtils.rotatedBox(-rotation, bounds.height(), bounds.width());
                }
                g.concat(transform.transform);
            }
        }
    }

    private static void drawQuestionMark(Canvas g) {
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        
        p.setTextSize(32f);
        p.setTypeface(boldTypeface);
        p.setAntiAlias(true);
        p.setSubpixelText(true);

        Rect bounds = new Rect();
        p.getTextBounds("?", 0, 1, bounds);

        p.setStyle(Paint.Style.FILL);
        // The baseline sits at the glyph height plus 2, so the top of the "?" lands about 2 units
        // below the origin. The glyph is filled, then stroked in the same colour.
        g.drawText("?", 1, bounds.height()+2, p);
        
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.STROKE);
        g.drawText("?", 1, bounds.height()+2, p);

    }

    @Override
    public boolean isFieldRequired() {
        return false;
    }

    @Override
    protected void readFromDictionary(PdfDictionary widget, ViewerContext ignore, PageResources ignore2, DestinationTable ignore3, float ignore4) {
        // Intentionally empty.
    }

    /**
     * Draws nothing when the field has no signature status. Validity is checked before problems,
     * so a valid status always shows the green check. A status that is neither valid nor has
     * problems gets the question mark.
     */
    public void drawMarkIcon(Canvas g) {
        Paint p = new Paint();
        p.setAntiAlias(true);

        float strokeWidth = 5;

        p.setStrokeWidth(strokeWidth);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);

        // color the signature based on signature validity.
        SignatureStatus signedDocument = ((SignatureField) getFormField()).getSignedDocument();
        if (signedDocument != null) {

            if (signedDocument.isValid()) {
                p.setColor(Color.rgb(0, 255, 0));
                g.drawLine(2 , 13, 8, 18, p);
                g.drawLine(8, 18 , 22, 4, p);
            } else if (signedDocument.hasProblems()) {
                p.setColor(Color.rgb(255, 0, 0));
                g.drawLine(2 , 2, 20, 20, p);
                g.drawLine(2 , 20, 20, 2, p);

            } else { // not sure about trust
                drawQuestionMark(g);
            }
        }

    }

    @Override
    protected void drawAppearance(ContentWriter ignore, FormCanvas appearanceForm) {
        // Passing a null cache makes renderPicture record a picture containing only the overlay.
        appearanceCache = null;
        renderPicture(appearanceCache);
        updateWidgetDict();
    }

    @Override
    public void renderPicture(AppearanceStates appstates) {
        // The normal appearance is either a table keyed by appearance state or a single form. A
        // missing key yields null, which leaves only the overlay.
        if (appstates != null && appstates.getNormal() instanceof Hashtable<?, ?> && getAppearanceState() != null) {
            // The table entry is cast to FormXObject. A missing key yields null, which records
            // only the overlay.
            setWidgetDict((FormXObject) (((Hashtable<?, ?>) appstates.getNormal()).get(getAppearanceState())));
        } else if (appstates != null && appstates.getNormal() instanceof FormXObject) {
            setWidgetDict((FormXObject) appstates.getNormal());
        } else {
            setWidgetDict((FormXObject) null);
        }
    }

    @Override
    public void setPageHeight(float pageHeight) {
        super.setPageHeight(pageHeight);

        // Write the rectangle to the dictionary when the bounds are all zero.
        if (bounds != null && bounds.left == 0 && bounds.top == 0 && bounds.width() == 0 && bounds.height() == 0) {
            // The all-zero rectangle is written into the dictionary shared with the field.
            dictionary.put("Rect", PdfUtils.rectToPdfArray(bounds)); //$NON-NLS-1$
        }
    }

    @Override
    public void draw(Canvas g, boolean forPrinting) {
        if (!isInvisible()) {
            // A signed field shows only its recorded picture and shows nothing if none has been
            // recorded yet. An unsigned field is drawn by the base class.
            if (((SignatureField) getFormField()).getSignatureHandler() != null) {
                if (getPicture() != null) {
                    g.drawPicture(getPicture());
                }
            } else {
                super.draw(g, forPrinting);
            }
        }
    }

    @Override
    public void setPage(PdfPage page) {
        super.setPage(page);
        // Both the instance picture and the static cached picture are cleared, because a new page
        // can change the rotation applied while recording.
        picture = null;
        cachedPicture = null;
    }

    public void rebuildPicture() {
        // Re-records the picture from the current appearance cache, using the current appearance
        // state.
        renderPicture(getAppearanceCache());
    }
}
