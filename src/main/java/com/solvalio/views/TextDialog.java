/*
 * Dialog that inflates the textdialog layout and puts the given string into its text view; tapping
 * outside the dialog closes it.
 */
package com.solvalio.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;

/**
 * A dialog that displays a string
 * 
 * 
 */
public class TextDialog extends Dialog
{

	public TextDialog(Context context, String text)
	{
		super(context);

		setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(inflater.inflate(R.layout.textdialog, null));

		// This lookup works only after setContentView has set the layout.
		TextView textView = (TextView) findViewById(R.id.textdialogText);

		textView.setText(text);
	}
}
