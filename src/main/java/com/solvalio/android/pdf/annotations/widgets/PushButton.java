/*
 * Builds and stores the PDF appearance of a form push button: a background fill, an optional
 * bevel, a border and a centred caption. Each setter first stores its value through the
 * superclass, then mirrors it into the widget's MK (or Border) dictionary and rebuilds the
 * appearance through refreshAppearance. drawAppearance writes every layer into a fresh FormCanvas,
 * attaches font resources, and installs it as the normal appearance under AP. It then rebuilds
 * appearanceCache from that new AP dictionary.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.TitledTextBoxAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.document.ViewerContext;

public class PushButton extends CheckWidgetAnnotation implements TitledTextBoxAnnotation {

    public PushButton(float pageHeight, AcroField acrofield) {
        super(pageHeight, acrofield);
    }

    /**
     * Refreshes the appearance.
     */
    private void updateAppearance() {
        refreshAppearance();
    }

    @Override
    protected boolean isActiveForDisplay() {
        return false;
    }

    /**
     * Gives the distance the caption is shifted down so its cap height sits centred in the box.
     * For example, with descent -2, cap height 7 and height 20, the result is (-2 - 7 + 20) / 2 =
     * 5.5.
     */
    private float horizontalOffset(String caption, Font appearanceForm, double height) {
        return (float) ((appearanceForm.getDescent() - appearanceForm.getCapHeight() + height) / 2D);
    }

    /**
     * Left margin that centres the encoded caption, measured with a new default GraphicsState. For
     * example, a width of 100 and a text width of 40 give (100 - 40) / 2 = 30.
     */
    private float centeredTextOffset(String caption, Font appearanceForm, double pageWidth, int rotation) {
        return (float) ((pageWidth - appearanceForm.measureWidth(PdfValueUtils.encodeText(caption).toCharArray(), new GraphicsState(false))) / 2D);
    }

    /**
     * With the flag true, each channel is scaled by 0.7 and truncated, so 200 becomes 140. With it
     * false, non-zero channels below 3 are first raised to 3, then each channel is divided by 0.7
     * and capped at 255. Color.GRAY (136 per channel) therefore gives 194.
     */
    private int adjustColor(int color, boolean brightening) {
        if (brightening) {
            int r = (int) (Color.red(color) * 0.7);
            int g = (int) (Color.green(color) * 0.7);
            int b = (int) (Color.blue(color) * 0.7);
            return Color.rgb(Math.max(r, 0), Math.max(g,0), Math.max(b,0));
        } else {
            int ret;
            int min = 3;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            if (0 == r && 0 == g && 0 == b) {
                ret = Color.rgb(min, min, min);
            } else {
                if (g > 0 && g < min)
                    g = min;
                if (b > 0 && b < min)
                    b = min;
                if (r > 0 && r < min)
                    r = min;
            }
            int red = (int) (r / .7);
            int green = (int) (g / .7);
            int blue = (int) (b / .7);
            int maxOn = 255;
            ret = Color.rgb(Math.min(red, maxOn), Math.min(green, maxOn), Math.min(blue, maxOn));
            return ret;
        }
    }

    /**
     * Two filled six-point polygons form the bevel: the first covers the left and bottom strip,
     * the second the top and right strip. With width 100, height 20 and line width 1, the first
     * runs (1,19),(1,1),(99,1),(98,2),(2,2),(2,18). All coordinates are truncated to int, so
     * fractional line widths lose precision.
     */
    private void drawBevelBorder(ContentWriter cr, double width, double height, double lineWidth, int fillColor, boolean pressed) {
        // When pressed, the first strip is white and the second is the fill colour scaled by 0.7.
        // Otherwise the first is gray and the second is a lighter gray.
        int shadowColor = pressed ? Color.WHITE : Color.GRAY;
        int highlightColor = pressed ? adjustColor(fillColor, true) : adjustColor(Color.GRAY, false);

        int x[] = { (int) lineWidth, (int) lineWidth, (int) (width - lineWidth), (int) (width - lineWidth * 2), (int) lineWidth * 2, (int) lineWidth * 2 };
        int y[] = { (int) (height - lineWidth + lineWidth / 2), (int) lineWidth, (int) lineWidth, (int) (lineWidth * 2), (int) (lineWidth * 2),
                (int) (height - lineWidth * 2 + lineWidth / 2) };
        int x2[] = { (int) lineWidth, (int) (width - lineWidth), (int) (width - lineWidth), (int) (width - lineWidth * 2), (int) (width - lineWidth * 2),
                (int) lineWidth * 2 };
        int y2[] = { (int) (height - lineWidth + lineWidth / 2), (int) (height - lineWidth + lineWidth / 2), (int) lineWidth, (int) (lineWidth * 2),
                (int) (height - lineWidth * 2 + lineWidth / 2), (int) (height - lineWidth * 2 + lineWidth / 2) };

        DrawStyle borderStyle = new DrawStyle();
        borderStyle.setFillColor(shadowColor);
        borderStyle.setPaintMode(PaintMode.FILL);

        drawPolygon(cr, borderStyle, x, y);
        
        borderStyle.setFillColor(highlightColor);

        drawPolygon(cr, borderStyle, x2, y2);
    }

    /**
     * Traces a closed outline from the parallel coordinate arrays, which must have equal length,
     * and then hands the style to the writer through setParent.
     */
    private void drawPolygon(ContentWriter cr, DrawStyle borderStyle, int[] x, int[] y) {
        cr.moveTo(x[0], y[0]);
        for (int i = 1; i < x.length; i++) {
            cr.lineTo(x[i], y[i]);
        }
        cr.lineTo(x[0], y[0]);
        cr.setParent(borderStyle);
    }

    /**
     * Does nothing when there is no dictionary. MK is created on first use. A null value removes
     * the entry.
     */
    private void setMkEntry(String entry, PdfObject value) {
        if (dictionary == null)
            return;
        PdfDictionary mk = (PdfDictionary) dictionary.get("MK");
        if (null == mk) {
            mk = new PdfDictionary();
            dictionary.put("MK", mk);
        }

        if (value != null)
            mk.put(entry, value);
        else
            mk.remove(entry);
    }

    @Override
    public void refreshAppearance() {
        // The superclass rebuilds the appearance first, so updateWidgetDict writes the new state.
        super.refreshAppearance();
        updateWidgetDict();
    }

    @Override
    public void setIconCode(char icon) {
        super.setIconCode(icon);
        updateAppearance();
    }

    @Override
    public void setLineWidth(float width) {
        super.setLineWidth(width);
        // The width is also written to the Border array's W entry, so the stored dictionary stays
        // consistent with the drawn border.
        setBorderEntry("W", new PdfReal(width));
        updateAppearance();
    }

    @Override
    public void setBorderWidth(int backgroundColor) {
        super.setBorderWidth(backgroundColor);
        invalidate();
        // The value passed here is later read back through getBorderWidth() and used as the
        // background fill colour. It is stored as a colour array under MK BG.
        setMkEntry("BG", AppearanceUtil.colorToArray(backgroundColor));
        updateAppearance();
    }

    @Override
    protected void drawAppearance(ContentWriter ignore, FormCanvas appearanceForm) {
        // The writer and form passed in are not used. The appearance is always drawn into a new
        // canvas sized to the widget bounds.
        PdfDictionary formResources = ((AcroField) getFormField()).getForm().getDefaultResources();

        ContentWriter dropCap = new FormCanvas(((AcroField) getFormField()).getForm().getDocument(), null,
                new RectF(0, 0, getBounds().width(), getBounds().height())).loadAnnotations();

        // A value of 0 skips the background fill, leaving the box unfilled.
        if (getBorderWidth() != 0) {
            DrawStyle backgroundStyle = new DrawStyle();
            backgroundStyle.setFillColor(getBorderWidth());
            backgroundStyle.setPaintMode(PaintMode.FILL);
            dropCap.appendRect(backgroundStyle, 0, 0, getBounds().width(), getBounds().height());
        }

        // Only icon codes 'B' and 'I' get a bevel; 'B' draws it in the pressed colours.
        if ((getIconCode() == 'B') || (getIconCode() == 'I')) {
            boolean bevelDown = (getIconCode() == 'B');
            drawBevelBorder(dropCap, getBounds().width(), getBounds().height(), getLineWidth(), getBorderWidth(), bevelDown);
        }

        drawBorder(dropCap, getColor());

        drawCaption(dropCap);

        // When the form has default resources, a duplicate of them is attached. Otherwise a
        // minimal Type1 font resource with WinAnsiEncoding is built, keyed by the field's font
        // name, so the caption's font reference resolves.
        if (formResources != null) {
            dropCap.put("Resources", formResources.duplicate()); //$NON-NLS-1$
        } else {
            PdfDictionary fontDict = new PdfDictionary();
            fontDict.put("Type", //$NON-NLS-1$
                    new PdfName("Font")); //$NON-NLS-1$
            fontDict.put("Subtype", //$NON-NLS-1$
                    new PdfName("Type1")); //$NON-NLS-1$
            fontDict.put("Name", //$NON-NLS-1$
                    new PdfName(((AcroField) getFormField()).getFieldState().getFontName()));
            fontDict.put("BaseFont", //$NON-NLS-1$
                    new PdfName(getAppearanceStream().getName()));
            fontDict.put("Encoding", //$NON-NLS-1$
                    new PdfName("WinAnsiEncoding")); //$NON-NLS-1$
            PdfDictionary fontResources = new PdfDictionary();
            fontResources.put(((AcroField) getFormField()).getFieldState().getFontName(), fontDict);
            PdfDictionary r = new PdfDictionary();
            r.put("Font", //$NON-NLS-1$
                    fontResources);
            dropCap.put("Resources", //$NON-NLS-1$
                    r);
        }

        // A new AP dictionary replaces any existing one, so only the normal (N) appearance
        // remains.
        PdfDictionary apDict = new PdfDictionary();
        getDictionary().put("AP", //$NON-NLS-1$
                apDict);
        apDict.put("N", //$NON-NLS-1$
                dropCap);
        // The cache is rebuilt from the new AP, and picture is cleared so it no longer holds the
        // previous rendering.
        appearanceCache = AppearanceUtil.createAppearance(apDict, new ViewerContext(), viewSettings, getBounds());
        picture = null;

    }

    @Override
    public void setAuthor(String caption) {
        super.setAuthor(caption);
        invalidate();
        // The caption is stored as a string under MK CA.
        setMkEntry("CA", new PdfString(caption));
        updateAppearance();
    }

    @Override
    public void setColor(int borderColor) {
        super.setColor(borderColor);
        invalidate();
        // The border colour is stored as a colour array under MK BC.
        setMkEntry("BC", AppearanceUtil.colorToArray(borderColor));
        updateAppearance();
    }

    private void drawCaption(ContentWriter cr) {
        // Nothing is drawn for a null or empty caption.
        if (getAuthorName() != null && getAuthorName().length() != 0) {
            double width = getBounds().width();
            double height = getBounds().height();
            Font font = getAppearanceStream();
            Matrix m = new Matrix();
            // For an MK rotation that is not a multiple of 360, the rotated box supplies both the
            // transform and the width and height used for centring. Its origin coordinates are
            // taken as absolute values.
            if (getMkRotation() % 360 != 0) {
                PageTransform transform = PdfValueUtils.rotatedBox((float) Math.toRadians(-getMkRotation()), getBounds());
                width = Math.abs(transform.origin.x);
                height = Math.abs(transform.origin.y);
                m = transform.transform;
            }
            // The centring offsets are applied after any rotation. The vertical offset is negated,
            // which moves the baseline down.
            m.postTranslate(centeredTextOffset(getAuthorName(), font, width, getRotation()), -horizontalOffset(getAuthorName(), font, height));
            // The caption is drawn in the field's text colour, font and size.
            cr.showText(getAuthorName(), ((AcroField) getFormField()).getFieldState().getTextColor(), m,
                    ((AcroField) getFormField()).getFieldState().getFontName(), ((AcroField) getFormField()).getFieldState().getFontSize());
        }
    }

}
