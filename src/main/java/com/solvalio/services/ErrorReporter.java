package com.solvalio.services;

import android.app.Activity;

import com.solvalio.viewer.search.ViewUtils;

/**
 * Reports crashes: an uncaught exception is written to the log, then handed to the handler that
 * was in place before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	private ErrorReporter(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	/** Installs the reporter once; later calls keep the one installed. */
	public static void init(Activity activity) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ErrorReporter))
			Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		ViewUtils.logError(error);
		if (previous != null)
			previous.uncaughtException(thread, error);
	}
}
