package com.solvalio.android.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a one-page PDF with the text "Hello" and one signature field, "Signature1", on the
 * page. The field is empty, or holds the given signature dictionary.
 */
class TestPdf {
	static File write(File file, String signatureValue) throws IOException {
		String content = "BT /F1 24 Tf 72 700 Td (Hello) Tj ET\n";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] /SigFlags 1 >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 5 0 R"
						+ " /Resources << /Font << /F1 6 0 R >> >> /Annots [4 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Sig /T (Signature1) /Rect [72 560 272 640] /F 4 /P 3 0 R"
						+ (signatureValue != null ? " /V 7 0 R" : "") + " >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				signatureValue != null ? signatureValue : "null",
		};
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
