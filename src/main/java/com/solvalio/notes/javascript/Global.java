package com.solvalio.notes.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script's "global" object: scripts store values on it as plain properties, shared by every
 * script of the document.
 */
@SuppressWarnings("serial")
public class Global extends ScriptableObject {

	@Override
	public String getClassName() {
		return "Global";
	}

	public void jsConstructor() {
	}

	/**
	 * Values are not kept past the document's session, so asking for persistence changes nothing.
	 */
	public void jsFunction_setPersistent(String name, Boolean persistent) {
	}
}
