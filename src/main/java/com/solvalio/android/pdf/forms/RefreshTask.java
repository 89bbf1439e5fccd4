/*
 * Redraws the owning choice field's annotations when ChoiceUpdater posts this task.
 */
package com.solvalio.android.pdf.forms;

class RefreshTask implements Runnable {

	final ChoiceUpdater updater;
	
	RefreshTask(ChoiceUpdater updater) {
		this.updater = updater;
	}
	
	@Override
	public void run() {
		updater.owner.refreshAnnotations();
	}

}
