/*
 * Holds a TextBlock and a list of words passed to its constructor.
 */
package com.solvalio.android.pdf.geometry;

import java.util.List;

class GroupHolder {
	final TextBlock enclosing;
	GroupHolder(TextBlock host, List nodes )
	{
		enclosing = host;
		this.nodes = nodes;
	}
	List<RotatedText> nodes;
}
