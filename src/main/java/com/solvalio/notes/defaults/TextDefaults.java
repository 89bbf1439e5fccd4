/*
 * Mutable static defaults for text annotations: font, text colour, opacity and an initially empty
 * text string.
 */
package com.solvalio.notes.defaults;

public class TextDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static int textColor = 0xff000000;
	public static int opacity = 255;
	public static String fontName = "helvetica";
	public static float fontSize = 12f;
	public static String text = "";
}
