package com.solvalio.android.signature;

import com.solvalio.android.pdf.annotations.PdfFile;

import java.io.File;
import java.io.IOException;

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
		return PdfFile.write(file, objects);
	}
}
