/*
 * Maps keys to softly held values, which the garbage collector may clear under memory pressure;
 * get then returns null.
 */
package com.solvalio.android.pdf.io;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftCache {
	private Hashtable cache = new Hashtable();
	
	public Object get(Object key) {
		if (key == null) return null;
		
		SoftReference r = (SoftReference) cache.get(key);
		if (r != null) return r.get();
		return null;
	}
	
	public void put(Object key, Object value) {
		cache.put(key, new SoftReference(value));
	}
}
