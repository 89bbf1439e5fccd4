package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Paint;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.CustomCircleAnnotation;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;

import java.util.Vector;

public class TypewriterAnnotation extends FreeTextAnnotation implements CustomCircleAnnotation {

	public TypewriterAnnotation(float lineWidth) {
		super(lineWidth);
		// This is the intent name that isTypewriter compares against.
		setIntent("FreeTextTypewriter");
	}

	public TypewriterAnnotation(String text) {
		super(text);
		setIntent("FreeTextTypewriter");
	}
	
	/**
	 * Returns true if the annotation dictionary indicates this annotation
	 * is a typewriter
	 * 
	 * @param dictionary
	 *            the annotation dictionary
	 * @return true if the intent names a typewriter
	 */
	public static boolean isTypewriter(PdfDictionary dictionary) {
		// Only a name-valued IT entry counts, compared without regard to case; a string entry
		// gives false.
		if (dictionary.get("IT") != null && dictionary.get("IT") instanceof PdfName) {
			if (PdfValueUtils.equalsIgnoreCaseStrings("FreeTextTypewriter", ((PdfName)dictionary.get("IT")).toString())) {
				return true;
			}
		}
		
		return false;
	}
	
	public void fitToText() {
		//assume horizontal text orientation
		Paint.FontMetrics metrics = getTextPaint().getFontMetrics();
		// Line height is ascent plus descent in absolute terms, with no extra leading. Ascent -12
		// and descent 4 give 16, so three lines are 48 high before the 1-unit border allowance.
		float lineHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		
		Vector<String> lines = getLines();
		float width = 0, height = lines.size() * lineHeight;
		for (String line : lines) {
			width = Math.max(getTextPaint().measureText(line), width);
		}
		//adjust for borders & line width
		width += 1;
		height += 1;
		
		RectF newBounds = null;
		// Only remainders of exactly 90, 180 or 270 count as rotated. A negative angle such as -90
		// leaves -90 here and takes the unrotated branch.
		if (getRotation() % 360 == 90) {
					//adjust origin (y-coordinate)
				newBounds = new RectF(getBounds().left, getBounds().bottom - width, height + getBounds().left, getBounds().bottom);
		} else if (getRotation() % 360 == 180) {
				// Upside down, the box grows up and to the left from its fixed bottom-right
				// corner.
				newBounds = new RectF(getBounds().right- width, getBounds().bottom - height, getBounds().right, getBounds().bottom);
		} else if (getRotation() %360 == 270) {
				newBounds = new RectF(getBounds().left, getBounds().top, height + getBounds().left, width + getBounds().top);
		} else {
			newBounds = new RectF(getBounds().left, getBounds().top, width + getBounds().left, height + getBounds().top);
		}
		
		setBoundsRect(newBounds);
	}
	
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector splitLines(String text) {
		Vector lines = new Vector();
		lines.add(text);
		// CRLF is split before lone CR and LF so that a Windows line break gives one break, not an
		// extra empty line.
		lines = splitEach("\r\n", lines);
		lines = splitEach("\r", lines);
		lines = splitEach("\n", lines);
		
		return lines;
	}
}
