package com.solvalio.android.pdf.io;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Maps keys to weakly held values. A value may be cleared once nothing else holds it strongly, and
 * its key then stays mapped to a cleared reference.
 */
public class WeakCache {
	private Hashtable cache = new Hashtable();
	
	public Object get(Object key) {
		if (key == null) return null;
		
		WeakReference r = (WeakReference) cache.get(key);
		if (r != null) return r.get();
		return null;
	}
	
	public void put(Object key, Object value) {
		cache.put(key, new WeakReference(value));
	}
}
