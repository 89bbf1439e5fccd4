/*
 * Reads metrics and embedded font-program streams from a PDF font-descriptor dictionary into
 * fields that the getters expose. The constructor converts each entry through PdfValueUtils,
 * requires a fontbbox array and clamps StemV. Any failure, such as a missing bbox or a value of
 * the wrong type, is rethrown unchecked by the catch. The protected no-argument constructor leaves
 * every field at its default, for subclasses that fill the fields themselves.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Rect;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;

public class FontDescriptor {
	protected FontDescriptor() {	
	}
	
	public FontDescriptor(PdfDictionary fontDescriptorDict) {
		try {
			ascent = PdfValueUtils.toInt(fontDescriptorDict.get("ascent"));
			descent = PdfValueUtils.toInt(fontDescriptorDict.get("descent"));
			capHeight = PdfValueUtils.toInt(fontDescriptorDict.get("capheight"));
			flags = PdfValueUtils.toInt(fontDescriptorDict.get("flags"));
			
			PdfArray box = (PdfArray)fontDescriptorDict.get("fontbbox");
			if (box == null) throw new PdfException("Missing font bbox.");
			// The first four array entries, in order, become the Rect's left, top, right and
			// bottom.
			fontBBox = new Rect(PdfValueUtils.toInt(box.getObject(0)),
					PdfValueUtils.toInt(box.getObject(1)),
					PdfValueUtils.toInt(box.getObject(2)),
					PdfValueUtils.toInt(box.getObject(3)));
			
			stemH = PdfValueUtils.toInt(fontDescriptorDict.get("stemh"));
			leading = PdfValueUtils.toInt(fontDescriptorDict.get("leading"));
			italicAngle = PdfValueUtils.toInt(fontDescriptorDict.get("italicangle"));
			maxWidth = PdfValueUtils.toInt(fontDescriptorDict.get("maxwidth"));
			// Unlike the other metrics, this entry has an explicit fallback of -1.
			missingWidth = PdfValueUtils.getIntOrDefault(fontDescriptorDict.get("missingwidth"), -1);
			extraMetricL = PdfValueUtils.toInt(fontDescriptorDict.get(""));
			extraMetricM = PdfValueUtils.toInt(fontDescriptorDict.get(""));
			
			// The default of 125 is kept when StemV is absent. A value outside 0 to 1000 is reset
			// to it, so 1200 becomes 125 while 80 stays.
			stemV = 125f;
			if (fontDescriptorDict.get("StemV") != null) {
				stemV = PdfValueUtils.toFloat(fontDescriptorDict.get("StemV"));

				if (stemV > 1000 || stemV < 0) {
					stemV = 125f;
				}
			}
			
			// A value that is present but not a stream fails the cast, and the catch below
			// rethrows that failure.
			fontFile = (PdfStream)fontDescriptorDict.get("fontfile");
			fontFile2 = (PdfStream)fontDescriptorDict.get("fontfile2");
			fontFile3 = (PdfStream)fontDescriptorDict.get("fontfile3");
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	public int getAscent() {
		return ascent;
	}
	
	public int getDescent() {
		return descent;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public boolean isSymbolic() {
		// Tests the flag with value 4, the Symbolic bit of the PDF Flags entry. For example, flags
		// 6 makes this true.
		return (flags & 4) != 0;
	}

	public int getMissingWidth() {
		return missingWidth;
	}
	
	public PdfStream getFontFile() {
		return fontFile;
	}

	public PdfStream getFontFile2() {
		return fontFile2;
	}

	public PdfStream getFontFile3() {
		return fontFile3;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	
	protected int ascent;
	protected int descent;
	protected int capHeight;
	protected int flags;
	protected Rect fontBBox;
	protected int stemH;
	protected int leading;
	protected int italicAngle;
	protected int maxWidth;
	protected int missingWidth;
	protected int extraMetricL;
	protected int extraMetricM;
	protected float stemV;
	
	private PdfStream fontFile;
	private PdfStream fontFile2;
	private PdfStream fontFile3;
}
