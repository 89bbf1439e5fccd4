package com.solvalio.android.pdfViewer.font;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CMapCache
{

	private static HashMap	cmapCache;

	private static HashMap	codeMapCache;

	private static ResourceOwner resourceLoader = new ResourceOwner();

	/**
	 * Load the specified CMap file, reusing a cached instance while it is still reachable.
	 * 
	 * @param name
	 *            The CMap resource path.
	 * @return The CMap, or null if the resource does not exist
	 * @throws IOException
	 *            if the resource cannot be read
	 */
	public static ToUnicodeCMap loadCodeMap(String name) throws IOException
	{
		if (codeMapCache == null) codeMapCache = new HashMap();

		SoftReference ref = (SoftReference) codeMapCache.get(name);
		ToUnicodeCMap map = ref != null ? (ToUnicodeCMap) ref.get() : null;

		if (map == null)
		{
			map = readCodeMap(name);
		}

		return map;
	}

	/**
	 * Load an Encoding CMap, reusing a cached instance while it is still reachable.
	 * 
	 * @param name
	 *            The CMap name
	 * @return The CMap instance
	 */
	public static CMapParser loadEncoding(String name)
	{
		if (cmapCache == null) cmapCache = new HashMap();

		SoftReference ref = (SoftReference) cmapCache.get(name);
		CMapParser e = ref != null ? (CMapParser) ref.get() : null;

		// Not cached or already collected: load it first
		if (e == null)
		{
			e = readEncoding(name);
		}

		return e;
	}

	/**
	 * Reads a CMap resource and caches it through a soft reference.
	 * 
	 * @param name
	 *            The CMap resource path
	 * @return The CMap, or null if the resource does not exist
	 */
	private static ToUnicodeCMap readCodeMap(String name) throws IOException
	{
		ToUnicodeCMap cmap = null;
		
		InputStream cmapStream = resourceLoader.getClass().getResourceAsStream(name);
		
		if (cmapStream != null) {
			cmap = new ToUnicodeCMap(cmapStream);
			SoftReference ref = new SoftReference(cmap);
			codeMapCache.put(name, ref);

			cmapStream.close();

		}
		
		return cmap;
	}

	/**
	 * Creates an Encoding CMap by name and caches it through a soft reference.
	 * 
	 * @param name
	 *            The CMap name
	 * @return The CMap instance
	 */
	private static CMapParser readEncoding(String name)
	{
		CMapParser e = new CMapParser(name);
		
		SoftReference ref = new SoftReference(e);
		cmapCache.put(name, ref);

		return e;
	}
	
	
}
