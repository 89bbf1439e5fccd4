package com.solvalio.android.pdf.content;

import android.graphics.Matrix;

import com.solvalio.android.pdf.graphics.SoftMask;

/**
 * Simple class used to attach ops to a transparency group on a picture.
 *
 */
public class TransparencyGroup
{
	/**
	 * Creates a TransparencyGroup.
	 * @param content The form to use when drawing the group.
	 * @param matrix The form matrix
	 * @param ops The ops to run before drawing the group.
	 */
	public TransparencyGroup (SoftMask content, Matrix matrix, Object[] ops)
	{
		this.content = content;
		this.matrix = matrix;
		this.ops = ops;
	}
	
	/**
	 * Read during replay by CanvasRecorder; a null content makes the group be skipped there.
	 */
	public SoftMask content;
	public Matrix matrix;
	public Object[] ops;
}
