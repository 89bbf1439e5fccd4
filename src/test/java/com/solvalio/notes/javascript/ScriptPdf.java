package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.annotations.PdfFile;

import java.io.File;
import java.io.IOException;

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

		return PdfFile.write(file, objects);
	}
}
