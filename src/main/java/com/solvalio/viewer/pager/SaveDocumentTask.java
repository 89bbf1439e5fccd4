/*
 * Saves the open PDF on a background thread behind a non-cancelable progress dialog, then reports
 * the outcome on the UI thread. Public flags set before execute decide whether annotations are
 * flattened or drawn into pages first. They also decide whether the output replaces the original
 * file, goes to a new path or returns to the load source. When both securityHandler and
 * securityOptions are set, the write signs a field instead of a plain save, and the reloaded pages
 * are redrawn. Failures are caught in the background, kept in error and shown as a dialog or
 * toast.
 */
package com.solvalio.viewer.pager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.solvalio.android.pdf.PdfEventListener;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.source.DataSource;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SaveDocumentTask extends AsyncTask<String, Void, Void> {
	/**
	 * Both must be non-null for writeDocument to sign instead of save; one alone is ignored.
	 */
	FormCheckBox							securityHandler;
	SignatureCredentials					securityOptions;

	/**
	 * Set before execute: resetDocument flattens annotations, applyToPages draws annotations into
	 * each page, and either one clears the render cache after saving.
	 */
	public boolean							resetDocument	= false;
	public boolean							applyToPages	= false;
	/**
	 * When true, args[0] is a temporary write target that is renamed over the original file.
	 */
	public boolean							replaceOriginal	= false;

	private ProgressDialog					progressDialog;
	/**
	 * Any Throwable from the background work; non-null selects the failure branch in
	 * onSaveFinished.
	 */
	private Throwable						error;
	/**
	 * Canonical source path captured in onPreExecute, before the save can swap the document;
	 * passed to listeners on success.
	 */
	private String							originalPath;
	/**
	 * Set only by saveCopy; when null the success message and the broadcast use the document's own
	 * source.
	 */
	private String							savedPath;
	final PdfViewerController									viewer;

	public SaveDocumentTask(PdfViewerController viewer) {
		this.viewer = viewer;
	}

	/**
	 * Writes the document to the given path, moves that file over the original file and reloads it.
	 * 
	 * @param destinationPath
	 * @throws PdfException
	 * @throws IOException
	 */
	private void saveToOriginal(String destinationPath) throws PdfException, IOException {
		// Only file-backed documents can be replaced; other sources fail before anything is
		// written.
		File source = viewer.getDocument().getFile();
		if (source == null) {
			throw new PdfException("error saving");
		}

		writeDocument(destinationPath);

		viewer.setDocument((PdfDocument) null);

		boolean renamed = new File(destinationPath).renameTo(source);
		// If the rename fails, the written file is removed and the untouched original is reloaded
		// below, so the viewer still has a document when the IOException is raised.
		if (!renamed) {
			new File(destinationPath).delete();
		}

		reloadDocument(source.getPath());

		if (!renamed) {
			throw new IOException("error saving");
		}
	}

	private void saveCopy(String path) throws PdfException, IOException {
		this.savedPath = path;
		writeDocument(path);
		reloadDocument(path);
	}

	private void writeDocument(String path) throws PdfException, IOException {
		viewer.renderer.stopRendering();

		// Signing writes the signed output to path itself; otherwise saveAs writes a plain copy.
		if (securityOptions != null && securityHandler != null) {
			viewer.getDocument().signField(securityHandler, securityOptions, path);
		} else {
			viewer.getDocument().saveAs(path);
		}
	}

	private void reloadDocument(String path) throws PdfException {
		// Old pages are detached from every page view before the new document is created.
		viewer.setDocument((PdfDocument) null);

		for (int i = 0; i < viewer.getScrollHost().getPageCount(); i++) {
			viewer.getScrollHost().pageViewAt(i).setPage((PdfPage) null);
		}

		// The new document is built from openDocument, so subclasses can override it to supply
		// another DataSource for path.
		PdfDocument newDoc = viewer.createDocument(openDocument(path), viewer, viewer.getActivity());

		// Listeners of the old document are registered again so events keep reaching them after
		// the swap.
		if (viewer.documentListeners != null)
			for (PdfEventListener listener : viewer.documentListeners) {
				newDoc.addListener(listener);
			}

		// Page views are matched by index, so the reloaded file must have at least as many pages
		// as the scroll host shows.
		for (int i = 0; i < viewer.getScrollHost().getPageCount(); i++) {
			viewer.getScrollHost().pageViewAt(i).setPage(newDoc.getPage(i));
		}

		viewer.setDocument(newDoc);

		// The document was signed: redraw the page view
		if (securityHandler != null && securityOptions != null) {
			// postInvalidate is used because this runs on the background thread.
			viewer.layout.getPageAdapter().getScrollView().postInvalidate();
		}
	}

	protected DataSource openDocument(String path) throws PdfException {
		return new FileSource(path);
	}

	/**
	 * Annotations are flattened or drawn before the write so the saved file contains them, and the
	 * cache is cleared afterwards so pages render from the changed content.
	 */
	protected Void saveInBackground(String... args) {
		try {
			if (resetDocument) {
				viewer.getDocument().flattenAnnotations(false, false);
			}

			if (applyToPages) {
				for (int i = 0; i < viewer.getDocument().getPageCount(); i++) {
					viewer.getDocument().getPage(i).drawAnnotations(true);
				}
			}

			// replaceOriginal wins and uses args[0] as the temporary path; otherwise a non-blank
			// args[0] saves a copy there; with no argument or a blank one, the document saves back
			// to its load source.
			if (replaceOriginal)
				saveToOriginal(args[0]);
			else if (args.length > 0 && !PdfValueUtils.isBlank(args[0]))
				saveCopy(args[0]);
			else
				// The save should use the source specified on document load
				viewer.getDocument().save();

			if (applyToPages || resetDocument) {
				viewer.renderer.clearCache();
			}
		} catch (Throwable e) {
			// Throwable is caught so even errors are reported on the UI thread instead of escaping
			// doInBackground.
			error = e;
		}
		return null;
	}

	protected void onSaveFinished(Void result) {
		try {
			// If the dialog cannot be dismissed, the result is dropped with no message.
			progressDialog.dismiss();
		} catch (Exception e) {
			// ignore
			return;
		}
		if (error != null) {
			// FileNotFoundException is treated as a read-only location and gets an explanatory
			// dialog; every other error gets a toast.
			if (error instanceof FileNotFoundException) {
				AlertDialog.Builder builder = new AlertDialog.Builder(viewer.getActivity());
				builder.setMessage(
						"This document's location is read-only. Use \"Save as\" or \"Send\" to save your document.")
						.setTitle(null).setPositiveButton(android.R.string.ok, new DialogDismisser(this)).show();
			} else {
				ViewUtils.showErrorToast(viewer.getActivity(), error);
			}
		} else {
			String savedMessage = null;
			// A copy saved to a chosen path reports that full path; a save in place, including
			// replaceOriginal, reports only the source's name.
			if (!PdfValueUtils.isBlank(savedPath)) {
				savedMessage = StringProvider.getString("savedas") + ": " + savedPath; //$NON-NLS-1$
			} else {
				savedMessage = StringProvider.getString("savedas") + ": " + viewer.getDocument().getSource().getName(); //$NON-NLS-1$
			}

			ViewUtils.showLongToast(viewer.getActivity(), savedMessage);

			String path;
			// On pre-API-14 devices, the parent folder of the saved file is broadcast as mounted.
			if (savedPath == null) {
				path = new File(viewer.getDocument().getSource().getCanonicalPath()).getParent();
			} else {
				path = new File(savedPath).getParent();
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				viewer.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path))); //$NON-NLS-1$
			}

			// Listeners receive the pre-save path captured in onPreExecute, not the new path.
			for (ViewCallbacks listener : viewer.listeners) {
				listener.showMessage(originalPath);
			}
		}
	}

	@Override
	protected Void doInBackground(String... args) {
		return saveInBackground(args);
	}

	@Override
	protected void onPostExecute(Void result) {
		onSaveFinished(result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the path is taken before any reload.
		originalPath = viewer.getDocument().getSource().getCanonicalPath();
		viewer.host.isLoaded();
		progressDialog = new ProgressDialog(viewer.getActivity());
		progressDialog.setMessage(StringProvider.getString("savingdocument")); //$NON-NLS-1$
		// Non-cancelable, so the dialog stays up until onSaveFinished dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
