/*
 * Adapts the results of a SearchListView into single-line rows. Each row is a TextView that shows
 * the page label, the text before the match, the match itself and the text after it. The count,
 * the items and the highlighted row are read directly from the view's results and
 * selectedPosition, so rows show whatever the view holds when the list redraws.
 */
package com.solvalio.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.PageQuad;
import com.solvalio.search.SearchResult;
import com.solvalio.viewer.search.ViewUtils;

class SearchResultAdapter extends BaseAdapter
{

	String pageLabel;
	String titleText;
	String bodyText;
	String footerText;
	final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
	final ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(Color.LTGRAY);
	final SearchListView resultsView;
	PageQuad searchResult;
	int paddingH;
	int paddingV;

	public SearchResultAdapter(SearchListView resultsView)
	{
		super();

		this.resultsView = resultsView;
		paddingH = ViewUtils.dpToPx(2, resultsView.getContext());
		paddingV = ViewUtils.dpToPx(3, resultsView.getContext());
	}

	@Override
	public int getCount()
	{
		return resultsView.results.size();
	}

	@Override
	public Object getItem(int position)
	{
		return resultsView.results.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView;
		View rowView;
		// A recycled row is reused as it is; only a new row gets its text style, ellipsis and
		// padding.
		if (convertView == null)
		{

			textView = new TextView(resultsView.getContext());

			textView.setTextAppearance(resultsView.getContext(), android.R.style.TextAppearance_Small);
			textView.setTextColor(Color.BLACK);

			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine();

			textView.setPadding(paddingH, paddingV, paddingH, paddingV);
			rowView = textView;

		} else
		{
			textView = (TextView) (rowView = convertView);
		}

		// Items are cast to SearchResult; the label, prefix, name and suffix fields are
		// overwritten for every row.
		searchResult = ((SearchResult) resultsView.results.get(position)).getQuad();

		pageLabel = searchResult.getPageLabel() + " ";
		titleText = searchResult.getPrefix();
		bodyText = searchResult.getName();
		footerText = searchResult.getSuffix();

		SpannableStringBuilder result = new SpannableStringBuilder(pageLabel + titleText + bodyText + footerText);
		result.setSpan(grayColorSpan, 0, pageLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Bold covers only the match: with label "3 " (2 chars), prefix "the " (4) and name "cat"
		// (3), bold spans 6 to 9.
		result.setSpan(boldSpan, pageLabel.length() + titleText.length(), pageLabel.length() + titleText.length() + bodyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		textView.setText(result);

		if (position == resultsView.selectedPosition)
		{
			rowView.setBackgroundResource(ViewerActivity.highlightColors[2]);
			// Padding is reapplied because setting a background resource can replace the view's
			// padding.
			rowView.setPadding(paddingH, paddingV, paddingH, paddingV);
		} else
		{
			rowView.setBackgroundColor(ViewerActivity.highlightColors[0]);
		}
		return rowView;

	}

}
