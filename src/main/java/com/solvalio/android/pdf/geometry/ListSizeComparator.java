/*
 * Orders lists of words by size, largest first, so sorting a list of groups puts the biggest
 * groups ahead.
 */
package com.solvalio.android.pdf.geometry;

import java.util.Comparator;
import java.util.List;

class ListSizeComparator implements Comparator {
	final TextBlock enclosing;
	ListSizeComparator(TextBlock host)
{
	super();
	enclosing = host;
}

	public int compareSize(List<RotatedText> o1, List<RotatedText> o2)
	{
		// Example: sizes 5 and 3 give -1, so the 5-word list sorts first.
		return (o1.size() > o2.size()) ? -1 : (o1.size() == o2.size()) ? 0 : 1;
	}

	@Override
	public int compare(Object l1, Object l2)
	{
		return compareSize((List<RotatedText>)l1, (List<RotatedText>)l2);
	}
}
