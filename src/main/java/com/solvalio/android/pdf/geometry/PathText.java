/*
 * Wraps a set of quad shapes as a source of highlight quads. The constructor copies each shape's
 * point array into a vector and joins the shapes' names into one string.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.PointF;

import com.solvalio.android.pdf.QuadPointsSource;
import com.solvalio.android.pdf.QuadShape;

import java.util.Vector;

public class PathText implements QuadPointsSource
{
	private Vector<PointF[]> paths;
	private String text;
	
	public PathText(Vector<QuadShape> shapes)
	{
		this.paths = toPaths(shapes);
		this.text = joinText(shapes);
	}
	
	private Vector<PointF[]> toPaths(Vector<QuadShape> shapes)
	{
		Vector<PointF[]> paths = new Vector<PointF[]>();
		for (QuadShape shape : shapes)
		{
			paths.add(shape.getPoints());
		}
		return paths;
	}

	private String joinText(Vector<QuadShape> shapes)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < shapes.size(); i ++)
		{
			// A newline goes between names only, so three shapes give three names with two breaks
			// and no trailing one.
			if (i > 0)
			{
				buffer.append('\n');
			}
			QuadShape quadShape = shapes.get(i);
			buffer.append(quadShape.getName());
		}
		return buffer.toString();
	}

	@Override
	public Vector<PointF[]> getQuadPoints()
	{
		// Returns the stored vector itself, not a copy.
		return paths;
	}
}
