package com.solvalio.viewer.listeners;

/**
 * Receives resize notifications, with the width passed before the height.
 */
public interface SizeListener {
	/**
	 * Called when the view is resized.
	 * @param w The new width of the view
	 * @param h The new height of the view
	 */
	public void onSizeChanged(int w, int h);
}
