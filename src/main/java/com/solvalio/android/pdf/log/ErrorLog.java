/*
 * Collects LogMessage entries in a static Vector that is created on first use and shared by all
 * callers. logException turns a throwable into a message: a PdfException keeps its own text, an
 * OutOfMemoryError gets a fixed text, and anything else gets the caller's prefix. The enabled flag
 * is only stored and read here.
 */
package com.solvalio.android.pdf.log;

import com.solvalio.android.pdf.PdfException;

import java.util.Vector;

public class ErrorLog {

	private static Vector errors;
	private static int count = 0;

	private static boolean enabled = false;
	
	public static void addEntry(LogMessage msg){
		if (errors == null)
			errors = new Vector();
		
		errors.add(msg);
	}
	
	public static void logException(Throwable x, String message) {
		if (x instanceof PdfException){
			LogMessage msg =  new LogMessage(x.getMessage());
			addEntry(msg);
		} else if (x instanceof OutOfMemoryError){
			LogMessage msg =  new LogMessage("Out of Memory");
			addEntry(msg);		
		} else {
			// The prefix is joined directly to the throwable's message, with no separator.
			LogMessage msg =  new LogMessage(message + x.getMessage());
			addEntry(msg);		
		}
	}
	
	public static void setEnabled(boolean status){
		enabled = status;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}

}
