/*
 * Resolves PDF destinations to a PageBox holding a page and its view parameters. The constructor
 * maps each page's dictionary reference to its PdfPage and picks up both the catalog's Dests
 * dictionary and the Names/Dests name tree. resolveDestination handles explicit arrays,
 * dictionaries with a D entry, and named destinations, looking these up in Dests first and in the
 * name tree second. parseDestinationArray turns an array into a numeric view code plus
 * coordinates, and the static helpers replace GoTo targets whose page is not in a given set with
 * PdfNull.
 */
package com.solvalio.android.render;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfNull;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageBox;

import java.util.Hashtable;
import java.util.Set;

public class DestinationTable {

	/**
	 * Keys are page references, not names, so lookups depend on the reference's equals and
	 * hashCode.
	 */
	private Hashtable destinationsByName = new Hashtable();
	private PdfDictionary namesDests;
	private PdfDictionary destsDict;

	public DestinationTable(PdfDictionary catalog, PdfDocument document) {

		for (int i = 0; i < document.pages.size(); ++i) {
			PdfPage page = document.getPage(i);
			// If document.pages is still empty, the table stays empty and every explicit
			// destination resolves to null.
			destinationsByName.put(page.pageDict.toReference(), page);
		}

		// retrieve document level named destinations table from new and old
		destsDict = (PdfDictionary) catalog.getExact("Dests");
		PdfDictionary nameDict = (PdfDictionary) catalog.getExact("Names");
		// A Names dictionary may lack a Dests entry, leaving namesDests null; resolveDestination
		// checks for that.
		if (nameDict != null)
			namesDests = (PdfDictionary) nameDict.getExact("Dests");
	}

	/**
	 * Searches only the catalog Dests dictionary; resolveDestination searches the name tree
	 * separately.
	 */
	private PageBox findDestination(String name) {
		if (destsDict != null) {
			PdfObject lookup = destsDict.getExact(name);
			if (lookup != null)
				return resolveDestination(lookup);
		}

		return null;
	}

	/**
	 * Recursive name tree search: skips the subtree when the name falls outside Limits, scans
	 * Names as key and value pairs, then descends into Kids in order and returns the first hit.
	 */
	private PageBox searchNameTree(String name, PdfDictionary level) {
		PdfObject limitsObj = level.getExact("Limits");
		if (limitsObj != null && (limitsObj instanceof PdfArray)) {

			PdfArray limits = (PdfArray) limitsObj;
			if (limits.size() >= 2) {
				// verify first and last name for searching is between bounds
				String lowLimit = limits.getObject(0).stringValue();
				String highLimit = limits.getObject(1).stringValue();

				// Uses String.compareTo ordering; with Limits [a, c] the name b passes and d is
				// rejected.
				if (name.compareTo(lowLimit) < 0
						|| name.compareTo(highLimit) > 0)
					return null;
			}
		}

		// search the name/value pairs of this node
		PdfArray names = (PdfArray) level.getExact("Names");
		if (names != null)
			for (int i = 0; i < names.size() - 1; i += 2) {
				String n = names.getObject(i).stringValue();

				if (n.equals(name))
					return resolveDestination(names.getObject(i + 1));
			}

		// search the child nodes
		PdfArray kids = (PdfArray) level.getExact("Kids");
		if (kids != null)
			for (int i = 0; i < kids.size(); i++) {
				PageBox dest = searchNameTree(name, (PdfDictionary) kids
						.getObject(i));
				if (dest != null)
					return dest;
			}

		return null;
	}

	/**
	 * Replaces the prop entry with PdfNull when it is a non-empty array whose first element, the
	 * target page, is not in validPages; other forms, such as names, are left as they are.
	 */
	public static void nullifyDestination(PdfDictionary goToAction, String prop, Set<PdfIndirectReference> validPages) {
		PdfObject destObj = goToAction.getExact(prop);
		if (destObj != null && destObj instanceof PdfArray && ((PdfArray)destObj).size() > 0) {
			PdfObject p = ((PdfArray)destObj).getObject(0);
			if (!validPages.contains(p)) {
				goToAction.put(prop, new PdfNull());
			}
		}
	}

	/**
	 * Walks an action and its Next chain, which may be one dictionary or an array of them, nulling
	 * invalid GoTo destinations along the way.
	 */
	public static void stripInvalidActions(PdfObject action, Set<PdfIndirectReference> pages) {
		if (action == null || !(action instanceof PdfDictionary)) {
			return;
		}

		PdfDictionary a = (PdfDictionary) action;
		PdfName type = (PdfName) a.getExact("S");
		if (type.isName("GoTo")) {
			nullifyDestination(a, "D", pages);
		}

		PdfObject next = a.getExact("Next");
		if (next != null) {
			if (next instanceof PdfDictionary) {
				stripInvalidActions(next, pages);
			} else if (next instanceof PdfArray) {
				PdfArray arr = (PdfArray) next;
				for (int i = 0; i < arr.size(); i++) {
					stripInvalidActions((PdfDictionary) arr.getObject(i), pages);
				}
			}
		}
	}

	/**
	 * Returns the view code and its numbers: 1 Fit and 4 FitB alone; 2 FitH and 5 FitBH with top;
	 * 3 FitV and 6 FitBV with left; 0 XYZ and 7 FitR with x, y and zoom, where -1 marks a missing
	 * value. Any other shape gives null.
	 */
	public static double[] parseDestinationArray(PdfArray destArr, float pw,
			float ph) {
		int dest = -1;
		int y = -1;
		int x = -1;
		double zoom = -1;

		// The array size selects the form because element 0 is the page, so [page /Fit] has size
		// 2.
		if (destArr.size() == 2) {
			PdfObject opn = destArr.getObject(1);
			if (opn != null && (opn instanceof PdfName)) {
				String opname = opn.stringValue();

				if (PdfValueUtils.equalStrings(opname, "Fit")) {
					dest = 1;
				} else if (PdfValueUtils.equalStrings(opname, "FitB")) {
					dest = 4;
				}
			}
		} else if (destArr.size() == 3) {
			PdfObject opn = destArr.getObject(1);
			if (opn != null) {
				String opname = opn.stringValue();
				opn = destArr.getObject(2);

				if (PdfValueUtils.equalStrings(opname, "FitH")) {
					dest = 2;
					if (opn != null)
						y = opn.intValue();
				} else if (PdfValueUtils.equalStrings(opname, "FitV")) {
					dest = 3;
					if (opn != null)
						x = opn.intValue();
				} else if (PdfValueUtils.equalStrings(opname, "FitBH")) {
					dest = 5;
					if (opn != null)
						y = opn.intValue();
				} else if (PdfValueUtils.equalStrings(opname, "FitBV")) {
					dest = 6;
					if (opn != null)
						x = opn.intValue();
				}
			}
		} else if (destArr.size() == 5) {
			PdfObject opn = destArr.getObject(1);
			if ((opn != null)
					&& PdfValueUtils.equalStrings(opn.stringValue(), "XYZ")) {
				dest = 0;

				opn = destArr.getObject(2);
				// A null coordinate leaves -1 in place; [page /XYZ null 700 0] yields {0, -1, 700,
				// 0}.
				if ((opn != null) && !(opn instanceof PdfNull)) {
					x = opn.intValue();
				}
				opn = destArr.getObject(3);
				if ((opn != null) && !(opn instanceof PdfNull)) {
					y = opn.intValue();
				}
				opn = destArr.getObject(4);
				if ((opn != null) && !(opn instanceof PdfNull)) {
					zoom = opn.doubleValue();
					dest = 0;
				}
			}
		} else if (destArr.size() == 6) {
			PdfObject opn = destArr.getObject(1);
			if ((opn != null)
					&& PdfValueUtils.equalStrings(opn.stringValue(), "FitR")) {
				dest = 7;
				// For FitR only left at index 2 and top at index 5 are kept, and zoom stays -1.
				opn = destArr.getObject(2);
				if ((opn != null) && !(opn instanceof PdfNull)) {
					x = opn.intValue(); // x0
				}
				opn = destArr.getObject(5);
				if ((opn != null) && !(opn instanceof PdfNull)) {
					y = opn.intValue(); // y1
					dest = 7;
				}
		    }
		}

		if (dest == 1 || dest == 4) {
			return new double[] { dest };
		}
		if (dest == 2 || dest == 5) {
			return new double[] { dest, y };
		}
		if (dest == 3 || dest == 6) {
			return new double[] { dest, x };
		}
		if (dest == 0 || dest == 7) {
			return new double[] { dest, x, y, zoom };
		}

		return null;
	}

	/**
	 * Only indirect references can match because the table is keyed by page references; any other
	 * object yields null.
	 */
	private PdfPage lookupPage(PdfObject objPage) {
		if (objPage instanceof PdfIndirectReference) {
			return (PdfPage) destinationsByName.get(objPage);
		}
		return null;
	}

	/**
	 * An explicit array, or an array under D, gives a box only when its page is known and its form
	 * is recognized; a D that is a string or name goes through the named lookup.
	 */
	public PageBox resolveDestination(PdfObject objDestination) {
		PageBox box = null;

		if (objDestination instanceof PdfArray) {
			PdfArray destArray = (PdfArray)objDestination;
			PdfObject opn = destArray.get(0);

			PdfPage page = lookupPage(opn);

			double[] d = null;
			if (page != null) {
				d = parseDestinationArray(destArray, page.getMediaWidth(), page.getMediaHeight());
			}

			if ((page != null) && (d != null)) {
				box = new PageBox(page, d);
			}

		} else if (objDestination instanceof PdfDictionary) {
			// get a destination array from the action dictionary

			PdfObject opn = ((PdfDictionary)objDestination).getExact("D");
			if ((opn instanceof PdfString) || (opn instanceof PdfName)) {
				box = resolveDestination(opn);
			} else if (opn != null) {
				PdfArray destArray = (PdfArray)opn;

				opn = destArray.get(0);
				PdfPage page = lookupPage(opn);

				double[] d = null;
				if (page != null) {
					d = parseDestinationArray(destArray, page.getMediaWidth(), page.getMediaHeight());
				}

				if ((page != null) && (d != null)) {
					box =  new PageBox(page, d);
				}
			}

		} else if ((objDestination instanceof PdfString) || (objDestination instanceof PdfName)) {
		    // if the dest is a string or name, then it is a named destination

		    String name = objDestination.stringValue();

		    // The Dests dictionary wins over the name tree when both hold the name.
		    box = findDestination(name);
		    if (box == null && namesDests != null) {
		    	box = searchNameTree(name, namesDests);
		    }
		}

		return box;
	}

}
