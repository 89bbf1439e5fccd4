/*
 * A Hashtable holding PDF action entries under short key strings, where each getter casts the
 * stored value to Vector. A missing key yields null from every getter: the first four check
 * containsKey, and the rest rely on Hashtable.get returning null.
 */
package com.solvalio.android.pdfViewer.actions;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper class for getting PDF action attributes
 *
 */
public class ActionKeys extends Hashtable{


	/**
	 * The keys are plain static fields, so each getter reads whatever string the field holds when
	 * it is called.
	 */
	public static String eventsKey = "E";
	public static String xKey = "X";
	public static String uKey = "U";
	public static String dKey = "D";
	public static String vKey = "V";
	public static String cKey = "C";
	public static String fKey = "F";
	public static String kKey = "K";
	public static String blKey = "Bl";
	public static String foKey = "Fo";
	
	/** constructor */
	public ActionKeys(){
		
	}
	
	/**
	 * get the list of event entries 
	 * @return the list of event entries
	 */
	public Vector getEvents(){
		
		// If the value stored under the key is not a Vector, the cast throws ClassCastException.
		if (containsKey(eventsKey)) 
			return (Vector) get(eventsKey);
		
		return null;
		
	}
	
	public Vector getXValues(){
		if (containsKey(xKey)) 
			return (Vector) get(xKey);
		return null;
	}
	
	public Vector getDValues(){
		if (containsKey(dKey)) 
			return (Vector) get(dKey);
		return null;
	}
	
	public Vector getUValues(){
		if (containsKey(uKey)) 
			return (Vector) get(uKey);
		return null;
	}
	
	public Vector getFieldValues(){
		return (Vector) get(fKey);
	}
	
	public Vector getVValues(){
		return (Vector) get(vKey);
	}
	
	public Vector getCValues(){
		return (Vector) get(cKey);
	}
	
	public Vector getKValues(){
		return (Vector) get(kKey);
	}
	
	public Vector getBlValues(){
		return (Vector) get(blKey);
	}
	
	public Vector getFoValues(){
		return (Vector) get(foKey);
	}
}
