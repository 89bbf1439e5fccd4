/*
 * Converts between PDF annotation dictionaries and Android drawing values. It turns color arrays
 * into ARGB ints and back, border style dictionaries into Paint objects and back, and appearance
 * dictionaries into AppearanceStates built from FormXObjects. createAppearance hands each
 * appearance stream to the context's form factory, always with the same resources and rectangle.
 * Besides one shared number format, the class holds no state.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvalio.android.effects.DashPattern;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.colorspace.DeviceCmykColorSpace;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.util.GraphicsUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class AppearanceUtil {
	
	/**
	 * Writes at least one and at most four decimals with a '.' separator, whatever the device
	 * locale: 2 becomes "2.0" and 0.123456 becomes "0.1235".
	 */
	public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US));


	// Converts a gray, RGB or CMYK color array to an ARGB color
	static int colorFromArray(PdfArray color) throws AnnotationException {
		// Arrays of size 1, 3 or 4 are read as gray, RGB or CMYK; null or any other size throws
		// AnnotationException. Alpha is always 255 in the gray and RGB results.
		if (color != null) {
			if (color.size() == 1) {
				float value = PdfValueUtils.toFloat(color.getObject(0));
				// [0.5] gives 127 in each channel, because the cast truncates 127.5.
				return Color.argb(255, (int)(value * 255.0f), (int)(value * 255.0f), (int)(value * 255.0f));
			} else if (color.size() == 3) {
				return Color.argb(255, (int)(PdfValueUtils.clamp(color.getObject(0), 0, 1) * 255.0f), (int) (PdfValueUtils.clamp(
						color.getObject(1), 0, 1) * 255.0f), (int) (PdfValueUtils.clamp(color.getObject(2), 0, 1) * 255.0f));
			} else if (color.size() == 4) {				
					// Each CMYK component is clamped to 0..1 before the color space converts it to
					// RGB.
					return DeviceCmykColorSpace.getInstance().toRgb(new float[]{PdfValueUtils.clamp(
							color.getObject(0), 0, 1), PdfValueUtils.clamp(color.getObject(1), 0, 1), PdfValueUtils.clamp(color.getObject(2),
							0, 1), PdfValueUtils.clamp(color.getObject(3), 0, 1)});
			}
		}
		throw new AnnotationException();
	}

	static Paint createBorderPaint(PdfDictionary dashPattern) {
		Paint borderPaint;
		// A null style dictionary gives a solid one-unit stroke with square caps, and /W defaults
		// to 1 when absent.
		if (dashPattern != null) {	
			float width;
			if (dashPattern.get("W") != null) {
				width = PdfValueUtils.toFloat(dashPattern.get("W"));
			} else {
				width = 1;
			}
			
			// Only style /D together with a /D array yields a dashed paint with butt caps; a
			// dashed style without the array falls back to a solid stroke.
			if (dashPattern.get("S") != null && ((PdfName)dashPattern.get("S")).isName("D")) {
				PdfArray dash = (PdfArray)dashPattern.get("D");				
				if (dash != null) {					
					float[] intervals = new float[dash.size()];
					for (int i = 0; i < dash.size(); i++) {
						intervals[i] = PdfValueUtils.toFloat(dash.getObject(i));
					}					
					
					borderPaint = GraphicsUtils.createDashedPaint(width, Paint.Cap.BUTT, Paint.Join.MITER, intervals, 0f);
				}
				else{
					borderPaint = GraphicsUtils.createStrokePaint(width, Paint.Cap.SQUARE, Paint.Join.MITER);
				}

			} else {
				borderPaint = GraphicsUtils.createStrokePaint(width, Paint.Cap.SQUARE, Paint.Join.MITER);
			}
			
		} else {
			
			borderPaint = GraphicsUtils.createStrokePaint(1f, Paint.Cap.SQUARE, Paint.Join.MITER);
		}
		return borderPaint;
	}
	
	/**
	 * The /N entry decides the result. A stream gives single FormXObjects, a dictionary gives
	 * tables keyed by appearance state name, and anything else returns null.
	 */
	public static AppearanceStates createAppearance(PdfDictionary annotation, ViewerContext context, PageResources resources, RectF r) {
		PdfObject normal = annotation.get("N");
		AppearanceStates ap = null;
		if (normal instanceof PdfStream) {
			FormXObject form = context.getFormFactory().createForm((PdfStream) normal, context, resources, r);
			ap = new AppearanceStates(form);
			PdfStream down = (PdfStream) annotation.get("D");
			if (down != null) {
				ap.setDown(context.getFormFactory().createForm(down, context, resources, r));
			}
			PdfStream rollover = (PdfStream) annotation.get("R");
			if (rollover != null) {
				ap.setRollover(context.getFormFactory().createForm(rollover, context, resources, r));
			}
		} else if (normal instanceof PdfDictionary) {
			Hashtable<String, FormXObject> n = new Hashtable<String, FormXObject>();
			Hashtable<String, FormXObject> d = new Hashtable<String, FormXObject>();
			Hashtable<String, FormXObject> r2 = new Hashtable<String, FormXObject>();

			PdfDictionary ndict = (PdfDictionary) normal;

			PdfDictionary appear_d = (PdfDictionary) annotation.get("D");
			PdfDictionary appear_r = (PdfDictionary) annotation.get("R");

			// Down and rollover streams are looked up only for state names present in /N, so a
			// state found only under /D or /R is ignored.
			Enumeration e = ndict.keys();

			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				PdfObject ps = ndict.get(s);
				if (ps instanceof PdfStream) {
					PdfStream stream = (PdfStream) ps;
					n.put(s, context.getFormFactory().createForm(stream,
							context, resources, r));
				}
				if (appear_d != null) {
					PdfObject ps2 = appear_d.get(s);
					if (ps2 instanceof PdfStream) {
						d.put(s, context.getFormFactory().createForm((PdfStream) ps2, context, resources, r));
					}
				}
				
				if (appear_r != null) {
					PdfObject ps3 = appear_r.get(s);
					if (ps3 instanceof PdfStream) {
						r2.put(s, context.getFormFactory().createForm((PdfStream) ps3, context, resources, r));
					}
				}
			}

			ap = new AppearanceStates(n);
			
			// Empty down or rollover tables are not set, so those states keep pointing at the
			// normal table.
			if (!d.isEmpty()) {
				ap.setDown(d);
			}

			if (!r2.isEmpty()) {
				ap.setRollover(r2);
			}
		}
		return ap;
	}

	/**
	 * Alpha is dropped, and each channel becomes a real from 0 to 1: 255 maps to 1.0 and 128 to
	 * about 0.502.
	 */
	static PdfArray colorToArray(int color) {
		PdfArray borderColor = new PdfArray();
		borderColor.add(new PdfReal(Color.red(color) / 255.0f));
		borderColor.add(new PdfReal(Color.green(color) / 255.0f));
		borderColor.add(new PdfReal(Color.blue(color) / 255.0f));
		return borderColor;
	}

	static PdfDictionary paintToBorder(Paint p) {
		PdfDictionary bd = new PdfDictionary();
		bd.put("Subtype", new PdfName("Border"));
		bd.put("W", new PdfReal(p.getStrokeWidth()));
		// Only a DashPattern path effect is written as style /D with its intervals; any other
		// paint becomes a solid /S border.
		if (p.getPathEffect() instanceof DashPattern) {
			DashPattern dashPattern = (DashPattern) p.getPathEffect();
			bd.put("S", new PdfName("D"));

			PdfArray dash = new PdfArray();
			for (int i = 0; i < dashPattern.getIntervals().length; i++) {
				dash.add(new PdfReal(dashPattern.getIntervals()[i]));
			}
			bd.put("D", dash);
		} else {
			bd.put("S", new PdfName("S"));
		}
		return bd;
	}

	/**
	 * The thickness is stored as a real under /I, next to the style name under /S.
	 */
	static PdfDictionary createStyleDictionary(String style, int thickness) {
		PdfDictionary bs = new PdfDictionary();	
		bs.put("S", new PdfName(style));
		bs.put("I", new PdfReal(thickness));
		return bs;
	}
}
