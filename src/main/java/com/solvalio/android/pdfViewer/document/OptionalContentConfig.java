/*
 * Loads the default optional-content configuration from a catalog and keeps one ScriptAction for
 * each group dictionary. loadConfig first sets the base state and the ON and OFF sets that
 * createGroup uses to choose each group's starting state. It then creates the top-level groups
 * from Order and links the radio-button groups. getGroup returns the cached action or creates a
 * non-top-level one on demand.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.io.ScriptAction;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class OptionalContentConfig {
	private Vector radioGroups;
	private Hashtable groupsByDictionary = new Hashtable ();
	private Vector groups = new Vector ();

	/**
	 * 1 means on and 0 means off. It stays 1 unless BaseState is OFF.
	 */
	private int baseState = 1;
	private HashSet onSet = new HashSet ();
	private HashSet offSet = new HashSet ();

	private ScriptAction createGroup (PdfDictionary dict, boolean asTopLevel) {
		String groupName = ((PdfString)dict.getExact ("Name")).getString ();

		// ON is checked before OFF, so a dictionary listed in both starts on. One listed in
		// neither takes the base state.
		int groupState = baseState;
		if (onSet.contains (dict)) {
			groupState = 1;
		} else if (offSet.contains (dict)) {
			groupState = 0;
		}

		ScriptAction scr = new ScriptAction (dict.toReference (), groupName, groupState);

		groupsByDictionary.put (dict, scr);
		if (asTopLevel) {
			groups.add (scr);
		}
		
		return scr;
	}

	public Vector loadConfig (PdfDictionary catalog) {		
		PdfDictionary ocProperties = (PdfDictionary)catalog.getExact ("OCProperties");
		if (ocProperties == null) {
			return groups;
		}
		
		
		PdfDictionary d = (PdfDictionary)ocProperties.getExact ("D");
		if (d == null)
			return groups;
		
		PdfName name = (PdfName)d.getExact ("BaseState");		
		if (name != null && name.isName ("OFF")) {
			baseState = 0;
		}
		
		onSet = new HashSet ();
		PdfArray ons = (PdfArray)d.getExact ("ON");
		if (ons != null) {
			for (int i = 0; i < ons.size (); ++i) {
				onSet.add (ons.getObject (i));
			}
		}
		
		offSet = new HashSet ();
		PdfArray offs = (PdfArray)d.getExact ("OFF");
		if (offs != null) {
			for (int i = 0; i < offs.size (); ++i) {
				offSet.add (offs.getObject (i));
			}
		}
		
		PdfArray order = (PdfArray)d.getExact ("Order");
		for (int index = 0; order != null && index < order.size (); ++index) {
			PdfObject entryObj = order.getObject (index);
			if (entryObj instanceof PdfDictionary) {
				createGroup ((PdfDictionary)entryObj, true);
			} else if (entryObj instanceof PdfArray) {
				PdfArray orderArray = (PdfArray)entryObj;
				
				// Nested Order arrays are read from index 1 and only one level deep, so neither
				// index 0 nor deeper arrays become groups.
				for (int i = 1; i < orderArray.size (); ++i) {
					PdfObject obj = orderArray.getObject (i);
					if (obj instanceof PdfDictionary) {
						createGroup ((PdfDictionary)obj, true);
					}
				}
			}
		}
		
		PdfArray rbGroups = (PdfArray)d.get ("rbgroups");
		radioGroups = new Vector ();
		if (rbGroups != null) {
			for (int index = 0; index < rbGroups.size (); ++index) {
				PdfArray rbGroup = (PdfArray)rbGroups.getObject (index);
				Vector group = new Vector ();
				for (int groupCnt = 0; groupCnt < rbGroup.size (); ++groupCnt) {
					ScriptAction scr = getGroup ((PdfDictionary)rbGroup.getObject (groupCnt));
					group.add (scr);
					// Every member of a radio group gets the same Vector as its children, so each
					// action can reach all of its siblings, itself included.
					scr.setChildren (group);
				}				

				radioGroups.add (group);
			}
		}

		// Groups reached only through rbgroups or getGroup are cached but left out of this
		// returned list.
		return groups;
	}
	
	public ScriptAction getGroup (PdfDictionary dict) {
		ScriptAction group = (ScriptAction)groupsByDictionary.get (dict);
		if (group == null) {
			group = createGroup (dict, false);
		}
		
		return group;
	}
}
