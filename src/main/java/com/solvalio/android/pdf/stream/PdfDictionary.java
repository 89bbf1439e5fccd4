package com.solvalio.android.pdf.stream;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.security.StandardEncryption;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the main class representation of the Dictionary type PDF Object.
 *
 */
public class PdfDictionary extends CompositeObject {
	/**
	 * When false, write passes a null security object to every entry, so nothing in this
	 * dictionary is encrypted.
	 */
	private boolean encryptionEnabled = true;

	/**
	 * Kept in step with lowerCaseEntries by put and resolve. This table keeps the exact key and
	 * drives writing, iteration and sameValue.
	 */
	protected Hashtable entries;
	/**
	 * Same values keyed by the lowercased key, for case-insensitive lookups. Keys differing only
	 * in case share one slot here, and the last put wins.
	 */
	protected Hashtable lowerCaseEntries;

	/**
	 * Create an empty Dictionary object.
	 */
	public PdfDictionary() {
		entries = new Hashtable();
		lowerCaseEntries = new Hashtable();
	}

	/**
	 * Iterate all the entries in <code>pdo</code> and add them to
	 * <code>original</code> dictionary, if the entry exists in both, merge them.
	 * 
	 * @return the merged object
	 */
	public static PdfObject merge(PdfObject original, PdfObject pdo) {
		return merge(original, pdo, new Hashtable());
	}

	/**
	 * Same as public static PdfObject merge(PdfObject original, PdfObject
	 * pdo) but with reference tracking
	 * 
	 * @param refs
	 *            objects that have already been merged
	 * @return the merged object
	 */
	private static PdfObject merge(PdfObject original, PdfObject pdo, Hashtable refs) {
		// Returns original, changed in place. If pdo is null, or either side is not a dictionary,
		// original comes back untouched. Example: {A 1} merged with {A 2, B 3} gives {A 1, B 3}.
		if (original == null && pdo != null)
			return pdo;
		else if (pdo != null && original instanceof PdfDictionary && pdo instanceof PdfDictionary) {
			PdfDictionary dest = (PdfDictionary) original;
			PdfDictionary src = (PdfDictionary) pdo;
			Enumeration<Object> keys = src.keys();
			while (keys.hasMoreElements()) {
				String key = PdfValueUtils.toStringOrNull(keys.nextElement());
				PdfObject dstObj = dest.get(key);
				PdfObject mappedRef = null;
				// refs holds objects already merged or inserted, so shared or circular
				// dictionaries are merged only once.
				if (dstObj != null)
					mappedRef = (PdfObject) refs.get(dstObj);
				if (mappedRef == null) {
					if (dstObj == null) {
						// The entry is not in original yet: preserve the
						// reference of the object and then put it into original
						PdfObject srcObj = src.getRaw(key);
						// A duplicate has no parent, so put can adopt it without taking the
						// source's own object.
						if (srcObj instanceof PdfDictionary)
							srcObj = ((PdfDictionary) srcObj).duplicate();
						else if (srcObj instanceof PdfArray)
							srcObj = ((PdfArray) srcObj).duplicate();
						refs.put(srcObj, srcObj);
						dest.put(key, srcObj);
					} else {
						// The entry exists in both: merge them recursively
						refs.put(dstObj, dstObj);
						// src.get resolves the value, so a referenced source dictionary is merged
						// by content.
						merge(dstObj, src.get(key), refs);
					}
				}
			}
		}

		return original;
	}

	/**
	 * Applies security to each of our objects except Contents and prepares
	 * them to be written to a stream
	 * 
	 * @param objectNumber
	 *            The PdfObject number to use to encrypt for
	 * @param generation
	 *            The revision index within the PdfObject number to use to
	 *            encrypt for
	 */
	private void applyExceptContents(StandardEncryption security, int objectNumber, int generation) {
		// The Contents value of a signature dictionary keeps its parameters unset and so is never
		// encrypted.
		PdfObject contents = get("Contents");

		Enumeration<PdfObject> objs = entries.elements();

		while (objs.hasMoreElements()) {
			PdfObject pdo = objs.nextElement();
			if (pdo != contents)
				pdo.setParams(security, objectNumber, generation);
		}
	}

	@Override
	public PdfBaseObject copy(Hashtable copies) {
		return copy(copies, "");
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.stream.PdfBaseObject#copy(java.util.Hashtable, java.lang.String)
	 */
	@Override
	public PdfBaseObject copy(Hashtable copies, String deleteKey) {
		PdfDictionary pdo = (PdfDictionary) duplicate();
		pdo.resolve(copies, deleteKey);
		return pdo;
	}

	/**
	 * Handles adding indirect references
	 * 
	 * @param pdo
	 *            A reference which will be added to the document as an indirect
	 *            reference
	 * @param key
	 *            The dictionary key string the key will be stored under
	 */
	public PdfIndirectReference putIndirect(String key, PdfObject pdo) {
		PdfIndirectReference ref = PdfIndirectReference.create(this, pdo);
		put(key, ref);
		return ref;
	}

	/**
	 * Prepares the object for writing which includes applying encryption to all
	 * objects which should be encrypted
	 * 
	 * @param objectNumber
	 *            The PdfObject number to use to encrypt for
	 * @param generation
	 *            The revision index within the PdfObject number to use to
	 *            encrypt for
	 */
	@Override
	public void setParams(StandardEncryption security, int objectNumber, int generation) {
		// isName compares case-insensitively, so "sig" also counts as a signature dictionary.
		PdfObject sigType = get("Type");
		if (sigType != null && sigType.isName("Sig"))
			// Apply the security, but not to the "Contents"
			applyExceptContents(security, objectNumber, generation);
		else {
			Enumeration<PdfObject> objs = entries.elements();
			while (objs.hasMoreElements())
				objs.nextElement().setParams(security, objectNumber, generation);
		}
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption security, int ref, int genNo) throws PdfException,
			IOException {
		out.writeString("<<\n");

		// If encryption has been disabled, don't use the key to write the
		// object.
		if (!encryptionEnabled)
			security = null;

		// Key order follows the Hashtable, not insertion order. Each entry is written as "/Key
		// value" on its own line between << and >>.
		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject pdo = (PdfObject) entries.get(key);

			// Skip entries whose value cannot be resolved
			if (pdo.resolve() != null) {
				PdfName.writeName(out, key);
				out.write(' ');
				pdo.write(out, security, ref, genNo);
				out.writeString("\n");
			}
		}

		out.writeString(">>");
	}

	/**
	 * Call to enable/disable encryption
	 * 
	 * @param enable
	 *            True to enable encryption, false to disable it.
	 */
	public void setEncryptionEnabled(boolean enable) {
		encryptionEnabled = enable;
	}

	/**
	 * Obtains the value stored for the specified key as a string.
	 * 
	 * @param pszKey
	 *            The key to extract.
	 * @return The value stored at the specified key or null.
	 */
	public String getStringValue(String pszKey) {
		PdfObject pdo = get(pszKey);
		if (pdo == null || !(pdo instanceof PdfString))
			return null;

		return ((PdfString) pdo).getString();
	}

	/**
	 * Stores the value of a key/value pair to the dictionary
	 * 
	 * @param key
	 *            The key to store the value under. This key should have no
	 *            preceding /
	 * @param value
	 *            The value the key is related to
	 */
	public void put(String key, PdfObject value) {
		// Both tables must be updated together. The key must not be null because it is lowercased.
		lowerCaseEntries.put(key.toLowerCase(), value);
		entries.put(key, value);
		if (value instanceof CompositeObject) {
			CompositeObject co = (CompositeObject) value;
			// In debug mode, reject an object that already belongs to another parent
			if (LicenseChecker.isDebug() && co.getParent() != null && co.getParent() != this) {
				throw new RuntimeException();
			}
			co.setParent(this);
		}
		notifyParent();
	}

	/**
	 * Resolve all of the indirect references to their objects in the given
	 * hash-table.
	 * 
	 * @param visited
	 *            Table which holds references we already visited
	 */
	public void resolveRefs(Hashtable visited) {
		resolve(visited, "");
	}

	@Override
	public void resolve(Hashtable resolved, String eliminateRef) {
		// A blank eliminateRef removes nothing.
		if (!PdfValueUtils.isBlank(eliminateRef))
			remove(eliminateRef);

		Enumeration<String> keys = entries.keys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject obj = (PdfObject) entries.get(key);
			if (obj instanceof PdfBaseObject) {
				// Each value is replaced by its deep copy, and copies holds the already copied
				// references. Copied dictionaries lose their "P" entry, and a null copy leaves the
				// old value in place.
				PdfBaseObject copy = ((PdfBaseObject) obj).copy(resolved, eliminateRef);
				if (copy instanceof CompositeObject) {
					((CompositeObject) copy).setParent(this);
					if (copy instanceof PdfDictionary) {
						((PdfDictionary) copy).remove("P");
					}
				}
				if (copy != null) {
					// Only existing keys are rewritten, so the enumeration's key set does not
					// change.
					entries.put(key, copy);
					lowerCaseEntries.put(key.toLowerCase(), copy);
				}
			}
		}
	}

	/**
	 * Get an object stored in our Dictionary using a key. If the key does not
	 * exist, null is returned.
	 * 
	 * @return pdo PdfObject contained in the Dictionary
	 */
	public PdfObject get(String key) {
		// Case-insensitive lookup, resolved through references. Returns null if the key is missing
		// or its target cannot be loaded.
		PdfObject pdo = (PdfObject) lowerCaseEntries.get(key.toLowerCase());
		if (pdo != null)
			pdo = pdo.resolve();
		return pdo;
	}

	/**
	 * Get an enumeration of all the keys in the dictionary.
	 * 
	 * @return Enumeration of Strings
	 */
	public Enumeration keys() {
		return entries.keys();
	}

	@Override
	public PdfObject duplicate() {
		// Shallow copy: the tables are new, but the values are shared with this dictionary.
		PdfDictionary pdo = new PdfDictionary();
		pdo.parent = null; // do not let dup keep parent
		pdo.entries = new Hashtable(entries);
		pdo.lowerCaseEntries = new Hashtable(lowerCaseEntries);
		return pdo;
	}

	public PdfObject getRaw(String key) {
		// Case-insensitive like get, but indirect references are returned unresolved.
		return (PdfObject) lowerCaseEntries.get(key.toLowerCase());
	}

	@Override
	public boolean sameValue(PdfObject pdo2) throws PdfException {
		if (!(pdo2 instanceof PdfDictionary))
			return false;

		final PdfDictionary dict2 = (PdfDictionary) pdo2;
		// Keys are compared exactly, so the same keys in a different case do not match.
		if (entries.size() != dict2.entries.size())
			return false;

		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			PdfObject pdo1 = (PdfObject) entries.get(key);
			PdfObject pdo2Sub = (PdfObject) dict2.entries.get(key);
			if (pdo2Sub == null)
				return false;
			if (!pdo1.sameValue(pdo2Sub))
				return false;
		}

		return true;
	}

	@Override
	public ObjectIterator iterator() {
		return new DictionaryIterator(this);
	}

	/**
	 * Get an object stored in our Dictionary using a key. The key is case
	 * sensitive. If the specified key does not exist, null is returned.
	 * 
	 * @return pdo PdfObject contained in the Dictionary
	 */
	public PdfObject getExact(String key) {
		PdfObject pdo = (PdfObject) entries.get(key);
		if (pdo != null)
			pdo = pdo.resolve();
		return pdo;
	}

	/**
	 * Remove the key and the matching object entry from the Dictionary.
	 */
	public void remove(String key) {
		// Removes only the first entry whose key matches ignoring case. Other case variants stay
		// in entries.
		PdfObject pdo = (PdfObject) lowerCaseEntries.remove(key.toLowerCase());
		Enumeration<String> keys = entries.keys();
		while (keys.hasMoreElements()) {
			String entryKey = keys.nextElement();
			if (PdfValueUtils.equalsIgnoreCaseStrings(entryKey, key)) {
				entries.remove(entryKey);
				break;
			}
		}
		if (pdo instanceof CompositeObject) {
			((CompositeObject) pdo).setParent((PdfBaseObject) null);
		}
		notifyParent();
	}

	/**
	 * Remove the key and the matching object entry from the Dictionary. The
	 * key is case sensitive.
	 */
	public void removeExact(String key) {
		// Only the exact key is removed from entries; lowerCaseEntries loses its slot only if it
		// holds the removed value.
		PdfObject pdo = (PdfObject) entries.remove(key);
		if (pdo != null && lowerCaseEntries.get(key.toLowerCase()) == pdo)
			lowerCaseEntries.remove(key.toLowerCase());
		if (pdo instanceof CompositeObject) {
			((CompositeObject) pdo).setParent((PdfBaseObject) null);
		}
		notifyParent();
	}

	/**
	 * Create an enumeration of all the objects (indirect references are not
	 * resolved).
	 * 
	 * @return Enumeration of PdfObjects in the Dictionary
	 */
	public Enumeration values() {
		// Values are unresolved, so indirect references appear as references.
		return entries.elements();
	}

}
