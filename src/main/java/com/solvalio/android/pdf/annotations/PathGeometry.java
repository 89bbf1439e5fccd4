package com.solvalio.android.pdf.annotations;

import android.graphics.PointF;

/**
 * Common path methods for shape annotations
 *
 */
public interface PathGeometry 
{
	/**
	 *  Get the point at at the given index.
	 *
	 * @param idx
	 *            - the index of the vertex to retrieve.
	 *
	 * @return - the point at the specified index.
	 */
	public PointF getPoint(int idx);

	/**
	 * Takes a point that is on the page and converts it to a point in the PDF
	 * document.
	 *
	 * @param x
	 *            - the x coordinate of the point on the page.
	 * @param y
	 *            - the y coordinate of the point on the page.
	 *
	 * @return - the point in the PDF document.
	 */
	public PointF convertPoint(float x, float y);

	/**
	 * Get the number of vectices in the polygon.
	 *
	 * @return - the number of vertices.
	 */
	public int getPointCount();

	/**
	 * Sets flag to decide whether to connect last point with the first point
	 */
	public void setClosed( boolean	isClosed );

	/**
	 * Whether the last point should be connected with the first point
	 */
	public boolean	isClosed();
}
