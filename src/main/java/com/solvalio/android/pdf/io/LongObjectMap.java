/*
 * Maps long keys to objects in a Hashtable, boxing each key; get returns null for an absent key.
 */
package com.solvalio.android.pdf.io;

import java.util.Hashtable;

public class LongObjectMap {
	private Hashtable map = new Hashtable();

	public Object get(long key) {
		return map.get(new Long(key));
	}

	public void put(long key, Object value) {
		map.put(new Long(key), value);
	}
}
