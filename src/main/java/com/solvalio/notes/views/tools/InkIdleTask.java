/*
 * Timer task that runs after the idle delay: it posts the finish to the UI thread and clears the
 * tool's timer.
 */
package com.solvalio.notes.views.tools;

import java.util.TimerTask;

class InkIdleTask extends TimerTask {
	final InkTool tool;

	InkIdleTask(InkTool tool) {
		this.tool = tool;
	}

	@Override
	public void run() {
		tool.postFinish();
		tool.inkTimer = null;
	}
}
