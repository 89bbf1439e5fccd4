/*
 * Negative-button handler for the font size dialog; its click does nothing, so the font size stays
 * unchanged.
 */
package com.solvalio.textReflow;

import android.content.DialogInterface;

 class FontSizeCancelListener implements DialogInterface.OnClickListener {

	 FontSizeCancelListener(TextReflowLayout v) { 
		 this.view = v;
	 }
	
	final TextReflowLayout view;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}


}
