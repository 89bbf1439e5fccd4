package com.solvalio.android.pdf.annotations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a PDF file from the bodies of its objects, numbered from 1 in the order given; object 1
 * is the catalog. Streams are given as "dict\nstream\n...\nendstream".
 */
public class PdfFile {

	/** A stream object with the given extra dictionary entries and content. */
	public static String stream(String entries, String content) {
		return "<< " + entries + " /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
	}

	public static File write(File file, String... objects) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.7\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = out.size();
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder sb = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R"
				+ " /ID [<00112233445566778899aabbccddeeff> <00112233445566778899aabbccddeeff>] >>\n");
		sb.append("startxref\n" + xref + "\n%%EOF\n");
		write(out, sb.toString());
		try (FileOutputStream fos = new FileOutputStream(file)) {
			out.writeTo(fos);
		}
		return file;
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}
}
