/*
 * Loads an already opened document into the viewer's controller, then queues selection of a given
 * page.
 */
package com.solvalio.activities.viewer;

import com.solvalio.android.render.PdfDocument;

class PreloadDocumentRunnable implements Runnable {
    final ViewerActivity activity;
    private final int pageIndex;
    private final PdfDocument document;


    PreloadDocumentRunnable(ViewerActivity activity, PdfDocument document, int pageIndex) {
        this.activity=activity;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        activity.viewer.getController().loadDocumentWithZoom(document, -1f);
        // The page selection is posted rather than called here, so it runs on a later turn of the
        // view's queue, after this load.
        activity.viewer.post(new PreloadPageRunnable(this, pageIndex));
    }
}
