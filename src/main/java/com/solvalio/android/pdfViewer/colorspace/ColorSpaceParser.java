/*
 * Turns PDF color space objects into ColorSpace instances for rendering. resolveColorSpace is the
 * entry point: names go to parseNamedColorSpace, which maps device names directly and otherwise
 * looks the name up in the page resources. Arrays go to parseArrayColorSpace, which switches on
 * the family name in element 0. Both paths call back into resolveColorSpace for base, alternate
 * and named spaces, so nested definitions resolve depth-first. Array results are cached per parser
 * instance, and buildLookupTable precomputes the ARGB entries for Indexed spaces.
 */
package com.solvalio.android.pdfViewer.colorspace;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.function.PdfFunction;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

import java.util.Hashtable;

public class ColorSpaceParser {
    /**
     * Maps a PdfArray to the ColorSpace built from it; lookups go through the array's own equals
     * and hashCode, and results reached by name are never stored under the name.
     */
    private Hashtable cache = new Hashtable();

    /**
     * Parse the object for a Color Space value
     * 
     * @param resolveCS
     *            a Name for a Color Space, or an array for one of the
     *            advanced Color Spaces.
     * @param resources
     *            the resources for the current page, or null
     * @param ctx
     *            the viewer context used to load tint transform functions
     * @return the resolved color space
     * @throws PdfException
     *             if the color space is missing or unsupported
     */
    public ColorSpace resolveColorSpace(PdfObject resolveCS, PageResources resources, ViewerContext ctx) throws PdfException {
        ColorSpace csv;
        // Any other object, including null (instanceof is false for it), ends in the exception
        // below.
        if (resolveCS instanceof PdfName) {
            csv = parseNamedColorSpace(((PdfName) resolveCS).getName(), resources, ctx);
        } else if (resolveCS instanceof PdfArray) {
            // Only array definitions are cached; a named space that resolves through the resources
            // to an array still reaches this cache on the recursive call.
            csv = (ColorSpace) cache.get(resolveCS);
            if (csv == null) {
                csv = parseArrayColorSpace(((PdfArray) resolveCS), resources, ctx);
                if (csv != null)
                    cache.put(resolveCS, csv);
            }
        } else
            throw new PdfException("Unsupported Color Space.");

        return csv;
    }

    private ColorSpace parseNamedColorSpace(String name, PageResources resources, ViewerContext ctx) throws PdfException {
        ColorSpace csv;

        // Names match case-insensitively, and the abbreviations RGB, G and CMYK are accepted
        // alongside the device names; the bare name Pattern gets a SafeColorSpace with a null
        // base.
        if (PdfValueUtils.equalsIgnoreCaseStrings(name, "DeviceRGB") || PdfValueUtils.equalsIgnoreCaseStrings(name, "RGB"))
            csv = DeviceRgbColorSpace.getInstance();
        else if (PdfValueUtils.equalsIgnoreCaseStrings(name, "DeviceGray") || PdfValueUtils.equalsIgnoreCaseStrings(name, "G"))
            csv = DeviceGrayColorSpace.getInstance();
        else if (PdfValueUtils.equalsIgnoreCaseStrings(name, "DeviceCMYK") || PdfValueUtils.equalsIgnoreCaseStrings(name, "CMYK"))
            csv = DeviceCmykColorSpace.getInstance();
        else if (PdfValueUtils.equalsIgnoreCaseStrings(name, "Pattern"))
            csv = new SafeColorSpace(null);
        else if (resources == null)
            throw new PdfException("Missing color space: " + name);
        else {
            // Any other name must be an entry in the page resources; its value is resolved
            // recursively, so it may itself be a name or an array.
            PdfObject csobj = resources.findColorSpace(name);
            if (csobj == null)
                throw new PdfException("Missing color space: " + name);
            csv = resolveColorSpace(csobj, resources, ctx);
        }

        return csv;
    }

    private ColorSpace parseArrayColorSpace(PdfArray arr, PageResources resources, ViewerContext ctx) throws PdfException {
        ColorSpace ret;

        // Element 0 must be a PdfName, since any other type fails the cast; device family names
        // are also accepted here inside an array.
        String type = ((PdfName) arr.getObject(0)).getName();

        // CalGray and CalRGB take their parameters from the dictionary at element 1, and the
        // constructors substitute defaults for entries that come back null.
        if (PdfValueUtils.equalsIgnoreCaseStrings(type, "CalGray")) {
            PdfDictionary cgdict = (PdfDictionary) arr.getObject(1);
            PdfArray whiteArr = (PdfArray) cgdict.get("whitepoint");
            PdfArray blackArr = (PdfArray) cgdict.get("blackpoint");
            PdfObject gammaObj = cgdict.get("gamma");
            ret = new CalGrayColorSpace(whiteArr, blackArr, gammaObj);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "CalRGB")) {
            PdfDictionary rgbdict = (PdfDictionary) arr.getObject(1);
            PdfArray whiteArr = (PdfArray) rgbdict.get("whitepoint");
            PdfArray blackArr = (PdfArray) rgbdict.get("blackpoint");
            PdfArray gammaObj = (PdfArray) rgbdict.get("gamma");
            PdfArray matrixObj = (PdfArray) rgbdict.get("matrix");
            ret = new CalRGBColorSpace(whiteArr, blackArr, gammaObj, matrixObj);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "Lab")) {
            // Lab requires a white point, while the black point and range stay null when absent;
            // the range array's four numbers split into the a bounds (entries 0–1) and the b
            // bounds (entries 2–3).
            PdfDictionary ldict = (PdfDictionary) arr.getObject(1);
            PdfArray whiteArr = (PdfArray) ldict.get("whitepoint");
            if (whiteArr == null)
                throw new PdfException("Missing white point in Lab color space.");
            float[] whitePoint = PdfValueUtils.toFloatArray(whiteArr);

            PdfArray blackArr = (PdfArray) ldict.get("blackpoint");
            float[] blackPoint = (blackArr != null) ? PdfValueUtils.toFloatArray(blackArr) : null;

            PdfArray rangeArr = (PdfArray) ldict.get("range");
            float[] range_a = null, range_b = null;
            if (rangeArr != null) {
                range_a = new float[] { PdfValueUtils.toFloat(rangeArr.getObject(0)), PdfValueUtils.toFloat(rangeArr.getObject(1)) };
                range_b = new float[] { PdfValueUtils.toFloat(rangeArr.getObject(2)), PdfValueUtils.toFloat(rangeArr.getObject(3)) };
            }
            ret = new LabColorSpace(whitePoint, blackPoint, range_a, range_b);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "CalCMYK"))
            throw new PdfException("Unsupported color space: " + type);
        else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "Pattern")) {
            // With an underlying space, as in [/Pattern /DeviceRGB], the base is resolved
            // recursively; a bare [/Pattern] defaults to DeviceRGB, unlike the plain name Pattern,
            // which gets a null base.
            ColorSpace altcs;
            if (arr.size() > 1)
                altcs = resolveColorSpace(arr.getObject(1), resources, ctx);
            else
                altcs = DeviceRgbColorSpace.getInstance();
            ret = new SafeColorSpace(altcs);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "Separation")) {
            // Separation arrays are [name alternate tintTransform]; the tint function is fetched
            // through the viewer's drawing cache, so ctx must be non-null for this branch and for
            // DeviceN.
            String colorant = ((PdfName) arr.getObject(1)).getName();
            ColorSpace altcs = resolveColorSpace(arr.getObject(2), resources, ctx);
            PdfFunction tint = ctx.getDrawingCache().getFunction(arr.getObject(3));
            ret = new TableColorSpace(colorant, altcs, tint);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "DeviceN")) {
            // DeviceN has the same shape as Separation except that element 1 is an array of
            // colorant names.
            PdfArray colorants = (PdfArray) arr.getObject(1);
            ColorSpace altcs = resolveColorSpace(arr.getObject(2), resources, ctx);
            PdfFunction tint = ctx.getDrawingCache().getFunction(arr.getObject(3));
            ret = new DeviceNColorSpace(colorants, altcs, tint);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "Indexed") || PdfValueUtils.equalsIgnoreCaseStrings(type, "I")) {
            // Indexed arrays are [base hival lookup]; the lookup table is converted to ARGB once
            // here, so later indexing is a plain array read.
            ColorSpace base = resolveColorSpace(arr.getObject(1), resources, ctx);
            int high_val = PdfValueUtils.toInt(arr.getObject(2));
            int[] table = buildLookupTable(base, arr.getObject(3), high_val);
            ret = new IndexedColorSpace(table);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "ICCBased")) {
            // ICCBased reads the profile stream's component count n. An Alternate entry wins when
            // present; otherwise n of 1, 3 or 4 selects DeviceGray, DeviceRGB or DeviceCMYK, and
            // any other count fails. The profile data itself is not read.
            PdfStream iccprofile = (PdfStream) arr.getObject(1);
            int numcomps = PdfValueUtils.toInt(iccprofile.get("n"));
            PdfObject altobj = iccprofile.get("Alternate");
            if (altobj == null) {
                if (numcomps == 1)
                    ret = DeviceGrayColorSpace.getInstance();
                else if (numcomps == 3)
                    ret = DeviceRgbColorSpace.getInstance();
                else if (numcomps == 4)
                    ret = DeviceCmykColorSpace.getInstance();
                else
                    throw new PdfException("Invalid ICC based color space.");
            } else
                ret = resolveColorSpace(altobj, resources, ctx);
        } else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "DeviceRGB") || PdfValueUtils.equalsIgnoreCaseStrings(type, "RGB"))
            ret = DeviceRgbColorSpace.getInstance();
        else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "DeviceGray") || PdfValueUtils.equalsIgnoreCaseStrings(type, "G"))
            ret = DeviceGrayColorSpace.getInstance();
        else if (PdfValueUtils.equalsIgnoreCaseStrings(type, "DeviceCMYK") || PdfValueUtils.equalsIgnoreCaseStrings(type, "CMYK"))
            ret = DeviceCmykColorSpace.getInstance();
        else
            throw new PdfException("Unsupported color space: " + type);

        return ret;
    }

    /*
     * Static methods
     */

    public static double[] readDoubleArray(PdfArray arr, int len, double def) {
        // Returns len values: all def when arr is null, otherwise the first len elements of arr,
        // which must hold at least that many; for example, readDoubleArray(null, 3, 1) gives {1,
        // 1, 1}.
        double[] ret = new double[len];

        for (int i = 0; i < len; i++) {
            if (arr == null)
                ret[i] = def;
            else
                ret[i] = PdfValueUtils.toDouble(arr.getObject(i));
        }

        return ret;
    }

    private static int[] buildLookupTable(ColorSpace base, PdfObject luktab, int high_val) throws PdfException {
        // hival outside 0..255 is rejected, so the table has at most 256 entries.
        if (high_val < 0 || high_val > 255)
            throw new PdfException("Invalid hival in indexed color space.");
        // One byte is needed per base component per entry; for example, hival 255 over DeviceRGB
        // needs 256 × 3 = 768 bytes.
        int needed = (high_val + 1) * base.getComponentCount();

        byte[] tabbuf;
        // A stream's decoded bytes are used as returned, so extra trailing bytes are ignored; a
        // string is first checked for length and then copied down to exactly the needed bytes.
        if (luktab instanceof PdfStream)
            tabbuf = ((PdfStream) luktab).getDecodedBytes();
        else if (luktab instanceof PdfString) {
            PdfString str = (PdfString) luktab;
            byte[] strbytes = str.getBytes();
            if (strbytes == null || strbytes.length < needed)
                throw new PdfException("Invalid lookup table in indexed color space.");
            tabbuf = new byte[needed];
            for (int i = 0; i < needed; i++)
                tabbuf[i] = strbytes[i];
        } else
            throw new PdfException("Invalid lookup table in indexed color space.");

        // Catches short or null stream data; a short string was already rejected above.
        if (tabbuf == null || tabbuf.length < needed)
            throw new PdfException("Invalid lookup table in indexed color space.");

        int[] table = new int[high_val + 1];
        // intnums is reused for every entry, which relies on toRgbIndex not keeping the array.
        int[] intnums = new int[base.getComponentCount()];
        // Entry i takes bytes i×n through i×n+n−1 for n base components, so entry 2 over RGB reads
        // bytes 6–8; masking with 0xFF turns Java's signed bytes into 0..255 before toRgbIndex
        // packs them.
        for (int i = 0; i < high_val + 1; ++i) {
            for (int k = 0; k < base.getComponentCount(); ++k)
                intnums[k] = tabbuf[(i * base.getComponentCount()) + k] & 0xFF;
            table[i] = base.toRgbIndex(intnums);
        }
        return table;
    }
}
