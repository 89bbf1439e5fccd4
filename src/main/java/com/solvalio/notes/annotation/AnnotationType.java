/*
 * Lists the annotation kinds as named constants, in alphabetical order.
 */
package com.solvalio.notes.annotation;

public enum AnnotationType {
	CIRCLE,
	FREETEXT,
	FREEHIGHLIGHT,
	HIGHLIGHT,
	INK,
	LINE,
	NOTE,
	RUBBERSTAMP,
	SQUARE,
	STRIKETHROUGH,
	TYPEWRITER,
	UNDERLINE,
}
