/*
 * Wraps an Android Paint whose typeface is looked up in the StandardFonts registry by a name built
 * from family and style, and exposes its size, name and style as FontInfo. The style is not
 * stored; getStyle reads it back from the loaded typeface. deriveSize builds a new font from the
 * family and that read-back style at another size.
 */
package com.solvalio.android.render;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.font.StandardFonts;

public class StandardFont implements FontInfo {
	
	private Paint paint = new Paint();
	private StandardFontFamily family;
	
	public StandardFont(StandardFontFamily family, FontStyle style, float size){
		paint.setTextSize(size);
		this.family = family;
		// Courier and Helvetica only distinguish bold, so italic and bold-italic fall back to the
		// regular entry.
		if(family == StandardFontFamily.COURIER) {
			if(style==FontStyle.BOLD) paint.setTypeface(StandardFonts.getFontEntry("courier-bold").getTypeface());
			else paint.setTypeface(StandardFonts.getFontEntry("courier").getTypeface()); 
		}
		else if(family == StandardFontFamily.HELVETICA){
			if(style==FontStyle.BOLD) paint.setTypeface(StandardFonts.getFontEntry("helvetica-bold").getTypeface());
			else paint.setTypeface(StandardFonts.getFontEntry("helvetica").getTypeface()); 
		}
		else if(family == StandardFontFamily.TIMESROMAN){
			if(style==FontStyle.BOLD) paint.setTypeface(StandardFonts.getFontEntry("times-bold").getTypeface());
			else if(style==FontStyle.ITALIC) paint.setTypeface(StandardFonts.getFontEntry("times-italic").getTypeface());
			else if(style==FontStyle.BOLDITALIC) paint.setTypeface(StandardFonts.getFontEntry("times-bolditalic").getTypeface());
			else paint.setTypeface(StandardFonts.getFontEntry("times-roman").getTypeface()); 
		}
		else if(family == StandardFontFamily.SYMBOL ){
			// Symbol and ZapfDingbats each look up a single entry, so the style is ignored.
			paint.setTypeface(StandardFonts.getFontEntry("symbol").getTypeface());
		}
		else if(family == StandardFontFamily.ZAPFDINGBATS ){
			paint.setTypeface(StandardFonts.getFontEntry("zapfdingbats").getTypeface());
		}
	}

	@Override
	public float getSize() {
		return paint.getTextSize();
	}

	/**
	 * This builds a fresh instance rather than changing this one, passing on whatever style
	 * getStyle reports from the typeface.
	 */
	public FontInfo deriveSize(float size) {
		return new StandardFont(getFamily(), getStyle(), size);
	}

	/**
	 * This returns the enum constant name, such as TIMESROMAN, not a registry entry name.
	 */
	@Override
	public String getName() {
		return family.toString();
	}

	@Override
	public FontStyle getStyle() {
		FontStyle s = FontStyle.NORMAL;
		// Maps the typeface's Typeface style constant back to FontStyle, and any unmatched value
		// counts as NORMAL.
		if(paint.getTypeface().getStyle() == Typeface.BOLD) s=FontStyle.BOLD;
		else if(paint.getTypeface().getStyle() == Typeface.ITALIC) s = FontStyle.ITALIC;
		else if(paint.getTypeface().getStyle() == Typeface.BOLD_ITALIC) s=FontStyle.BOLDITALIC;
		return s;
	}
	
	public StandardFontFamily getFamily(){
		return family;
	}

	public Typeface getTypeface() {
		return paint.getTypeface();
	}
}
