/*
 * Walks the EmbeddedFiles name tree under the catalog's Names dictionary and builds one
 * EmbeddedFileEntry for each file specification it finds. The constructor starts the walk only
 * when both dictionaries exist. collectFiles then handles a node's own Names array before
 * recursing into its Kids, so entries come out depth-first in tree order.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;

import java.util.Vector;

public class EmbeddedFileList {
    private Vector<EmbeddedFileEntry> files = new Vector<EmbeddedFileEntry>();

    public EmbeddedFileList(PdfDictionary catalog) {
        PdfDictionary names = (PdfDictionary) catalog.getExact ("Names");
        
        if (names != null) {
            PdfDictionary fileTree = (PdfDictionary) names.getExact("EmbeddedFiles");
            if (fileTree != null) {
                collectFiles (fileTree);
            }
        }
    }
    
    private void collectFiles(PdfDictionary fileTree) {
        final PdfArray nameTree = (PdfArray) fileTree.getExact("Names");

        if (nameTree != null) {
            // The Names array alternates key and value, so stepping by two lands on each key and j
            // + 1 is its file specification; the keys themselves are never read.
            for (int j = 0; j < nameTree.size(); j += 2) {

                final PdfDictionary fileSpec = (PdfDictionary) nameTree.getObject(j + 1);

                // The fallback name uses the array index, so the third pair (j = 4) becomes
                // "file4". A null specification adds no entry at all.
                String fileName = "file" + j;
                if (fileSpec != null) {
                    PdfString name = (PdfString) fileSpec.get("F");
                    if (name != null)
                        fileName = name.getString();

                    PdfStream embedded = null;
                    PdfDictionary ef = (PdfDictionary)fileSpec.get("EF");
                    if (ef != null)
                        embedded = (PdfStream)ef.get("F");

                    EmbeddedFileEntry entry = new EmbeddedFileEntry(fileName, new DecodeParams( embedded));
                    ((Vector) files).add(entry);
                }
            }
        }
        
        // descend into the child nodes of the name tree
        final PdfArray kids = (PdfArray)fileTree.getExact("Kids");
        if (kids != null) {
            for (int j = 0; j < kids.size(); j ++) {
                collectFiles((PdfDictionary)kids.getObject(j));
            }
        }
    }

}
