/*
 * Carries one page number and its extracted styled text, plus the task that produced it, through
 * progress updates.
 */
package com.solvalio.textReflow;

import android.text.Spanned;

class PageProgress {

	/**
	 * @param pageNo
	 * @param spannedText
	 */
	PageProgress(PageRenderTask task, int pageNo, Spanned spannedText) {
		this.task = task;
		this.page = pageNo;
		text = spannedText;
	}
	
	final PageRenderTask task;
	
	int page;
	Spanned text;
}
