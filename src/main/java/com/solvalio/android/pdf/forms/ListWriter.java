/*
 * Writes items as a PDF array of escaped literal strings, one per line. For example, items a and b
 * give "[\n(a)\n(b)\n]\n", and an empty list gives "[\n]\n".
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.io.ByteCountingOutputStream;

import java.io.IOException;
import java.util.Vector;

public class ListWriter {

	public static void writeList(Vector items, ByteCountingOutputStream output) throws IOException {
		output.writeString("[\n");
		for (int i = 0; i < items.size(); i++) {
			output.writeString("(" + AcroField.escapeLiteral(String.valueOf(items.get(i))) + ")\n");
		}
		output.writeString("]\n");
	}

}
