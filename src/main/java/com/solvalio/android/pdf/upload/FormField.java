package com.solvalio.android.pdf.upload;

import com.solvalio.android.pdfViewer.actions.ActionKeys;

import java.util.Vector;

/**
 * This interface represents a (generic) FormField that handles actions for this
 * field.
 * 
 */
public interface FormField {

	/**
	 * Returns the fully qualified name of the form field. The fully qualified name
	 * contains the whole hierarchy of a form field name, including its ancestors in
	 * the document.
	 * 
	 * @return the fully qualified name of the FormField. 
	 */
	public String getFullName();

	/**
	 * Returns the name of the form field. This name is a local name which doesn't contain any information about the field's ancestors in the document
	 * hierarchy.
	 * 
	 * @return the name of the form field
	 */
	public String getName();

	/**
	 * Returns the alternate name for the form field. This is also known
	 * as the "tooltip" property in the PDF Reference Manual.
	 * 
	 * @return the alternate name for the FormField.
	 */
	public String getAlternateName();

	/**
	 * Returns whether or not the form field is read only.
	 * 
	 * @return true when the field is readonly, otherwise false.
	 */
	public boolean isReadOnly();

	/**
	 * Returns whether or not the form field is required.
	 * 
	 * @return true when the field is required, otherwise false.
	 */
	public boolean isRequired();

	/**
	 * Returns whether or not the form field is hidden.
	 * 
	 * @return true when the field is hidden, otherwise false.
	 */
	public boolean isHidden();

	/**
	 * Returns the action of the form field.
	 * 
	 * @return the action of the form field.
	 */
	public ActionKeys getAction();
	
	/**
	 * Sets the action to be the given action.
	 * @param a the action to set for the FormField.
	 */
	public void setActions(ActionKeys a);

	/**
	 * Sets the alternate name (TU, the tooltip) that getAlternateName reads.
	 */
	public void setAlternateName(String value);
	
	/**
	 * Sets the ReadOnly flag, the one isReadOnly reports.
	 */
	public void setReadOnly(boolean readOnly);
	
	/**
	 * Returns the options of this field.
	 * 
	 * @return the options for this field
	 */
	public Vector getOptions();
	
	/**
	 * Raw Vector, so callers cast its elements.
	 */
	public Vector getKidFields();
}
