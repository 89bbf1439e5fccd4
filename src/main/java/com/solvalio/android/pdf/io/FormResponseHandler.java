/*
 * Handles the server's reply after a form submission and reports the outcome as long toasts on the
 * host's activity. handleResponse first checks the status: failures show the body text or a
 * message with the status code. On success, FDF and XFDF bodies are imported into the open
 * document's AcroForm, and text, HTML or untyped bodies are shown as a toast. Writing the whole
 * document is refused, and whether a submit needs confirmation is taken from the host's document.
 */
package com.solvalio.android.pdf.io;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.forms.SubmitHandler;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.ViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FormResponseHandler implements SubmitHandler {

	protected PdfViewerController host;
	
	public FormResponseHandler(PdfViewerController host) {
		this.host = host;
	}

	private String readResponseText(InputStream input) throws IOException {
		// Uses the platform default charset and joins lines with no separator, so line breaks in
		// the reply are lost.
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		String line;
		StringBuffer resp = new StringBuffer();

		while ((line = br.readLine()) != null) {
			resp.append(line);
		}
		
		return resp.toString();
	}

	@Override
	public void handleResponse(int status, String type, InputStream input) throws PdfException {
		try {	
			// Any status of 300 or more counts as a failure. For example, a 404 with a blank body
			// shows the fixed message ending in 404.
			if (status >= 300) {
				// The action was not successful.  State that to the user
				String tip = readResponseText(input);

				if (tip.trim().length() > 0) {
					ViewUtils.showLongToast(this.host.getActivity(), tip);					
				} else {
					ViewUtils.showLongToast(this.host.getActivity(), "Error saving the PDF document to the server: " + status);					
				}		
				return;
			}

			// Handle the response, if any
			if (type != null) {
				// Types are lower-cased and matched by prefix, so a trailing parameter such as a
				// charset still matches.
				if (type.toLowerCase().startsWith("application/vnd.fdf")) {
					this.host.getDocument().getAcroForm().importFdf(input);				
				} else if (type.toLowerCase().startsWith("application/vnd.adobe.xfdf")) {
					this.host.getDocument().getAcroForm().importXfdf(input);				
				} else if (type.toLowerCase().startsWith("application/pdf")) {
					// PDF responses are not processed
				}			
			}

			// Plain text or HTML responses are shown to the user
			if ((type == null) || type.toLowerCase().startsWith("text/plain") || type.toLowerCase().startsWith("text/html")) {
				String tip = readResponseText(input);

				if (tip.trim().length() > 0) {
					ViewUtils.showLongToast(this.host.getActivity(), tip);					
				} else {
					ViewUtils.showLongToast(this.host.getActivity(), "The form data was submitted successfully.");					
				}		
			}
		} catch (IOException e) {
			// An IOException is reported as a PdfException with a fixed message; the original
			// exception is not attached.
			throw new PdfException("Error reading response");
		}
	}

	@Override
	public void writeTo(OutputStream output) throws PdfException {
		throw new PdfException("Unable to save entire document.");
	}

	@Override
	public boolean requiresConfirm() {
		return host.getDocument().requiresSubmitConfirm();
	}

}
