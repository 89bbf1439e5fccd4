package com.solvalio.android.pdf.annotations;

/**
 * This interface denotes that the annotation can be rotated
 *
 */
public interface RotatableAnnotation extends PropertyAnnotation
{
	/**
	 * SetRotation angle
	 */
	public void setRotation (int angle);
}
