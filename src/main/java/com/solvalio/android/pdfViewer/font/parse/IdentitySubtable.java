/*
 * Fallback mapping with platform and encoding IDs of -1: every code maps to itself, and fillNames
 * adds no names.
 */
package com.solvalio.android.pdfViewer.font.parse;

import java.util.Hashtable;
import java.util.Vector;

class IdentitySubtable extends CmapSubtable {

    public IdentitySubtable() {
        super(-1, -1);
    }

    @Override
    public int mapCode(int code, boolean forceSymbolic) {
        return code;
    }

    @Override
    public void fillNames(Hashtable nameMap, Vector names) {

    }
}
