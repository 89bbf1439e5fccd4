/*
 * When run, redraws the annotations of the field held by a ValueUpdater; it is posted to the UI
 * thread.
 */
package com.solvalio.android.pdf.forms;

class UiRefresher implements Runnable {
	final ValueUpdater task;

	UiRefresher(ValueUpdater task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.refreshAnnotations();
	}
}
