package com.solvalio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The last-position and bookmark records are lists of joined lists: a record made of joined
 * items, some holding commas and backslashes, must come back whole through a join of records.
 */
public class StringListUtilsTest {

	@Test
	public void nestedListsRoundTrip() {
		String inner = StringListUtils.join(Arrays.asList("/sdcard/a,b\\c.pdf", "0,12,34,1.5,Page 1", ""));
		String outer = StringListUtils.join(Arrays.asList(inner, "second"));

		String[] records = StringListUtils.split(outer);
		assertEquals(2, records.length);
		assertEquals("second", records[1]);
		assertArrayEquals(new String[] { "/sdcard/a,b\\c.pdf", "0,12,34,1.5,Page 1", "" },
				StringListUtils.split(records[0]));
	}
}
