/*
 * Readies the open document for emailing. On the UI thread it first shows a progress dialog that
 * cannot be cancelled. The background step saves the document to the given path, and if either
 * flag is set it reopens that copy to flatten annotations or mark every page exportable, then
 * saves again. Back on the UI thread the dialog closes and either the caught error is shown or the
 * saved file is emailed. The flags are read by the background step, so they must be set before
 * execute.
 */
package com.solvalio.activities.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.viewer.search.ViewUtils;

public class PreparePdfTask extends AsyncTask<String, Void, Void> {
    public boolean markAllPages = false;
    public boolean reflowFirst = false;

    private ProgressDialog progressDialog;
    private Throwable error;
    private String filePath;

    final ViewerActivity activity;
    public PreparePdfTask(ViewerActivity activity) {
        super();
        this.activity=activity;
    }

    protected Void prepareDocument(String... args) {

        try {
            // With no argument or a blank path nothing is saved, filePath stays null, and
            // finishPreparation still calls emailFile with it.
            if (args.length > 0 && !PdfValueUtils.isBlank(args[0])) {

                filePath = args[0];

                activity.viewer.getDocument().saveAs(filePath);

                if (reflowFirst || markAllPages) {
                    PdfDocument pdfDoc = activity.viewer.getController().openDocument(filePath, (ValueListProvider) null);
                    if (reflowFirst) {
                        pdfDoc.flattenAnnotations(false, false);
                    }

                    if (markAllPages) {
                        // set exportable property on each page.
                        for (int i = 0; i < pdfDoc.getPageCount(); ++i) {
                            pdfDoc.getPage(i).setExportable(true);
                        }
                    }
                    pdfDoc.save();
                }
            }
        } catch (Throwable t) {
            // Any Throwable is kept and reported later in finishPreparation on the UI thread,
            // rather than thrown from the worker thread.
            error = t;
        }

        return null;
    }

    protected void  finishPreparation(Void result) {
        progressDialog.dismiss();

        if (error != null) {
            ViewUtils.showErrorToast(activity, error);
        } else {
            activity.emailFile(filePath, true);
        }
    }


    @Override
    protected Void doInBackground(String... params) {
        return prepareDocument(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishPreparation(result);
    }

    @Override
    protected void onPreExecute() {
        activity.viewer.isLoaded();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.preparingtosend));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
