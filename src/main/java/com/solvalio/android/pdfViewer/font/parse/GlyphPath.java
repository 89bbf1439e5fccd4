/*
 * Pairs an Android Path outline with an int value; both are set at construction and only read
 * back.
 */
package com.solvalio.android.pdfViewer.font.parse;

import android.graphics.Path;

public class GlyphPath {
    private Path path;
    private int value;

    public GlyphPath(Path path, int value) {
        this.path = path;
        this.value = value;
    }

    public Path getPath() {
        return path;
    }

    public int getValue() {
        return value;
    }

}
