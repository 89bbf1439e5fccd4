package com.solvalio.android.pdf.upload;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;

import java.io.InputStream;
import java.util.Vector;

/**
 * This interface represents an AcroForm (PDF forms). It provides basic operations for retrieving the
 * form fields and for importing the form data as FDF and XFDF.
 */

public interface AcroForm {

	/**
	 * Returns the FormField for the given fully qualified name.
	 * 
	 * @param fullyQualifiedName
	 *            The fully qualified name of the field to retrieve.
	 * @return a form field
	 */
	public FormField getField(String fullyQualifiedName);

	/**
	 * Returns the root fields of the form document.
	 * 
	 * @return a Vector of FormField, one for each root field in the document.
	 */
	public Vector getFields();
	
	/**
	 * Import the values from the given FDF data into the corresponding
	 * FormFields of this document.
	 * 
	 * @param fdfStream
	 *            The stream from which the FDF should be read.
	 * @throws PdfException
	 */
	public void importFdf(InputStream fdfStream) throws PdfException;

	/**
	 * Returns a raw Vector, so elements must be cast by the caller.
	 */
	public Vector getCalculationOrder();

	/**
	 * XFDF counterpart of importFdf, reading the data from the given stream.
	 */
	public void importXfdf(InputStream xfdfStream)
			throws PdfException;

	public void resetFields() throws PdfSyntaxException;

	/**
	 * Returns a raw Vector of the form's signature fields, separate from the root fields returned
	 * by getFields.
	 */
	public Vector getSignatureFields();

}
