/*
 * Dialog button listener whose click handler performs no action.
 */
package com.solvalio.android.pdf.forms;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
