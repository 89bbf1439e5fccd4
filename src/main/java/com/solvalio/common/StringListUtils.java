package com.solvalio.common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of strings in one string: items separated by commas, with commas and backslashes inside
 * an item escaped by a backslash. Joined lists nest: an item may itself be a joined list.
 */
public class StringListUtils {
	private static final char SEPARATOR = ',';
	private static final char ESCAPE = '\\';

	public static String join(Collection<String> items) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String item : items) {
			if (!first)
				sb.append(SEPARATOR);
			first = false;
			if (item == null)
				continue;
			for (int i = 0; i < item.length(); i++) {
				char c = item.charAt(i);
				if (c == SEPARATOR || c == ESCAPE)
					sb.append(ESCAPE);
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String[] split(String list) {
		ArrayList<String> items = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == ESCAPE && i + 1 < list.length()) {
				sb.append(list.charAt(++i));
			} else if (c == SEPARATOR) {
				items.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		items.add(sb.toString());
		return items.toArray(new String[items.size()]);
	}
}
