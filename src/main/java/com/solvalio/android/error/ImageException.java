/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.solvalio.android.error;

public class ImageException extends Exception {

	public ImageException(String msg) {
		super(msg);
	}

}
