/*
 * Shows the viewer chrome and hides it again one second after the last interaction.
 * updateNavigator makes the chrome visible and, unless the user is interacting or the hider is
 * locked, restarts the timer. pause cancels the timer, and when it fires HideTask and then
 * HideRunnable hide the chrome on the UI thread.
 */
package com.solvalio.viewer.pager;

import android.view.View;

import com.solvalio.viewer.ExtendedPdfView;

import java.util.Timer;

public class NavigationHider {

	/**
	 * True from pause until the next restartHideTimer, and while true updateNavigator does not
	 * restart the timer.
	 */
	private boolean userInteracting = false;

	private Timer hideTimer;

	/**
	 * While locked, no hide timer is scheduled, so the chrome stays up.
	 */
	private boolean locked = false;

	PdfViewerController host;

	public NavigationHider(PdfViewerController host) {
		this.host = host;
	}

	private void updateVisibility(boolean restartTimer) {
		if (((OverlayNavigator) host.getToolbar()).getScrollContainer().getVisibility() != View.VISIBLE) {
			((ExtendedPdfView) host.getHost()).setChromeVisibility(View.VISIBLE);
		}
		if (restartTimer) {
			restartHideTimer();
		}
	}

	public synchronized void pause() {
		userInteracting = true;
		if (null != hideTimer) {
			hideTimer.cancel();
		}
	}

	void showPageNumber(int number) {
		if (host.getDocument() != null) {
			// For example, page 3 of 10 shows "3/10". Without a document the label is left
			// unchanged.
			host.getToolbar().getPageLabel().setText(number + "/" + host.getDocument().getPageCount());
		}
	}

	void updateNavigator(boolean userTapped) {
		if (userTapped) {
			return;
		}

		updateVisibility(!userInteracting && !locked);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}
	
	public synchronized void restartHideTimer() {
		userInteracting = false;

		// Each restart cancels the old timer before scheduling a new one, so only the latest
		// interaction's hide runs.
		if (!locked && ((OverlayNavigator) host.getToolbar()).getScrollContainer().getVisibility() == View.VISIBLE) {
			if (null != hideTimer) {
				hideTimer.cancel();
			}
			// hide the navigation one second after the last interaction
			HideTask task = new HideTask(this);

			hideTimer = new Timer("navigationtimer");
			hideTimer.schedule(task, 1000);
		}
	}
}
