package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Resource dictionary of a page or Pages node. Every find method searches this node first and then
 * the parent chain.
 */
public class PageResources {
	private PdfDictionary dict;
	private PageResources parent;

	// maps for names <-> resource refs
	private ResourceNameMap xObjectMap;
	private ResourceNameMap colorSpaceMap;
	private ResourceNameMap shadingMap;
	private ResourceNameMap fontMap;
	private ResourceNameMap propertiesMap;
	private ResourceNameMap patternMap;
	private ResourceNameMap extGStateMap;

	/**
	 * Creates a new <code>PageResources</code> object, which wraps the specified resource dictionary, so that names can be assigned to the resources in the dictionary.
	 * 
	 * @param parent
	 *            the resource object for the parent object, for inherited resource
	 * @param dict
	 *            the resource dictionary
	 */
	public PageResources(PageResources parent, PdfDictionary dict) {
		this.parent = parent;
		this.dict = dict;
		// All name maps are created even when dict is null.
		initMaps(dict);
	}

	/**
	 * Utility to copy the sub-dictionary for the key from the source object to the destination page resources. Note that this is a shallow copy. All values are taken as references from the
	 * source.
	 * 
	 * @param dest
	 *            the resource dictionary of the destination page.
	 * @param source
	 *            the resource dictionary from an ancestor parent
	 * @param subDictKey
	 *            the key of the sub-dictionary to copy
	 */
	private static void copyEntries(PdfDictionary dest, PdfDictionary source, String subDictKey) {
		// A sub-dictionary already present in dest is kept whole, with no merging. Because
		// inheritResources walks upward, the nearest ancestor's copy wins.
		if (source == null || dest.get(subDictKey) != null) {
			return;
		}

		PdfDictionary subDictionary = new PdfDictionary();
		for (Enumeration subDictKeys = source.keys(); subDictKeys.hasMoreElements();) {
			String key = (String) subDictKeys.nextElement();

			subDictionary.put(key, source.getRaw(key));
		}

		dest.put(subDictKey, subDictionary);
	}

	/**
	 * Return the parent <code>PageResources</code> object of this object that has a non-null dictionary.
	 */
	private PageResources findParentWithResources() {
		// Ancestors that have no resource dictionary are skipped.
		PageResources parent = this.parent;

		while (parent != null) {
			if (parent.dict != null) {
				return parent;
			}
			parent = parent.parent;
		}

		return null;
	}

	/**
	 * Inherit resources up the tree
	 * 
	 * Copies the resource sub-dictionaries of every ancestor page tree node into the resource dictionary of the page, where the page does not have them yet.
	 * 
	 * @param page
	 */
	public static void inheritResources(PdfDictionary page) {
		// A Resources dictionary is created on the page only when some ancestor has one, and it
		// starts with the default ProcSet.
		PdfDictionary myResources = (PdfDictionary) page.get("Resources"); //$NON-NLS-1$

		PdfDictionary parent = (PdfDictionary) page.get("Parent"); //$NON-NLS-1$
		while (parent != null) {
			PdfDictionary parentResources = (PdfDictionary) parent.get("Resources"); //$NON-NLS-1$

			if (parentResources != null) {
				if (myResources == null) {
					myResources = new PdfDictionary();
					myResources.put("ProcSet", defaultProcSet()); //$NON-NLS-1$
					page.put("Resources", myResources); //$NON-NLS-1$
				}
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("XObject"), "XObject"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("Shading"), "Shading"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("Font"), "Font"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("ColorSpace"), "ColorSpace"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("Pattern"), "Pattern"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("ExtGState"), "ExtGState"); //$NON-NLS-1$ //$NON-NLS-2$
				PageResources.copyEntries(myResources, (PdfDictionary) parentResources.get("Properties"), "Properties"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			parent = (PdfDictionary) parent.get("Parent"); //$NON-NLS-1$
		}
	}

	/**
	 * The same array instance is put into every dictionary that uses the default, so it must not
	 * be changed in place.
	 */
	private static PdfArray defaultProcSet;

	private static PdfArray defaultProcSet() {
		if (defaultProcSet == null) {
			defaultProcSet = new PdfArray();
			defaultProcSet.add(new PdfName("PDF")); //$NON-NLS-1$
			defaultProcSet.add(new PdfName("Text")); //$NON-NLS-1$
			defaultProcSet.add(new PdfName("ImageB")); //$NON-NLS-1$
			defaultProcSet.add(new PdfName("ImageC")); //$NON-NLS-1$
			defaultProcSet.add(new PdfName("ImageI")); //$NON-NLS-1$
		}
		return defaultProcSet;
	}

	/**
	 * A new local dictionary is created only when none exists and localOverride is set. Otherwise
	 * the method returns the current dict, which may be null. The new dictionary receives copies
	 * of the nearest ancestor's sub-dictionaries so that inherited names still resolve. Without
	 * such an ancestor, it gets no ProcSet entry.
	 */
	public PdfDictionary ensureResources(PdfDictionary resourceDest, boolean localOverride) {
		if (dict == null && localOverride) {
			dict = new PdfDictionary();
			resourceDest.put("Resources", dict); //$NON-NLS-1$

			PageResources parentWithResources = findParentWithResources();
			if (parentWithResources != null) {
				xObjectMap.copyFrom(parentWithResources.xObjectMap, dict);
				extGStateMap.copyFrom(parentWithResources.extGStateMap, dict);
				colorSpaceMap.copyFrom(parentWithResources.colorSpaceMap, dict);
				patternMap.copyFrom(parentWithResources.patternMap, dict);
				fontMap.copyFrom(parentWithResources.fontMap, dict);
				shadingMap.copyFrom(parentWithResources.shadingMap, dict);
				propertiesMap.copyFrom(parentWithResources.propertiesMap, dict);
				PdfObject procSet = parentWithResources.procSet;
				if (procSet != null) {
					procSet = procSet.resolve();
					if (procSet != null && procSet instanceof PdfArray) {
						// The ProcSet array is duplicated so that edits to this page do not reach
						// the ancestor's array.
						this.procSet = ((PdfArray) procSet).duplicate();
					}
				}
				if (this.procSet == null) {
					this.procSet = defaultProcSet();
				}
				dict.put("ProcSet", this.procSet); //$NON-NLS-1$
			}
		}
		return dict;
	}

	/**
	 * Find the shading dictionary associated with the specified resource name.
	 */
	public PdfDictionary findShading(String name) {
		// This goes through findFont, so it also matches entries by their BaseFont name.
		PdfDictionary colorspace = shadingMap.findFont(name);
		if (colorspace == null && parent != null) {
			colorspace = parent.findShading(name);
		}

		return colorspace;
	}

	public ResourceNameMap getFontMap() {
		return fontMap;
	}

	public String addImageName(PdfDictionary resourceDest, PdfIndirectReference imgRef) {
		PdfDictionary resources = ensureResources(resourceDest, true);

		// The Img and Frm prefixes share one counter in the XObject map. After Img1, the next form
		// name is Frm2.
		return xObjectMap.assignName(imgRef, resources, "Img"); //$NON-NLS-1$
	}

	/**
	 * Initializes the resource name maps from the resource dictionary of the page.
	 * 
	 * @param pageResources
	 */
	public void initMaps(PdfDictionary pageResources) {
		if (pageResources != null) {
			patternMap = new ResourceNameMap((PdfDictionary) pageResources.get("Pattern"), //$NON-NLS-1$
					"Pattern", "P"); //$NON-NLS-1$ //$NON-NLS-2$
			extGStateMap = new ResourceNameMap(
					(PdfDictionary) pageResources.get("ExtGState"), //$NON-NLS-1$
					"ExtGState", "GS"); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesMap = new ResourceNameMap((PdfDictionary) pageResources.get("Properties"), //$NON-NLS-1$
					"Properties", "PR"); //$NON-NLS-1$ //$NON-NLS-2$
			fontMap = new ResourceNameMap((PdfDictionary) pageResources.get("Font"), //$NON-NLS-1$
					"Font", "F"); //$NON-NLS-1$ //$NON-NLS-2$
			shadingMap = new ResourceNameMap(
					(PdfDictionary) pageResources.get("Shading"), "Shading", "sh"); //$NON-NLS-1$ //$NON-NLS-2$
			colorSpaceMap = new ResourceNameMap(
					(PdfDictionary) pageResources.get("ColorSpace"), //$NON-NLS-1$
					"ColorSpace", "cs"); //$NON-NLS-1$ //$NON-NLS-2$
			xObjectMap = new ResourceNameMap((PdfDictionary) pageResources.get("XObject"), //$NON-NLS-1$
					"XObject", "xo"); //$NON-NLS-1$ //$NON-NLS-2$
			// ProcSet is kept as stored and may be an indirect reference. It is resolved only when
			// copied.
			procSet = pageResources.get("ProcSet"); //$NON-NLS-1$
		} else {
			patternMap = new ResourceNameMap(null, "Pattern", "P"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			extGStateMap = new ResourceNameMap(null, "ExtGState", "GS"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			propertiesMap = new ResourceNameMap(null, "Properties", "PR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fontMap = new ResourceNameMap(null, "Font", "F"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			colorSpaceMap = new ResourceNameMap(null, "ColorSpace", "cs"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			shadingMap = new ResourceNameMap(null, "Shading", "sh"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			xObjectMap = new ResourceNameMap(null, "XObject", "xo"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			procSet = defaultProcSet();
		}
	}

	/**
	 * Covers this node's fonts only. It maps a BaseFont name to one reference, or to a HashSet
	 * once distinct references share the name.
	 */
	public void indexFonts(Hashtable fontIndex) {
		if (fontMap == null) {
			return;
		}
		Vector fonts = fontMap.listEntries();
		if (fonts == null || fonts.size() == 0) {
			return;
		}

		for (int i = 0; i < fonts.size(); i++) {
			PdfIndirectReference fontRef = (PdfIndirectReference) fonts.get(i);
			PdfObject fontObj = fontRef.resolve();
			if (fontObj instanceof PdfDictionary) {
				PdfDictionary fontDict = (PdfDictionary) fontObj;
				PdfObject basefont = fontDict.get("BaseFont"); //$NON-NLS-1$
				if (basefont != null && basefont instanceof PdfName) {
					String name = basefont.stringValue();
					Object entry = fontIndex.get(name);
					if (entry == null) {
						fontIndex.put(name, fontRef);
					} else if (entry instanceof HashSet) {
						((HashSet) entry).add(fontRef);
					} else if (entry instanceof PdfIndirectReference && !fontRef.equals(entry)) {
						HashSet refs = new HashSet();
						refs.add(entry);
						refs.add(fontRef);
						fontIndex.put(name, refs);
					}
				}
			}
		}
	}

	/**
	 * Ancestors are matched first. fontMatch maps a reference here to the first indexed reference
	 * whose font has the same value. References that are already matched are not resolved again.
	 */
	public void matchFonts(Hashtable fontIndex, Hashtable fontMatch) throws PdfException {
		if (fontMap == null || fontIndex == null || fontIndex.size() == 0) {
			return;
		}
		if (this.parent != null) {
			parent.matchFonts(fontIndex, fontMatch);
		}

		Vector fonts = fontMap.listEntries();
		if (fonts == null || fonts.size() == 0) {
			return;
		}

		for (int i = 0; i < fonts.size(); i++) {
			PdfIndirectReference fontRef = (PdfIndirectReference) fonts.get(i);
			if (fontMatch.get(fontRef) != null) {
				continue; // already matched
			}
			PdfObject fontObj = fontRef.resolve();
			if (fontObj instanceof PdfDictionary) {
				PdfDictionary fontDict = (PdfDictionary) fontObj;
				PdfObject basefont = fontDict.get("BaseFont"); //$NON-NLS-1$
				if (basefont != null && basefont instanceof PdfName) {
					Object fontRefs = fontIndex.get(basefont.stringValue());
					if (fontRefs instanceof Set) {
						Set refs = (Set) fontRefs;
						for (Iterator it = refs.iterator(); it.hasNext();) {
							PdfIndirectReference updatedRef = (PdfIndirectReference) it.next();
							PdfObject updatedFont = updatedRef
									.resolve();
							if (fontObj.sameValue(updatedFont)) {
								fontMatch.put(fontRef, updatedRef);
								break;
							}
						}
					} else if (fontRefs instanceof PdfIndirectReference) {
						PdfIndirectReference updatedRef = (PdfIndirectReference) fontRefs;
						PdfObject updatedFont = updatedRef
								.resolve();
						if (fontObj.sameValue(updatedFont)) {
							fontMatch.put(fontRef, updatedRef);
						}
					}
				}
			}
		}
	}

	/**
	 * Find the font dictionary associated with the specified resource name.
	 */
	public PdfDictionary findFontDict(String fontName) {
		PdfDictionary fontDict = fontMap.findFont(fontName);
		if (fontDict == null && parent != null) {
			fontDict = parent.findFontDict(fontName);
		}
		return fontDict;
	}

	public String addExtGStateName(PdfDictionary resourceDest, PdfIndirectReference gStateRef) {
		PdfDictionary resources = ensureResources(resourceDest, true);

		return extGStateMap.assignName(gStateRef, resources);
	}

	/**
	 * Entries are keyed by stream length only to narrow the candidates. matchXObjects then
	 * compares the full value.
	 */
	public void indexXObjects(Hashtable xObjIndex) {
		if (xObjectMap == null) {
			return;
		}
		Vector xObjects = xObjectMap.listEntries();
		if (xObjects == null || xObjects.size() == 0) {
			return;
		}

		for (int i = 0; i < xObjects.size(); i++) {
			PdfIndirectReference xObjRef = (PdfIndirectReference) xObjects.get(i);
			PdfObject xObj = xObjRef.resolve();
			if (xObj instanceof PdfStream) {
				PdfStream s = (PdfStream) xObj;
				Integer i_len = new Integer(s.getLength());
				Object entry = xObjIndex.get(i_len);
				if (entry == null) {
					xObjIndex.put(i_len, xObjRef);
				} else if (entry instanceof HashSet) {
					((HashSet) entry).add(xObjRef);
				} else if (entry instanceof PdfIndirectReference && !xObjRef.equals(entry)) {
					HashSet refs = new HashSet();
					refs.add(entry);
					refs.add(xObjRef);
					xObjIndex.put(i_len, refs);
				}
			}
		}
	}

	public void matchXObjects(Hashtable xObjIndex, Hashtable xObjMatch) throws PdfException {
		if (xObjectMap == null || xObjIndex == null || xObjIndex.size() == 0) {
			return;
		}
		if (this.parent != null) {
			parent.matchXObjects(xObjIndex, xObjMatch);
		}

		Vector xObjects = xObjectMap.listEntries();
		if (xObjects == null || xObjects.size() == 0) {
			return;
		}

		for (int i = 0; i < xObjects.size(); i++) {
			PdfIndirectReference xObjRef = (PdfIndirectReference) xObjects.get(i);
			if (xObjMatch.get(xObjRef) != null) {
				continue; // already matched
			}
			PdfObject xObj = xObjRef.resolve();
			if (xObj instanceof PdfStream) {
				PdfStream s = (PdfStream) xObj;
				Object xObjRefs = xObjIndex.get(new Integer(s
						.getLength()));
				if (xObjRefs instanceof Set) {
					Set refs = (Set) xObjRefs;
					for (Iterator it = refs.iterator(); it.hasNext();) {
						PdfIndirectReference updatedRef = (PdfIndirectReference) it.next();
						PdfObject updatedXObj = updatedRef.resolve();
						if (xObj.sameValue(updatedXObj)) {
							xObjMatch.put(xObjRef, updatedRef);
							break;
						}
					}
				} else if (xObjRefs instanceof PdfIndirectReference) {
					PdfIndirectReference updatedRef = (PdfIndirectReference) xObjRefs;
					PdfObject updatedXObj = updatedRef.resolve();
					if (xObj.sameValue(updatedXObj)) {
						xObjMatch.put(xObjRef, updatedRef);
					}
				}
			}
		}
	}

	public PdfObject findColorSpace(String name) {
		// This returns any object, not only dictionaries, and there is no match by BaseFont name.
		PdfObject colorspace = colorSpaceMap.getEntry(name);
		if (colorspace == null && parent != null) {
			colorspace = parent.findColorSpace(name);
		}

		return colorspace;
	}

	public String addFontName(PdfDictionary resourceDest, PdfIndirectReference fontRef) {
		PdfDictionary resources = ensureResources(resourceDest, true);

		return fontMap.assignName(fontRef, resources);
	}

	/**
	 * Find the XObject dictionary associated with the specified resource name.
	 */
	public PdfDictionary findXObject(String name) {
		PdfDictionary xobjectDict = xObjectMap.findFont(name);
		if (xobjectDict == null && parent != null) {
			xobjectDict = parent.findXObject(name);
		}
		return xobjectDict;
	}

	public String addFormName(PdfDictionary resourceDest, PdfIndirectReference xForm) {
		PdfDictionary resources = ensureResources(resourceDest, true);

		return xObjectMap.assignName(xForm, resources, "Frm"); //$NON-NLS-1$
	}

	/**
	 * Find the pattern dictionary associated with the specified resource name.
	 */
	public PdfDictionary findPattern(String name) {
		PdfDictionary patternDict = patternMap.findFont(name);
		if (patternDict == null && parent != null) {
			patternDict = parent.findPattern(name);
		}
		return patternDict;
	}

	/**
	 * Find the external graphic state dictionary associated with the specified resource name.
	 */
	public PdfDictionary findExtGState(String name) {
		PdfDictionary gstateDict = extGStateMap.findFont(name);
		if (gstateDict == null && parent != null) {
			gstateDict = parent.findExtGState(name);
		}
		return gstateDict;
	}

	/**
	 * Find the property dictionary associated with the specified resource name.
	 */
	public PdfDictionary findProperties(String name) {
		PdfDictionary propertiesDict = propertiesMap.findFont(name);
		if (propertiesDict == null && parent != null) {
			propertiesDict = parent.findProperties(name);
		}
		return propertiesDict;
	}

	private PdfObject procSet;
}
