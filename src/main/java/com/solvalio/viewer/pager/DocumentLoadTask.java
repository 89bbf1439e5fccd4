package com.solvalio.viewer.pager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdf.source.StreamSource;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

import java.io.InputStream;

/**
 * Loads the PDF document on a different thread to avoid blocking
 * the UI.
 * 
 */
public class DocumentLoadTask extends AsyncTask<Object, Object, Void> {

	/**
	 * The document viewer associated with this document view. 
	 */
	protected PdfViewerController host;

	/**
	 * -1 means no page was requested. Any other value takes precedence over pageTarget once
	 * loading is done.
	 */
	int pageIndex = -1;

	/**
	 * The pdf document loaded.
	 */
	protected PdfDocument document;

	/**
	 * Any error that occurred while loading the document.
	 */
	protected Throwable error;

	/**
	 * Displays a progress dialog when the document is being loaded.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Page position and zoom to restore once the document is loaded.
	 */
	PageInfo pageTarget = null;

	/**
	 * Error message that will be displayed if the error is of type
	 * {@link OutOfMemoryError}.
	 */
	protected String errorMessage;


	/**
	 * Creates a document load task with the view and page no. The page is
	 * where the document will jump once it is loaded.
	 * 
	 * @param host
	 *            the document viewer that will display the document when loaded
	 * @param pageNo
	 *            the page where the document will jump when loaded.
	 */
	public DocumentLoadTask(int pageNo, PdfViewerController host) {
		pageIndex = pageNo;
		this.host = host;
	}


	/**
	 * Creates a load task that restores the given page position once the
	 * document is loaded.
	 * 
	 * @param host
	 *            The host for the task.
	 */
	public DocumentLoadTask(PageInfo info, PdfViewerController host) {
		pageTarget = info;
		this.host = host;
	}
	
	public DocumentLoadTask(PdfViewerController host) {
		this.host = host;
	}

	/**
	 * Loads the document from the given path.
	 * 
	 */
	protected PdfDocument loadFromPath(String fileName) throws PdfException {
		return this.host.createDocument(new FileSource(fileName), host, host.getActivity());
	}

	/**
	 * Opens the selected document.
	 */
	protected Void loadDocument(Object... args) {
		// args[0] must be a path String or an InputStream. Any other type leaves document null, so
		// the generic "errorloading" message is shown. An empty args array throws, and that is
		// caught and reported as the error.
		try {
			if (args[0] instanceof String) {
				document = loadFromPath((String) args[0]);
			} else if (args[0] instanceof InputStream) {
				document = host.createDocument(new StreamSource((InputStream) args[0]), host, host.getActivity());
			}
		} catch (Throwable ex) {
			error = ex;

			// Running out of memory gets its own message, which is shown in place of the raw
			// error.
			if (error instanceof OutOfMemoryError) {

				errorMessage = StringProvider.getString("ranoutofmemory") + ".";

			}
		}

		return null;
	}

	/**
	 * Notifies the host that the document finished loading.
	 * 
	 */
	protected void onLoadFinished(Void result) {
		// The dialog exists only when fitToWidth was set in onPreExecute. If dismissing it throws,
		// the method returns without showing the document or any error.
		try {
			if (host.fitToWidth) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			return;
		}

		try {
			if ((error != null) || (document == null)) {
				if (!ViewUtils.isBlank(errorMessage)) {
					ViewUtils.showLongToast(host.getActivity(), errorMessage);
				} else if (error != null) {
					ViewUtils.showErrorToast(host.getActivity(), error);
				} else {
					// Unknown error. 
					ViewUtils.showLongToast(host.getActivity(),  StringProvider.getString("errorloading") + ".");
				}
			} else {

				// Use the saved zoom, if any; -1 otherwise.
				float zoom = pageTarget != null ? pageTarget.getScale() > 0 ? pageTarget.getScale() : -1 : -1;

				// A saved scale of 1.5 is passed as 1.5. No target, or a scale of 0 or below,
				// passes -1.
				host.loadDocumentWithZoom(document, zoom);

				// Posted to the scroll view so the jump runs on a later UI-thread pass, after
				// loadDocumentWithZoom has returned.
				if (pageIndex != -1) {
					// Go to the selected page.
					host.getScrollHost().getScrollView().post(new SetPageRunnable(this));
				} else if (pageTarget != null) {
					// Go to the saved scroll position.
					host.getScrollHost().getScrollView().post(new ScrollToPositionRunnable(this));
				}
			}
		} catch (Throwable t) {
			Log.e("", Log.getStackTraceString(t));
			if (t instanceof OutOfMemoryError) {
				ViewUtils.showLongToast(host.getActivity(), StringProvider.getString("ranoutofmemory") + ".");
			} else {
				ViewUtils.showLongToast(host.getActivity(), t.getMessage());
			}
		}
	}

	@Override
	protected Void doInBackground(Object... args) {
		return loadDocument(args);
	}

	@Override
	protected void onPostExecute(Void result) {
		onLoadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The old document is closed before the new
		// one starts loading.
		if (this.host.fitToWidth) {
			progressDialog = new ProgressDialog(host.getActivity());
			// Set dialog message
			progressDialog.setMessage(StringProvider.getString("loadingdocument"));

			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		host.closeDocument();
	}



}
