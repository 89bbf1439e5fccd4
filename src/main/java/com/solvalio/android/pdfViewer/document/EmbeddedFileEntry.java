/*
 * Pairs an embedded file's name with its stream source. toString shows the name, or "Unknown" when
 * the name is null.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.io.StreamSource;

public class EmbeddedFileEntry {
    private String fileName;
    private StreamSource stream;
    
    public EmbeddedFileEntry(String fileName, StreamSource stream) {
        this.fileName = fileName;
        this.stream = stream;
    }

    @Override
    public String toString() {
        return fileName != null ? fileName : "Unknown";
    }
    
}
