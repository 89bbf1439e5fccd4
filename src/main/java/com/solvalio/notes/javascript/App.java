package com.solvalio.notes.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script's "app" object: app.alert shows a dialog through Alert, and the viewer properties
 * tell scripts which viewer runs them.
 */
@SuppressWarnings("serial")
public class App extends ScriptableObject {

	@Override
	public String getClassName() {
		return "App";
	}

	public void jsConstructor() {
	}

	/**
	 * app.alert(cMsg, nIcon, nType, cTitle), or one object holding those names. Blocks the script
	 * thread until a button is pressed and returns its code: OK 1, Cancel 2, No 3, Yes 4.
	 */
	public static int jsFunction_alert(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		return new Alert().getInput(args);
	}

	/**
	 * Scripts that test for a full viewer (forms, calculations) read these.
	 */
	public String jsGet_viewerType() {
		return "Reader";
	}

	public String jsGet_viewerVariation() {
		return "Reader";
	}

	public int jsGet_viewerVersion() {
		return 8;
	}

	public int jsGet_formsVersion() {
		return 8;
	}

	public String jsGet_platform() {
		return "ANDROID";
	}

	public String jsGet_language() {
		return "ENU";
	}
}
