package com.solvalio.notes.javascript;

import android.util.Log;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script's "console" object. There is no console window: println writes to the log.
 */
@SuppressWarnings("serial")
public class Console extends ScriptableObject {

	@Override
	public String getClassName() {
		return "Console";
	}

	public void jsConstructor() {
	}

	public void jsFunction_println(String message) {
		Log.i("Console", String.valueOf(message));
	}
}
