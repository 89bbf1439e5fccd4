/*
 * Maps int keys to objects in a Hashtable, boxing each key; get returns null for an absent key.
 */
package com.solvalio.android.pdf.io;

import java.util.Hashtable;

public class IntObjectMap {
	private Hashtable map = new Hashtable();

	public Object get(int key) {
		return map.get(new Integer(key));
	}

	public void put(int key, Object value) {
		map.put(new Integer(key), value);
	}
}
