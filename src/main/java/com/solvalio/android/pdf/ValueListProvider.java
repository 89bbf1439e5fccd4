package com.solvalio.android.pdf;

/**
 * Provides a list of names.
 */
public interface ValueListProvider {

	/**
	 * Returns the list of names.
	 */
	public String[] getNames();
	
	
	
	
}
