package com.solvalio.android.pdf.io;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Like HashMap, but with multiple values per key.
 */
public class StringMultiMap {
	private Hashtable map = new Hashtable();

	/**
	 * Returns the value stored for the key, or a Vector when several values were added.
	 * @see java.util.Hashtable#get(java.lang.Object)
	 */
	public Object get(String key) {
		return map.get(key);
	}

	public void addValue(String key, Object value) {
		// The first value is stored bare. A second turns the entry into a Vector, newest first,
		// and later values go at its end. A value that is itself a Vector is taken as the list.
		Object value2 = map.get(key);
		if (value2 == null) {
			map.put(key, value);
		} else if (value2 instanceof Vector) {
			((Vector) value2).add(value);
		} else {
			Vector vec = new Vector();
			vec.add(value);
			vec.add(value2);
			map.put(key, vec);
		}
	}
}
