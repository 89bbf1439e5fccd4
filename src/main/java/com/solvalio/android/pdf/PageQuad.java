/*
 * Quad shape tied to a page, with text placed before and after its name and a one-based page
 * label.
 */
package com.solvalio.android.pdf;

import android.graphics.PointF;
import android.graphics.drawable.shapes.Shape;

public class PageQuad extends QuadShape
{
	public String prefix;
	public String suffix;
	
	public PageQuad(int pageIndex, String prefix, String name, String suffix,  Shape shape, PointF[] pts, float lineWidth)
	{
		super(name, shape, pts, lineWidth, pageIndex);
		this.prefix = prefix;
		this.suffix = suffix;
	}
	
	public String getPageLabel()
	{
		// Page labels count from one, so pageIndex 0 gives "P1".
		return "P" + (pageIndex + 1);
	}
	
	public String getPrefix()
	{
		return prefix;
	}

	public String getSuffix()
	{
		return suffix;
	}

	@Override
	public String toString()
	{
		// The three strings are joined directly, so a null part appears as the text "null".
		return prefix + name + suffix;
	}
}
