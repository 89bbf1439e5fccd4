package com.solvalio.android.pdf.forms;

import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

/**
 * Runs on its own thread. The format script's result feeds validation, and a false rc from either
 * drops the value but still sets the change flag.
 */
class ValueUpdater implements Runnable {

	final FormTextField owner;

	private final String newValue;

	private final Integer[] changeFlag;

	private final boolean refresh;

	ValueUpdater(FormTextField owner, String value, Integer[] changeFlag, boolean refresh) {
		this.owner = owner;
		newValue = value;
		this.changeFlag = changeFlag;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		String displayValue = newValue;

		Event event;
		event = owner.runFormatScript(displayValue);
		if (event != null) {
			displayValue = event.jsGet_value().toString();
		}

		Event validation;
		validation = owner.runValidation(displayValue);
		if (validation != null) {
			displayValue = validation.jsGet_value().toString();
		}

		if ((event != null && !event.jsGet_rc()) || (validation != null && !validation.jsGet_rc())) {
			owner.setFlagBit(changeFlag);
		} else {
			owner.fillField(displayValue, changeFlag);
			// A value the user entered reruns the form's calculations, as RadioGroupField and
			// RadioField do; a calculated value (refresh false) does not, so they do not loop.
			if (refresh) {
				owner.getForm().getDocument().verifyFieldAsync(owner);
			}
			// Refresh the viewer's display
			if (owner.getScriptContext() != null && refresh) {
				// View updates must happen on the UI thread.
				ScriptEventRunner.getActivity().runOnUiThread(new UiRefresher(this));
			}
		}
	}
}
