package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Supplies the submitted data and receives the reply; requiresConfirm decides whether
 * FormSubmitter shows a dialog before starting the task.
 */
public interface SubmitHandler {

	/**
	 * Write the data to be submitted to the given OutputStream
	 */
	void writeTo(OutputStream os) throws PdfException;
	
	/**
	 * Handle the response
	 * 
	 * @param responseCode The numeric response code
	 * @param responseMessage A brief description of the response
	 * @param responseStream The stream, if any, for the response
	 */
	void handleResponse(int responseCode, String responseMessage, InputStream responseStream) throws PdfException;

	/**
	 * When true, the UI will present a user prompt for confirmation.
	 */
	boolean requiresConfirm();
}
