/*
 * Click listener that dismisses the dialog it is attached to on any button press, and holds its
 * owning save task.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class DialogDismisser implements DialogInterface.OnClickListener {

	final SaveDocumentTask owner;

	DialogDismisser(SaveDocumentTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}
