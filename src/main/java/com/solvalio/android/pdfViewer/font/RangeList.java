/*
 * Collects CodeRange entries and finds the one covering a code by binary search; sortRanges must
 * run after the last addRange, or the search can miss ranges.
 */
package com.solvalio.android.pdfViewer.font;

import java.util.Collections;
import java.util.Vector;

public class RangeList {

	Vector ranges = new Vector();

	public CodeRange findRange(int cid) {
		
		int  lowerBound = 0;
        CodeRange key = null;
        int  upperBound = ranges.size() - 1;

        for(int  i; lowerBound <= upperBound;) {
        	i = (lowerBound + upperBound) / 2;
            key = (CodeRange) ranges.get(i);
            // A negative compareKey means the range lies below cid, so the search moves up; null
            // means no range covers cid.
            if(key.compareKey(cid) < 0) 
            	lowerBound = i + 1;
            else
            if(key.compareKey(cid) > 0) 
            	upperBound = i - 1;
            else
            	return key;
        }
        return null;
	}

	public void sortRanges() {
		Collections.sort(ranges);
	}

	public void addRange(CodeRange range) {
		ranges.add(range);		
	}

}
