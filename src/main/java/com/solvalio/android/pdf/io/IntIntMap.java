/*
 * Maps int keys to int values in a Hashtable, boxing each; get returns -1 for an absent key, so a
 * stored -1 looks the same as a missing one.
 */
package com.solvalio.android.pdf.io;

import java.util.Hashtable;

public class IntIntMap {
	private Hashtable map = new Hashtable();

	public int get(int key) {
		Integer val = (Integer) map.get(new Integer(key));
		return val != null ? val.intValue() : -1;
	}

	public void put(int key, int value) {
		map.put(new Integer(key), new Integer(value));
	}

	public void put(Integer key, int value) {
		map.put(key, new Integer(value));
	}
}
