/*
 * Five positions covering both horizontal and vertical placement.
 */
package com.solvalio.android.pdf;

public enum Alignment {
	LEFT,
	RIGHT,
	CENTER,
	TOP,
	BOTTOM
}
