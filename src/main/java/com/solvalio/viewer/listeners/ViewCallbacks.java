/*
 * Declares view callbacks for resetting, setting the zoom and showing a message.
 */
package com.solvalio.viewer.listeners;

public interface ViewCallbacks {

	public void onReset();

	public void setZoom(float zoom);

	public void showMessage(String message);
}
