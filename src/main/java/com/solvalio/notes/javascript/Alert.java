/*
 * Shows a modal message dialog for a script call and blocks the calling thread until a button
 * yields a numeric result. getInput posts dialog creation to the UI thread through
 * ScriptEventRunner's activity, then waits on this object's monitor. Each button's listener calls
 * setRetValue, which stores the code and notifies the waiter. createDialog accepts either
 * positional arguments or one object of named properties, and the type argument picks the buttons:
 * 0 OK only, 1 OK and Cancel, 2 Yes and No, 3 Yes, No and Cancel.
 */
package com.solvalio.notes.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.solvalio.notes.settings.PromptPolicy;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.util.Vector;

import org.mozilla.javascript.NativeObject;

public class Alert {
	/**
	 * Button code handed back to the script: 1 OK, 2 Cancel, 3 No, 4 Yes; written by setRetValue
	 * and read once the wait ends.
	 */
	private int retValue;

	private AlertDialog createDialog (Object[] args) {

		AlertDialog.Builder builder = new AlertDialog.Builder (ScriptEventRunner.getActivity());
		// Back presses and outside taps cannot close the dialog, so only a button press ends the
		// wait in getInput.
		builder.setCancelable(false);

		if (args.length > 0 && args[0] instanceof NativeObject) {
			args = argsFromObject ((NativeObject) args[0]);
		}

		String message = "";
		if (args.length > 0 && args[0] != null)
			message = args[0].toString();
		builder.setMessage (message);

		int type = 0;
		if (args.length > 2 && args[2] != null) {
			try {
				// Parsed through Double so a script number such as "2.0" still yields type 2;
				// unparsable text keeps type 0.
				type = Double.valueOf (args[2].toString()).intValue();
			} catch (NumberFormatException e) {
				// keep the default type
			}
		}

		// When the prompt policy is not confirmed, a non-zero type builds no dialog and yields 1,
		// while type 0 logs the message, presets 1 and still goes on to build the OK dialog.
		if (!PromptPolicy.isConfirmed()) {
			if (type != 0) {
				Log.e ("JSException", "'type' parameter " + type + " is not supported in App.alert.");
				setRetValue (1);
				return null;
			}

			Log.e ("Alert", message);
			setRetValue (1);
		}

		if (type == 2 || type == 3)
			builder.setPositiveButton(ScriptEventRunner.getActivity().getString (android.R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setRetValue (4);
				}
			});
		else
			builder.setPositiveButton(ScriptEventRunner.getActivity().getString (android.R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setRetValue (1);
				}
			});

		if (type == 2 || type == 3)
			builder.setNegativeButton(ScriptEventRunner.getActivity().getString (android.R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setRetValue (3);
				}
			});

		if (type == 1 || type == 3)
			builder.setNeutralButton(ScriptEventRunner.getActivity().getString (android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setRetValue (2);
				}
			});

		return builder.create();
	}

	/*
	 * When App.alert is called with a single object, its named properties are turned into the
	 * positional argument list.
	 */
	private static Object [] argsFromObject(NativeObject ncall) {
		Vector<Object> args = new Vector<Object> ();

		// Order matches the positional form: message, icon, type, then the title only when it is
		// present.
		args.add (ncall.get ("cMsg"));

		args.add (ncall.get ("nIcon"));

		args.add (ncall.get ("nType"));

		if (ncall.get ("cTitle") != null)
			args.add (ncall.get ("cTitle"));

		return args.toArray ();
	}

	public int getInput (final Object[] args) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				AlertDialog dlg = createDialog (args);
				if (dlg != null)
					dlg.show();
			}
		};

		ScriptEventRunner.getActivity().runOnUiThread (r);
		try {
			synchronized(this) {
				// Blocks the script thread until a button listener calls setRetValue on this same
				// object.
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return retValue;
	}

	public void setRetValue (int retValue) {
		this.retValue = retValue;
		synchronized(this) {
			notify();
		}
	}

}
