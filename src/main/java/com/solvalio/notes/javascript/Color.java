/*
 * Exposes named colors to scripts as arrays whose first element names the color space ("T"
 * transparent, "G" gray, "RGB", "CMYK"), followed by component values from 0 to 1. It also
 * converts between those arrays and Android packed ARGB ints. getJavaColor turns a script array
 * into an int, getJSColorArray turns an int back into an array, and the CMYK helpers convert
 * components with simple subtractive formulas.
 */
package com.solvalio.notes.javascript;

import com.solvalio.android.pdfViewer.colorspace.DeviceCmykColorSpace;
import com.solvalio.notes.javascript.support.ScriptValues;

import org.mozilla.javascript.ScriptableObject;

public class Color extends ScriptableObject {
	public static Object [] TRANSPARENT 	= new Object [] {"T"};
	public static Object [] BLACK 			= new Object [] {"G", 0f};
	public static Object [] WHITE			= new Object [] {"G", 1f};
	public static Object [] RED 			= new Object [] {"RGB", 1f, 0f, 0f};
	public static Object [] GREEN 			= new Object [] {"RGB", 0f, 1f, 0f};
	public static Object [] BLUE		 	= new Object [] {"RGB", 0f, 0f, 1f};
	public static Object [] CYAN 			= new Object [] {"CMYK", 1f, 0f, 0f, 0f};
	public static Object [] MAGENTA		= new Object [] {"CMYK", 0f, 1f, 0f, 0f};
	public static Object [] YELLOW	 		= new Object [] {"CMYK", 0f, 0f, 1f, 0f};
	public static Object [] DK_GRAY 		= new Object [] {"G", 0.25f};
	public static Object [] GRAY 			= new Object [] {"G", 0.5f};
	public static Object [] LT_GRAY 		= new Object [] {"G", 0.75f};

	public static float [] CMYKtoRGB (float [] cmyk) {
		float [] RGB = new float [3];
		// Each channel is (1 - ink) * (1 - black); for example CYAN [1,0,0,0] gives [0,1,1].
		RGB [0] = (1 - cmyk [0]) * (1 - cmyk [3]);
		RGB [1] = (1 - cmyk [1]) * (1 - cmyk [3]);
		RGB [2] = (1 - cmyk [2]) * (1 - cmyk [3]);
		return RGB;
	}

	public static float [] RGBtoCMYK (int [] rgbColors) {
		float [] cmykColors = new float [4];
		float r = rgbColors [0] / 255.0f, g = rgbColors [1] / 255.0f, b = rgbColors [2] / 255.0f;
		// Black is 1 minus the brightest channel, so pure black (0,0,0) gives black 1 and returns
		// [0,0,0,1] early, before the division by (1 - black).
		float black = 1 - Math.max(r, Math.max(g, b));
		cmykColors [3] = black;
		if (black >= 1)
			return cmykColors;
		// Example: (255,0,0) gives black 0 and cyan, magenta, yellow of 0, 1, 1.
		cmykColors [0] = (1 - r - black) / (1 - black);
		cmykColors [1] = (1 - g - black) / (1 - black);
		cmykColors [2] = (1 - b - black) / (1 - black);
		return cmykColors;
	}

	public static int getColor (float [] rgb) {
		// Components are scaled by 255 and truncated, so 0.5 becomes 127, not 128.
		return android.graphics.Color.rgb((int) (255.0f * rgb[0]), (int) (255.0f * rgb[1]), (int) (255.0f * rgb[2]));
	}

	public static float [] getColorComponents (int color) {
		float [] colorComponents = new float [3];
		colorComponents [0] = android.graphics.Color.red(color) / 255.0f;
		colorComponents [1] = android.graphics.Color.green(color) / 255.0f;
		colorComponents [2] = android.graphics.Color.blue(color) / 255.0f;
		return colorComponents;
	}

	public static Object [] getJSColorArray (int color) {
		Object [] props = null;
		// A packed value of 0 maps to transparent; otherwise red, green and blue become 0..1
		// floats, so 0xFFFF0000 gives ["RGB",1,0,0] and alpha is dropped.
		if (color == 0)
			props = new Object [] {"T"};
		else {
			float [] comps = Color.getColorComponents (color);
			if (comps.length == 1)
				props = new Object [] {"G", comps [0]};
			else {
				props = new Object [4];
				props [0] = "RGB";
				for (int i = 0; i < 3; i++)
					props [i + 1] = comps [i];
			}
		}
		return props;
	}

	public static int getJavaColor (Object [] colorVal) {
		// Null or empty input yields opaque black, and so does any unrecognized space name, since
		// color keeps this default.
		if (colorVal == null || colorVal.length < 1)
			return android.graphics.Color.BLACK;

		int color = android.graphics.Color.BLACK;
		if (colorVal [0].equals ("T"))
			color = 0;
		else if (colorVal [0].equals ("G")) {
			float [] components = new float [1];
			// A gray level is copied into all three channels, so ["G",0.5] becomes
			// rgb(127,127,127).
			components [0] = Float.parseFloat (colorVal [1].toString());
			color = Color.getColor (new float [] {components [0], components [0], components [0]});
		} else if (colorVal [0].equals ("RGB")) {
			float [] components = new float [3];
			components [0] = Float.parseFloat (colorVal [1].toString());
			components [1] = Float.parseFloat (colorVal [2].toString());
			components [2] = Float.parseFloat (colorVal [3].toString());
			color = Color.getColor (components);
		} else if (colorVal [0].equals ("CMYK")) {
			DeviceCmykColorSpace.getInstance();
			float [] components = new float [4];
			for (int i = 0; i < 4; i++)
				components [i] = Float.parseFloat (colorVal [i + 1].toString());
			color = Color.getColor (Color.CMYKtoRGB (components));
		}

		return color;
	}

	@Override
	public String getClassName() {
		return "Color";
	}

	public Boolean jsFunction_equal (Object c1, Object c2) {
		// Compares the packed ints after conversion, so ["G",1] and ["RGB",1,1,1] count as equal.
		return Color.getJavaColor (ScriptValues.toObjectArray (c1)) == Color.getJavaColor (ScriptValues.toObjectArray (c2));
	}

	/**
	 * Rhino's jsGet_ naming exposes these as script properties; each getter returns the shared
	 * static array itself.
	 */
	public Object jsGet_black() {
		return BLACK;
	}

	public Object [] jsGet_blue() {
		return BLUE;
	}

	public Object jsGet_cyan() {
		return CYAN;
	}

	public Object jsGet_dkGray() {
		return DK_GRAY;
	}

	public Object jsGet_gray() {
		return GRAY;
	}

	public Object [] jsGet_green() {
		return GREEN;
	}

	public Object jsGet_ltGray() {
		return LT_GRAY;
	}

	public Object jsGet_magenta() {
		return MAGENTA;
	}

	public Object [] jsGet_red() {
		return RED;
	}

	public Object jsGet_transparent() {
		return TRANSPARENT;
	}

	public Object jsGet_white() {
		return WHITE;
	}

	public Object jsGet_yellow() {
		return YELLOW;
	}

}
