package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Wraps one resource sub-dictionary, keyed by dictKey, of a resource dictionary. dict is null
 * while that sub-dictionary does not exist.
 */
public class ResourceNameMap {
	private Hashtable nameMap = new Hashtable();
	PdfDictionary dict;
	private String dictKey;
	private String prefix;
	private int suffixCounter = 1;

	/**
	 * Creates a new <code>ResourceNameMap</code> that wraps the resource dictionary, and can find a name for a resource
	 */
	public ResourceNameMap(PdfDictionary dict, String dictKey, String prefix) {
		this.dict = dict;
		this.dictKey = dictKey;
		this.prefix = prefix;
	}

	/**
	 * Find the font dictionary associated with the specified resource name.
	 */
	public PdfDictionary findFont(String fontName) {
		PdfDictionary fontDict = null;

		if (dict != null) {
			// An exact key lookup is tried before the dictionary's general get.
			fontDict = (PdfDictionary) dict.getExact(fontName);
			if (fontDict == null) {
				fontDict = (PdfDictionary) dict.get(fontName);
			}
			if (fontDict == null) {
				// As a last resort the entry is matched by its BaseFont name, and the first match
				// the enumeration yields wins.
				Enumeration resources = dict.values();
				while (resources.hasMoreElements()) {
					PdfObject obj = ((PdfObject) resources.nextElement()).resolve();
					if (obj instanceof PdfDictionary) {
						PdfName baseFont = (PdfName) ((PdfDictionary) obj).get("BaseFont");
						if (baseFont != null && baseFont.toString().equals(fontName)) {
							fontDict = (PdfDictionary) obj;
							break;
						}
					}
				}
			}
		}
		return fontDict;
	}

	public String assignName(PdfIndirectReference resourceRef, PdfDictionary pdfDict) {
		return assignName(resourceRef, pdfDict, prefix);
	}

	/**
	 * Retrieve a name for the given resource. If a name does not yet exist, one is assigned for the resource in the resource dictionary.
	 * 
	 * @param resourceRef
	 *            The resource for which a name is required
	 * @param pdfDict
	 *            The resources dictionary that holds the sub-dictionary for this resource type.
	 * @param namePrefix
	 *            The prefix for the name to be assigned.
	 * @return The name specified for the resource.
	 */
	public String assignName(PdfIndirectReference resourceRef, PdfDictionary pdfDict, String namePrefix) {
		// Names are cached by reference, so repeated calls for the same resource return the same
		// name.
		String name = (String) nameMap.get(resourceRef);
		if (name == null) {
			PdfDictionary resourceDict = (PdfDictionary) pdfDict.get(dictKey);
			if (resourceDict == null) {
				resourceDict = new PdfDictionary();
				pdfDict.put(dictKey, resourceDict);
				// dict adopts the sub-dictionary so that later lookups see the newly assigned
				// names.
				dict = resourceDict;
			}
			if (dict == null) {
				dict = resourceDict;
			}
			// The counter only grows, and names already in the sub-dictionary are skipped. With
			// prefix F and F1 already present, the first call yields F2.
			synchronized (this) {
				name = namePrefix + (suffixCounter++);
				while (resourceDict.get(name) != null) {
					name = namePrefix + (suffixCounter++);
				}
			}
			resourceDict.put(name, resourceRef);
			nameMap.put(resourceRef, name);
		}
		return name;
	}

	public Vector listEntries() {
		Vector entries = null;

		if (dict != null) {
			entries = new Vector();
			for (Enumeration resources = dict.values(); resources.hasMoreElements();) {
				PdfObject obj = (PdfObject) resources.nextElement();
				// Only indirect references are listed. The method returns null when there is no
				// sub-dictionary.
				if (obj instanceof PdfIndirectReference) {
					entries.add(obj);
				}
			}
		}

		return entries;
	}

	/**
	 * Makes a shallow copy: raw values are shared with src. When src has no sub-dictionary,
	 * dictKey is removed from dest.
	 */
	public void copyFrom(ResourceNameMap src, PdfDictionary dest) {
		if (src == null || src.dict == null) {
			dict = null;
			if (dest.get(dictKey) != null) {
				dest.remove(dictKey);
			}
		} else {
			dict = new PdfDictionary();
			for (Enumeration keys = src.dict.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();

				dict.put(key, src.dict.getRaw(key));
			}
			dest.put(dictKey, dict);
		}
	}

	public PdfObject getEntry(String resName) {
		PdfObject obj = null;
		if (dict != null) {
			obj = dict.getExact(resName);
			if (obj == null) {
				obj = dict.get(resName);
			}
		}

		return obj;
	}

	public Enumeration keys() {
		Enumeration names = null;

		if (dict != null) {
			names = dict.keys();
		}

		return names;
	}


}
