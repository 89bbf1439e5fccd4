/*
 * Sends form data to a URL as an HTTP POST, as the background computation of a FormSubmitTask.
 * computeData fixes up the URL and checks its protocol. It reads a flag word from
 * viewer.getPageNumber(), picks one of four body formats with a matching Content-Type, and streams
 * the body. It then dismisses the dialog and passes the status, content type and response stream
 * to formData.handleResponse. Failures are stored in the inherited error field rather than thrown,
 * and the connection and stream are released in finally.
 */
package com.solvalio.android.pdf.forms;

import android.app.Activity;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpSubmitTask extends FormSubmitTask
{
	private String url;

	public HttpSubmitTask(AcroForm form, SubmitHandler formData, String productId, Activity activity, String url, ReferenceAction viewer)
	{
		super(form, formData, productId, activity, viewer);
		this.url = url;
	}

	/**
	 * The server response is already passed to formData.handleResponse inside computeData.
	 */
	@Override
	protected void onSuccess()
	{
	}

	@SuppressWarnings("resource")
	@Override
	protected Void computeData()
	{
		HttpURLConnection connection = null;
		DataOutputStream outData = null;

		try
		{

			URL target;
			try
			{
				target = new URL(url);
			}
			catch (MalformedURLException mue)
			{
				url = "http://" + url;
				target = new URL(url);
			}

			String protocol = target.getProtocol();

			// Any other scheme, such as ftp or file, reaches the PdfException below, which the
			// outer catch records.
			if (protocol != null && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")))
			{
				connection = (HttpURLConnection) target.openConnection();

				boolean metaData;
				boolean acrofields;

				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Accept", "text/html, text/plain, application/vnd.fdf, application/vnd.adobe.xfdf");
				connection.setRequestProperty("Solvalio-Product", this.target);

				// The value is used as a bit set: bit 1 sets acrofields, bit 2 sets metaData, and
				// bits 4, 0x20 and 0x100 choose the body. For example, 0x23 sends XFDF with both
				// metadata and fields.
				int fieldFlags = viewer.getPageNumber();
				metaData = (fieldFlags & 2) != 0;
				acrofields = (fieldFlags & 1) != 0;

				PdfArray fieldlist = viewer.getDestination();

				// Precedence is 0x100, then 0x20, then 4, with FDF when none is set; the writing
				// step repeats this order so that the header and the body agree.
				if ((fieldFlags & 0x100) != 0)
				{
					if (formData == null)
						throw new PdfException("Unable to save entire document.");

					connection.setRequestProperty("Content-Type", "application/pdf");
				}
				else if ((fieldFlags & 0x20) != 0)
					connection.setRequestProperty("Content-Type", "application/vnd.adobe.xfdf");
				else if ((fieldFlags & 4) != 0)
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				else
					connection.setRequestProperty("Content-Type", "application/vnd.fdf");

				// Opening the output stream commits the request headers, so every request property
				// must already be set.
				outData = new DataOutputStream(connection.getOutputStream());

				if ((fieldFlags & 0x100) != 0)
					writeTo(outData, formData);
				else if ((fieldFlags & 0x20) != 0)
					exportToStream(document, outData, metaData, acrofields, fieldlist);
				else if ((fieldFlags & 4) != 0)
					writeFormData(document, outData, metaData, acrofields, fieldlist, activity);
				else
					saveToStream(document, outData, metaData, acrofields, fieldlist);

				// The dialog is dismissed once the body is written, before getResponseCode blocks
				// waiting for the server.
				dialog.dismiss();

				// HttpURLConnection.getInputStream throws for error status codes, so such a
				// response ends in the catch block as the stored error.
				formData.handleResponse(connection.getResponseCode(), connection.getContentType(), connection.getInputStream());
			}
			else
			{
				throw new PdfException("Unrecognized protocol: " + protocol);
			}
		}
		catch (Exception ex)
		{
			try
			{
				// Exceptions from this second dismiss are swallowed, so the original exception is
				// the one kept.
				dialog.dismiss();
			}
			catch (Exception e)
			{
				// ignore
			}
			// computeData returns null in every case, so a failure is visible only through error.
			error = ex;
		}
		finally
		{
			// This runs on success and on failure; either variable is still null if the failure
			// came before it was created.
			if (connection != null)
			{
				connection.disconnect();
			}
			if (outData != null)
			{
				try
				{
					outData.flush();
					outData.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}

		return null;
	}

}
