/*
 * Mutable static defaults for free-text annotations, adding text colour, font name and font size
 * to the stroke and fill values; changes apply process-wide.
 */
package com.solvalio.notes.defaults;

public class FreeTextDefaults {
	
	public static boolean locked = false;
	public static boolean hidden = false;
	public static float lineWidth = 5f;
	public static int color = 0xffff0000;
	public static boolean readOnly = false;
	public static int fillColor = 0xffff0000;
	public static int textColor = 0xff000000;
	public static int opacity = 255;
	public static String fontName = "helvetica";
	public static float fontSize = 12f;
}
