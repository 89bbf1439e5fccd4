/*
 * Builds a FormXObject from a form stream by reading its transform, resources, bounding box,
 * optional-content entry and group settings. The bbox is mapped through the form matrix to get the
 * area the form covers. The clip is the document bounds passed in or, when those are null, that
 * mapped box.
 */
package com.solvalio.android.pdfViewer.document;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.util.GraphicsUtils;

public class FormFactory {

    public FormXObject createForm(PdfStream stream, ViewerContext gs, PageResources parentResources, RectF docBounds) {
        Matrix mat = new Matrix ();
        boolean isTransparencyGroup = false;
        boolean isolated = false;
        
        if (stream.get ("matrix") != null) {
            PdfArray desc = (PdfArray)stream.get ("matrix");

            // The six array entries are passed in order. The matrix stays identity when the entry
            // is absent.
            mat.setValues (GraphicsUtils.matrixValues (PdfValueUtils.toFloat (desc.getObject (0)), 
                    PdfValueUtils.toFloat (desc.getObject (1)), 
                    PdfValueUtils.toFloat (desc.getObject (2)), 
                    PdfValueUtils.toFloat (desc.getObject (3)), 
                    PdfValueUtils.toFloat (desc.getObject (4)), 
                    PdfValueUtils.toFloat (desc.getObject (5))));
        }
        
        // The form's own Resources dictionary is wrapped together with the parent resources passed
        // in.
        PageResources rdict = new PageResources (parentResources, (PdfDictionary)stream.get ("Resources"));
        
        RectF bbox = PdfUtils.toRectF ((PdfArray)stream.get ("bbox"));
        // Without a bbox, fall back to the size of the given bounds
        if (bbox == null) {
            bbox = new RectF (0, 0, docBounds.width(), docBounds.height());
        }

        RectF bounds = new RectF(bbox);
        // mapRect replaces bounds with the axis-aligned box around the transformed bbox. With an
        // identity matrix, a bbox of 0,0,100,50 stays 0,0,100,50.
        mat.mapRect(bounds);
        
        
        RectF clip = docBounds == null ? new RectF(bounds) : docBounds;
        
        OptionalContentMembership oc = null;
        PdfDictionary ocProps = (PdfDictionary)stream.getExact ("OC");
        if (ocProps != null)
            oc = new OptionalContentMembership (ocProps, gs.getOptionalContent());
        
        PdfDictionary group = (PdfDictionary)stream.get ("Group");
        if (group != null) {
            isTransparencyGroup = true;
            isolated = PdfValueUtils.asBoolean (group.get ("I"), false);            
        }
        
        FormXObject form = new FormXObject (stream, gs, rdict, clip, bbox, bounds, oc, mat, isTransparencyGroup, isolated);
                
        return form;
    }

}
