/*
 * Builds the normal appearance of a list-box widget. Every option is listed, and selected ones get
 * a blue band with white text. The list is scrolled so the first selected item fits in the box.
 * drawAppearance either creates the /N stream or replaces the span from its first /Tx to its last
 * EMC with fresh content from buildListAppearance. It then clears the cached picture and calls
 * updateWidgetDict. readFromDictionary records /AS and calls drawAppearance with null arguments,
 * which that method never reads.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.ColoredAnnotation;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.ListBoxField;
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
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class ListBoxAnnotation extends WidgetBase implements ColoredAnnotation {

    public ListBoxAnnotation(float pageH, AcroField field) {
        super(pageH, field);
    }

    /**
     * Returns /Tx marked-content bytes for a width by height box, clipped 1 unit inside its edges.
     * Highlight rectangles come first, then one text line per option, each lineHeight below the
     * previous one.
     */
    private byte[] buildListAppearance(Vector options, double width, double height) {
        Font f = getAppearanceStream();
        // initRegistry's return value on the appearance font is used as the height of every row.
        double lineHeight = f.initRegistry();

        ContentWriter writer = new ContentWriter();
        writer.writeString("/Tx BMC q ");

        String region = "\n1 1 " + decimalFormat.format(width - 2) + " " + decimalFormat.format(height - 2);
        writer.writeString(region + " re W n");


        //mark items in picked blue background
        int[] indexes = getTitle().indexesOf(options); //selected items
        double startT = 0;
        // Only the first selected index sets the scroll. With lineHeight 10, height 35 and first
        // index 4: marker is 51, and startT is 17. With index 0, marker is 11, and startT stays 0.
        if (indexes != null && indexes.length >= 1 ) {
            double marker = (indexes[0] + 1) * lineHeight + 1; //needs to shift it down by 1
            startT = marker - height >= 0? //if marker too big
                    marker - height + 1: 0;
        }

        for (int i = 0; indexes != null && i < indexes.length; i++) {
            writer.writeString("\n0.1922 0.4157 0.7725 rg");//blue background for selected item

            int r = indexes[i] + 1;
            // Row r spans lineHeight upward from height - r*lineHeight - 1 + startT. With the
            // numbers above, index 4 gives y 1, so its band covers 1 to 11 inside the clip.
            String rr = "\n1 " + decimalFormat.format(height - r * lineHeight - 1 + startT) +
                    " " + decimalFormat.format(width - 2) + " " + decimalFormat.format(lineHeight) +
                    " re f"; //needs to shift it down by 1

            writer.writeString(rr);
        }

        writer.writeString("\n" + "BT\n");

        String da = this.getDefaultAppearance();
        if (da != null) {
            writer.writeString(da);
        }
        else {
            writer.writeString("/" + this.widgetDict.getFieldState().getFontName() + " " + this.widgetDict.getFieldState().getFontSize() +
                    " Tf"); //no /DA: use the field's font name and size
        }

        // The text starts at x 1, raised by the same startT as the bands; each row then moves down
        // one lineHeight before it is shown.
        writer.writeString("\n1 0 0 1 1 " +
                decimalFormat.format(startT + (f.getCapHeight() + height - 2)) + " Tm");

        Vector lOptions = getTitle().getParents();

        if (lOptions != null && lOptions.size() > 0) {
            for (int i = 0; i < lOptions.size(); i++) {
                String value = getTitle().getDisplayValue(i);

                Object s = lOptions.get(i);
                // Row i is drawn as selected when options contains the i-th element of
                // getParents().
                if (options.contains(s)) {
                    writer.writeString("\n1 g");//white text for selected item
                    // The Td is written even when value is null, so later rows stay level with
                    // their bands.
                    writer.writeString("\n0 " + decimalFormat.format(-lineHeight) + " Td");
                    if (value != null) {
                        writer.writeString("\n(");
                        writer.writeBytes(PdfString.escapeBytes(Encoding.forName("WinAnsiEncoding").encode(value, false), false, false));
                        writer.writeString(") Tj");
                    }
                    // Sets the fill back to black for the rows that follow.
                    writer.writeString("\n0 g");
                }
                else {
                    writer.writeString("\n0 " + decimalFormat.format(-lineHeight) + " Td");
                    if (value != null) {
                        writer.writeString("\n(");
                        writer.writeBytes(PdfString.escapeBytes(Encoding.forName("WinAnsiEncoding").encode(value, false), false, false));
                        writer.writeString(") Tj");
                    }
                }
            }
        }
        writer.writeString("\nET \nQ EMC");

        return writer.toByteArray();
    }

    @Override
    public boolean isFieldRequired() {
        // Always reports false, whatever the field dictionary holds.
        return false;
    }

    /**
     * Selected list items are drawn highlighted
     */
    @Override
    protected void drawAppearance(com.solvalio.android.pdf.image.ContentWriter unused, FormCanvas canvas) throws PdfException {
        // Neither parameter is read, so both may be null, as readFromDictionary passes them.
        PdfDictionary widgetDict = this.dictionary;
        PdfDictionary resources = getField().getForm().getDefaultResources();

        Vector options = ((ListBoxField) getField()).getKids();

        if (widgetDict != null) {
            PdfDictionary apDict = (PdfDictionary) widgetDict.get("AP");
            if (apDict == null) {
                apDict = new PdfDictionary();
                widgetDict.put("AP", apDict);
            }
            PdfObject normalObj = apDict.get("N");

            PdfArray coord = (PdfArray) widgetDict.get("Rect");
            double tw, th;

            PageTransform pageT = PdfValueUtils.rotatedBox(getMkRotation(), getBounds());
            tw = Math.abs(pageT.origin.x);
            // Box size comes from the bounds rotated by the /MK rotation, with abs keeping both
            // extents non-negative.
            th = Math.abs(pageT.origin.y);

            if (normalObj == null) { // build normal appearance stream
                PdfStream apStream = new PdfStream();
                PdfArray array = new PdfArray();
                array.add(new PdfReal(0.0));
                array.add(new PdfReal(0.0));
                array.add(new PdfReal(tw));
                array.add(new PdfReal(th));
                // The new stream's BBox is [0 0 tw th], the same box its content is built for.
                apStream.put("BBox", array);

                if (resources != null) { //copy the form resources into the stream
                    apStream.put("Resources", resources.duplicate());
                }

                apStream.setCompressedData(buildListAppearance(options, tw, th));
                apDict.putIndirect("N", apStream);
            }
            else if (normalObj != null && normalObj instanceof PdfStream) {
                PdfStream apStream = (PdfStream) normalObj;
                byte[] curContBytes = apStream.getDecodedBytes();
                // ISO-8859-1 maps each byte to one char and back, so the kept prefix and suffix
                // are written out byte for byte.
                String curContent = new String(curContBytes, StandardCharsets.ISO_8859_1);

                mergeResources(apStream, resources);

                //find the indices of string pieces to be persevered
                int start = curContent.indexOf("/Tx");
                // The +3 moves end past the last EMC, so everything from the first /Tx through
                // that EMC is replaced and the rest is kept.
                int end = curContent.lastIndexOf("EMC") + 3;

                if (start < 0) { //start is not found
                    apStream.setCompressedData(buildListAppearance(options, tw, th));
                }
                else {
                    //extract the parts to be persevered
                    String begin = curContent.substring(0, start);
                    String after = curContent.substring(end, curContent.length());

                    ContentWriter c = new ContentWriter();
                    c.writeBytes(begin.getBytes(StandardCharsets.ISO_8859_1));
                    byte[] temp = buildListAppearance(options, tw, th);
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
    protected void readFromDictionary(PdfDictionary dict, ViewerContext context, PageResources extras, DestinationTable destTable, float parentAlpha) throws PdfException {
        PdfName appearance = (PdfName) dict.get("AS");
        if (appearance != null) {
            appearanceState = appearance.getName();
        }

        if (extras != null)
            extras.ensureResources(null, false);

        // Builds the appearance straight from the dictionary just read, with no writer or canvas.
        drawAppearance((com.solvalio.android.pdf.image.ContentWriter) null, (FormCanvas)null);
    }

    public ListBoxField getTitle() {
        // The field dictionary viewed as a ListBoxField; other types fail the cast.
        return (ListBoxField) this.widgetDict;
    }

}
