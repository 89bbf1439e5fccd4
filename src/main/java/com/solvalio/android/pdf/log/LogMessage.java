/*
 * Holds one message string, set once by the constructor.
 */
package com.solvalio.android.pdf.log;

public class LogMessage {

	private String message;
	
	public LogMessage(String message){
		this.message = message;
	}
	
}
