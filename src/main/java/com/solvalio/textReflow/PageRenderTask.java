package com.solvalio.textReflow;

import android.os.AsyncTask;
import android.text.Spanned;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;

/**
 *  AsyncTask subclass for extracting the text of pages on a background thread.
 */
public class PageRenderTask extends AsyncTask {

	public PageRenderTask(TextReflowHost reflowController, PdfDocument pageSource, TextReflowLayout reflowView) {
		this.reflowController = reflowController;
		this.pageSource = pageSource;
		this.reflowView = reflowView;
	}

	final TextReflowHost reflowController;
	
	private PdfDocument pageSource;
	
	private TextReflowLayout reflowView;

	/**
	 * Returns the page that was acquired but not delivered when the task was cancelled, null otherwise.
	 */
	protected Integer renderPages(Void... dummy)  {
		int pageNo = 0;
	
		// Loops until every page has been handed out. Each pass claims one page first, then
		// extracts its text.
		for (; !reflowController.pageLayout.isFull(); ) {
			
			pageNo = reflowController.pageLayout.acquirePage();
			
			PdfPage page = pageSource.getPage(pageNo);
			
			
			// Cancellation is checked before and after the slow text extraction. A claimed page
			// that was not published is returned so onCancelled can release it.
			if (isCancelled()) {
				return pageNo;
			}
			
			Spanned spannedText = page.getTextPage().getSpanned();

			if (isCancelled()) {
				return pageNo;
			}
			
			publishProgress(new PageProgress[] { new PageProgress(this, pageNo, spannedText) });
		}
		
		// A null result tells onCancelled there is no claimed page to release.
		return null;
	}
	
	
	/**
	 * Runs on the UI thread and receives the value renderPages returned. It frees that page so it
	 * can be claimed again.
	 */
	protected void releaseCancelledPage(Integer page) {
		 super.onCancelled();
         if (page != null) {
         	reflowController.pageLayout.releasePage(page);
         }
	}
	
	protected void updateProgress(PageProgress... progress) {
			
		// Each publishProgress call carries exactly one entry, so only the first is read.
		reflowView.setPageText(progress[0].page, progress[0].text);
	}


/*******************************************************************************************
 **  Inherited from AsyncTask
 *******************************************************************************************/
	
	@Override
	protected Object doInBackground(Object... args) {
		// The raw task gets an Object[] from execute(), which cannot be cast to Void[].
		return renderPages();
	}
	
	@Override
	protected void onCancelled(Object arg) {
		releaseCancelledPage((Integer)arg);
	}
	
	@Override
	protected void onProgressUpdate(Object... arg) {
		updateProgress((PageProgress[])arg);
	}


}
