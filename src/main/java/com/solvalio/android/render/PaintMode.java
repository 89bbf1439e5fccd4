/*
 * Selects whether a shape is filled, stroked, or both.
 */
package com.solvalio.android.render;

public enum PaintMode {
	FILL,STROKE,FILLANDSTROKE
}
