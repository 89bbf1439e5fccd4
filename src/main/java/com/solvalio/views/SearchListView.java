/*
 * White-backed list of search highlights. It starts with an empty result vector and a
 * SearchResultAdapter given this view; setResults swaps the vector and notifies that adapter.
 */
package com.solvalio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.solvalio.viewer.search.SearchHighlight;

import java.util.Vector;

public class SearchListView extends ScrollableListView {
	
	Vector<SearchHighlight> results;
	
	public SearchListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		setDrawSelectorOnTop(false);
		setBackgroundColor(Color.WHITE);
		// A matching cache color hint keeps rows on the white background while scrolling.
		setCacheColorHint(Color.WHITE);
		results = new Vector<SearchHighlight>();
		setAdapter(new SearchResultAdapter(this));
	}
	
	public void setResults(Vector<SearchHighlight> results) {
		this.results = results;
		((SearchResultAdapter)getAdapter()).notifyDataSetChanged();
	}
}
