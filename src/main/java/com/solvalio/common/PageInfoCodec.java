package com.solvalio.common;

import com.solvalio.android.util.PageInfo;

import java.util.Arrays;

/**
 * The saved form of a PageInfo (last viewed location, bookmark): page index, x, y, scale and
 * title as a StringListUtils list.
 */
public class PageInfoCodec {

	public static String encode(PageInfo info) {
		return StringListUtils.join(Arrays.asList(String.valueOf(info.getPageIndex()),
				String.valueOf(info.getWidth()), String.valueOf(info.getHeight()),
				String.valueOf(info.getScale()), info.toString()));
	}

	/**
	 * @throws NumberFormatException or ArrayIndexOutOfBoundsException for a malformed record
	 */
	public static PageInfo decode(String record) {
		String[] parts = StringListUtils.split(record);
		PageInfo info = new PageInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]), Float.parseFloat(parts[3]));
		if (parts.length > 4)
			info.setTitle(parts[4]);
		return info;
	}
}
