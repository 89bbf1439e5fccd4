package com.solvalio.android.pdf.upload;

import java.util.Vector;

/**
 * API to work with PDF Forms that contain children fields.
 * 
 *
 */
public interface FormContainer extends FormField {

	/**
	 * Here findRealField returns a Vector, not a single value.
	 */
	public Vector findRealField();
	
	public void setChildren(Vector children, Vector annots);
	
	public Vector getKids();
	
	public Vector getParents();
}
