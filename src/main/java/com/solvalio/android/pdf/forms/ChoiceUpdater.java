/*
 * Runs on the background thread that ChoiceField starts when a script context is present. When
 * runCalculation() and isDoNotSpellCheck() both hold and a value exists, the first value's display
 * text goes through the format script and then validation. Either the saved flags are restored and
 * nothing is applied, or the selection is applied and, when commit is set, a RefreshTask is posted
 * to the UI thread.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.util.Vector;

class ChoiceUpdater implements Runnable
{
	final ChoiceField owner;
	private final Vector values;
	private final Integer[] indexes;
	private final boolean commit;
	
	ChoiceUpdater(ChoiceField owner, Vector data, Integer[] oldFlags, boolean commit)
	{
		this.owner = owner;
		this.values = data;
		this.indexes = oldFlags;
		this.commit = commit;
	}
	
	@Override
	public void run()
	{
		if (owner.runCalculation() && owner.isDoNotSpellCheck() &&
			values != null && values.size() > 0)
		{
			String value = owner.getDisplayValueFor((String)values.get(0));
			
			Event r = owner.runFormatScript(value);
			if (r != null) {
				value = r.jsGet_value().toString();
			}
			
			Event v = owner.runValidation(value);
			if (v != null) {
				value = v.jsGet_value().toString();
			}
			
			// The caller's Vector is changed in place, so the stored selection holds the scripted
			// display text, not the export value.
			values.set(0, value);
			
			// A false rc from either script rejects the change.
			if ((r != null && !r.jsGet_rc().booleanValue()) || 
				(v != null && !v.jsGet_rc().booleanValue()))
			{
				owner.setFlagBit(indexes);
				return;
			}
		}

		owner.applySelection(values, indexes);

		// refresh the field on the UI thread
		if (owner.getScriptContext() != null)
		{
			if (commit) {
				ScriptEventRunner.getActivity().runOnUiThread(new RefreshTask(this));
			}
		}
	}	
}
