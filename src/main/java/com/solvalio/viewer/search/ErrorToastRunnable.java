package com.solvalio.viewer.search;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Logs every error, but toasts one only when it differs from the previous error by toString, or
 * when the previous one is more than a second old.
 */
class ErrorToastRunnable implements Runnable {
	private final Throwable error;
	private final Activity activity;

	ErrorToastRunnable(Throwable error, Activity activity) {
		this.error = error;
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.e("error", Log.getStackTraceString(error));
		// Show a transient toast if the last error was at least 1 second in the past
		// or if the last error is different from the current error.
		long now = System.currentTimeMillis();
		if (ViewUtils.lastError == null || 
				!ViewUtils.lastError.toString().equals(error.toString()) ||
				now - 1000 > ViewUtils.lastErrorTime) {
			if (!ViewUtils.isBlank(error.getMessage())) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast toast = Toast.makeText(activity, error.getMessage(), 0);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(activity, error.toString(), 0);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// Updated even when the toast is held back, so an error that keeps repeating within a
		// second stays silent.
		ViewUtils.lastError = error;
		ViewUtils.lastErrorTime = now;
	}
}
