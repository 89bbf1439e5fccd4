/*
 * Holds an inclusive code range with an offset, ordered by start so that a sorted list of ranges
 * can be binary-searched.
 */
package com.solvalio.android.pdfViewer.font;

public class CodeRange implements Comparable {

	
	long start, end, offset;
	
	public CodeRange(long start, long end, long offset) {
		this.start = start;
		this.end = end;
		this.offset = offset;
	}

	public long mapOffset(long n) {
		// Example: with start 10 and offset 100, code 12 maps to 102.
		return n - start + offset;
	}
	
	public int compareKey(long key) {
        int i = 0;

        // Gives 0 inside start..end, -1 when the range lies below key and 1 when it lies above;
        // for 10..20, key 25 gives -1 and key 5 gives 1.
        if(start > key || key > end) {
        	if(start < key) {
        		i = -1;
        	} else if(end > key) {
        		i = 1;
        	}
        }

        return i;
    }

	@Override
	public int compareTo(Object o) {
		int i = 0;
		if (o instanceof CodeRange) { 
			CodeRange cr = (CodeRange) o;
			if(start < cr.start) {
                i = -1;
            } else if(start > cr.start) {
                i = 1;
            }
		}
		return i;
	}
}
