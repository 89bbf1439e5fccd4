/*
 * Runnable posted to the UI thread that finishes the ink tool's annotation.
 */
package com.solvalio.notes.views.tools;

class InkFinishTask implements Runnable {
	final InkTool tool;

	InkFinishTask(InkTool tool) {
		this.tool = tool;
	}

	@Override
	public void run() {
		// A tool already detached from its parent is not finished again.
		if (tool.getParent() != null) {
			tool.finishAnnotation();
		}
	}
}
