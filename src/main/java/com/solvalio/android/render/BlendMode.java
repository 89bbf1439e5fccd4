/*
 * Lists the blend modes a draw style can carry; only MULTIPLY exists.
 */
package com.solvalio.android.render;

public enum BlendMode
{
	 MULTIPLY;
}
