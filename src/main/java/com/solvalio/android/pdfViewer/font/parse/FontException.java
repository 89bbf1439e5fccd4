/*
 * Checked exception that the font parsers raise for malformed font data.
 */
package com.solvalio.android.pdfViewer.font.parse;

public class FontException extends Exception {

    public FontException(String message) {
        super(message);
    }

}
