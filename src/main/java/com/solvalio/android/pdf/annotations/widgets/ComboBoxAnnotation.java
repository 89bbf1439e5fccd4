/*
 * Draws and stores the appearance of a combo-box form widget. drawAppearance takes the field's
 * first value, swaps in its display text when there is one, and passes it to updateAppearance. It
 * does this directly, or through ComboBoxValueTask when the document has a script host.
 * updateAppearance either creates the normal (/N) appearance stream or splices new content into
 * the existing one; both paths build the content with buildAppearance and calcTextPosition, then
 * drop the cached picture. autoFitFontSize sizes the font to the box when the field's font size is
 * 0. draw adds a corner triangle when PdfSettings.getLogWarnings() is true.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.annotations.LinkedAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.ScriptChoiceField;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.ContentWriter;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.viewer.search.ViewUtils;

import java.nio.charset.StandardCharsets;

public class ComboBoxAnnotation extends WidgetBase implements LinkedAnnotation {


    public ComboBoxAnnotation(float pageH, AcroField field) {
        super(pageH, field);


    }

    /**
     * Returns the text origin inside a w by h box. jst is the field's alignment code (see
     * AcroField.readQuadding): 4 right-aligns the text 2 units from the right edge, 0 centres it,
     * and any other value starts it 2 units from the left.
     */
    private PointF calcTextPosition(String text, Font font, float w, float h, int jst) {
        final char[] cbuf = PdfValueUtils.toStringOrEmpty(text).toCharArray();
        // Width of the whole string as the font measures it; only the horizontal placement below
        // uses it.
        float startX = (float)font.measureText(cbuf, new Transform());
        // startY is the same for every alignment: half of the box height minus the descent plus
        // the cap height.
        float startY = (h - font.getDescent() + font.getCapHeight()) / 2;

        // For example, w 100 with a text width of 40 gives x 58 when jst is 4, x 30 when it is 0, and
        // x 2 otherwise.
        startX = jst == 4 ? w - startX - 2 : jst == 0 ? (w - startX) / 2 : 2;

        return new PointF(startX, startY);
    }


    //draw an arrow to indicate that it's a combo-box
    private void drawArrow(Canvas canvas) {
        // The box is rotated by the negative of the /MK rotation, the opposite sign of
        // updateAppearance, and that transform is concatenated onto the canvas before drawing; abs
        // makes both extents non-negative.
        PageTransform pageT = PdfValueUtils.rotatedBox(-getMkRotation(), getBounds());
        float right = Math.abs(pageT.origin.x);
        float bottom = Math.abs(pageT.origin.y);
        canvas.concat(pageT.transform);

        // Triangle legs are a third of the box height: right 90 and bottom 30 give cellW 10 and
        // corners (80,30), (90,30), (90,20).
        float cellW = bottom / 3;
        Paint cellPaint = new Paint();
        cellPaint.setMaskFilter(null);
        cellPaint.setColor(Color.BLACK);
        cellPaint.setAntiAlias(true);
        cellPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Path path = new Path();

        path.moveTo(right - cellW, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, bottom - cellW);
        path.close();

        canvas.drawPath(path, cellPaint);


    }

    /**
     * Returns the /Tx marked-content bytes for text in a right by bottom box. The graphics state
     * is saved and drawing is clipped to the box inset by 1 unit, so right 100 and bottom 20 give
     * "1 1 98.0 18.0 re W n". A blank text yields only the clip and an empty BT/ET pair.
     */
    private byte[] buildAppearance(String text, float right, float bottom) {
        ContentWriter writer = new ContentWriter();
        writer.writeString("/Tx BMC q ");

        String region = "1 1 " + (right - 2) + " " + (bottom - 2);
        writer.writeString(region + " re W n");

        writer.writeString("\n" + "BT\n");

        // A /DA string is written as it stands; the Tf built from the field state is used only
        // when there is none.
        String da = this.getDefaultAppearance();
        if (da != null) {
            writer.writeString(da);
        }
        else {
            writer.writeString("/" + this.widgetDict.getFieldState().getFontName() + " " + this.widgetDict.getFieldState().getFontSize() +
                    " Tf"); //no /DA: use the field's font name and size
        }

        if (!PdfValueUtils.isBlank(text)) {
            // The origin is computed with the appearance font, and getRotation() is passed as the
            // alignment code.
            PointF loc = calcTextPosition(text, getAppearanceStream(),
                    right, bottom, getRotation());
            writer.writeString("\n" + decimalFormat.format(loc.x) + " " +
                    decimalFormat.format(loc.y) + " Td");

            writer.writeString("\n(");
            // The text is encoded to WinAnsi bytes and escaped before it goes between the ( )
            // string delimiters.
            writer.writeBytes(PdfString.escapeBytes(Encoding.forName("WinAnsiEncoding").encode(text, false), false, false));
            writer.writeString(") Tj");
        }

        // Closes the text object, restores the state saved by q, and ends the marked content;
        // updateAppearance later looks for this EMC as the end of the section it replaces.
        writer.writeString("\n" + "ET \n" + "Q EMC");
        return writer.toByteArray();
    }

    /**
     * Writes newValue into the widget's normal appearance. A missing /AP is created first. A
     * missing /N gets a new stream, and a /N stream has its /Tx section replaced; any other /N
     * value is left unchanged. Afterwards the caches are cleared and updateWidgetDict runs, even
     * when the dictionary is null.
     */
    final void updateAppearance(String newValue) throws PdfException {
        PdfDictionary widgetDict = this.dictionary;
        PdfDictionary resources = getField().getForm().getDefaultResources();
        if (widgetDict != null) {
            PdfDictionary apDict = (PdfDictionary) widgetDict.get("AP");
            if (apDict == null) {
                apDict = new PdfDictionary();
                widgetDict.put("AP", apDict);
            }
            PdfObject normalObj = apDict.get("N");
            float right, bottom;

            // The box size comes from the bounds rotated by the /MK rotation; abs keeps right and
            // bottom non-negative.
            PageTransform pageT = PdfValueUtils.rotatedBox(getMkRotation(), getBounds());
            right = Math.abs(pageT.origin.x);
            bottom = Math.abs(pageT.origin.y);

            if (normalObj == null) { // build normal appearance stream
                PdfStream apStream = new PdfStream();

                PdfArray array = new PdfArray();
                array.add(new PdfReal(0.0));
                array.add(new PdfReal(0.0));
                array.add(new PdfReal(right));
                array.add(new PdfReal(bottom));
                // The new stream's BBox is [0 0 right bottom], the same box its content is built
                // for.
                apStream.put("BBox", array);

                if (resources != null) { //copy the form resources into the stream
                    apStream.put("Resources", resources.duplicate());
                }

                apStream.setCompressedData(buildAppearance(newValue, right, bottom));
                apDict.putIndirect("N", apStream);
            }
            else if (normalObj != null && normalObj instanceof PdfStream) {
                PdfStream apStream = (PdfStream) normalObj;
                byte[] curContBytes = apStream.getDecodedBytes();
                // ISO-8859-1 maps each byte to one char and back, so the kept parts are written
                // out byte for byte.
                String curContent = new String(curContBytes, StandardCharsets.ISO_8859_1);

                mergeResources(apStream, resources);

                //find the indices of string pieces to be persevered
                int start = curContent.indexOf("/Tx");
                // The +3 moves end past the last EMC, so the new content replaces everything from
                // the first /Tx through that EMC. For "q /Tx BMC ... EMC Q", only "q " and " Q"
                // are kept.
                int end = curContent.lastIndexOf("EMC") + 3;

                if (start < 0) { //start is not found
                    // With no /Tx marker, the whole stream content is replaced.
                    apStream.setCompressedData(buildAppearance(newValue, right, bottom));
                }
                else {
                    //extract the parts to be persevered
                    String begin = curContent.substring(0, start);
                    String after = curContent.substring(end, curContent.length());

                    ContentWriter c = new ContentWriter();
                    c.writeBytes(begin.getBytes(StandardCharsets.ISO_8859_1));
                    byte[] temp = buildAppearance(newValue, right, bottom);
                    c.writeBytes(temp);

                    c.writeBytes(after.getBytes(StandardCharsets.ISO_8859_1));
                    apStream.setCompressedData(c.toByteArray());
                }
            }

        }
        // Both cached renderings are cleared so the previous appearance is not reused.
        picture = null;
        setAppearance(null);

        updateWidgetDict();
    }

    @Override
    public void refreshAppearance() {
        // a font size of 0 means the size is chosen automatically
        if (getField().getFieldState().getFontSize() == 0)
            autoFitFontSize();

        super.refreshAppearance();
    }

    /**
     * Picks a font size that fits the current value into the widget bounds.
     */
    public void autoFitFontSize() {
        // The box comes from the bounds rotated by the /MK rotation; origin.x serves as the width
        // and origin.y as the height.
        PageTransform pageT = PdfValueUtils.rotatedBox(getMkRotation(), getBounds());

        double width = pageT.origin.x;
        // The height caps the size at 62% of the box height, and never above 42: height 20 gives
        // 12.4, and height 100 gives 42.
        float maxSize = (float) (pageT.origin.y * 0.62);
        float defaultMax = 42F;

        maxSize = Math.min(defaultMax, maxSize);

        String text = getTitle().getFirstValue();
        if (text != null) {
            Font curFont = getAppearanceStream();
            final char[] cbuf = text.toCharArray();
            // The width fit scales the ratio of box width to text width by getReverseMap(). The
            // floor of 4 applies only to this term, so a box under about 6.5 units high still
            // yields a size below 4.
            maxSize = Math.min(maxSize, Math.max(4F, (float) (width / curFont.measureText(cbuf, new Transform())) * curFont.getReverseMap()));
            // The resized font becomes the widget's appearance font; with a null value, nothing is
            // changed.
            setAppearance(curFont.withSize(maxSize));
        }
    }

    @Override
    protected void drawAppearance(com.solvalio.android.pdf.image.ContentWriter c, FormCanvas canvas) throws PdfException {

        // The first value is shown by its display text, and a blank display text falls back to the
        // raw value.
        String value = ((ScriptChoiceField) getField()).getFirstValue();
        String dispValue = ((ScriptChoiceField) getField()).getDisplayValueFor(value);

        if (ViewUtils.isBlank(dispValue))
            dispValue = value;

        AsyncTask<String, Void, String> loader = new ComboBoxValueTask(this);

        // With a script host, the text goes through getDisplayValueFor on a background thread, and
        // the appearance is written later in onPostExecute; errors from execute are dropped.
        // Without a host, updateAppearance runs at once on this thread.
        if ( getTitle().getForm().getDocument().getScriptHost() != null) {
            try {
                loader.execute(dispValue);
            } catch (Exception ex) {
            }
        }
        else
            updateAppearance(dispValue);
    }

    @Override
    protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources extras, DestinationTable destTable, float parentAlpha) {
        // An /AS name, when present, becomes the current appearance state; any other entry type
        // fails the cast.
        PdfName appearance = (PdfName) dict.get("AS");
        if (appearance != null) {
            appearanceState = appearance.getName();
        }

        if (extras != null)
            extras.ensureResources(null, false);
        generateAppearance((PdfDocument) null, false);
    }

    /**
     * The field dictionary viewed as a ScriptChoiceField; other types fail the cast.
     */
    public ScriptChoiceField getTitle() {
        return (ScriptChoiceField) this.widgetDict;
    }

    @Override
    public void draw(Canvas canvas, boolean highlight) {

        // The triangle is drawn over the normal widget rendering.
        super.draw(canvas, highlight);

        if (PdfSettings.getLogWarnings())
            drawArrow(canvas);
    }

}
