package com.solvalio.notes.javascript;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a one-page PDF form with scripts: an optional JavaScript OpenAction, and one text field
 * (a merged field and widget) per entry of fields, each given as the extra entries of its
 * dictionary. calcOrder lists the indexes of the fields in the form's calculation order.
 */
public class ScriptPdf {

	/** A JavaScript action dictionary running the script. */
	public static String js(String script) {
		return "<< /S /JavaScript /JS (" + script.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") >>";
	}

	public static File write(File file, String openScript, int[] calcOrder, String... fields) throws IOException {
		String content = "BT /Helv 12 Tf 72 740 Td (Form) Tj ET\n";
		StringBuilder refs = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			refs.append(" ").append(6 + i).append(" 0 R");
		}
		StringBuilder co = new StringBuilder();
		for (int i : calcOrder) {
			co.append(" ").append(6 + i).append(" 0 R");
		}
		String[] objects = new String[5 + fields.length];
		objects[0] = "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [" + refs + "]"
				+ (calcOrder.length > 0 ? " /CO [" + co + "]" : "")
				+ " /DA (/Helv 12 Tf 0 g) /DR << /Font << /Helv 5 0 R >> >> >>"
				+ (openScript != null ? " /OpenAction " + js(openScript) : "") + " >>";
		objects[1] = "<< /Type /Pages /Kids [3 0 R] /Count 1 >>";
		objects[2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
				+ " /Resources << /Font << /Helv 5 0 R >> >> /Annots [" + refs + "] >>";
		objects[3] = "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream";
		objects[4] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>";
		for (int i = 0; i < fields.length; i++) {
			int y = 700 - 40 * i;
			objects[5 + i] = "<< /Type /Annot /Subtype /Widget /FT /Tx /F 4 /P 3 0 R /Rect [72 " + y + " 272 " + (y + 24) + "]"
					+ " /DA (/Helv 12 Tf 0 g) " + fields[i] + " >>";
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.7\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = out.size();
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder sb = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			sb.append(String.format("%010d 00000 n \n", offset));
		}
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
