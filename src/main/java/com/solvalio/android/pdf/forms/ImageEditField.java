/*
 * Handles a button field that keeps no value of its own: every value, content and default override
 * here does nothing, and it reports itself empty and not writable. Its behavior comes from its
 * script nodes. An "imageEdit" child under the key script's "ui" node marks it as an image editor,
 * and a calculation then decodes the result text as a Base64 bitmap. Changing the text color
 * rebuilds the DA entry and redraws every widget in its options.
 */
package com.solvalio.android.pdf.forms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.upload.FormSignatureField;
import com.solvalio.android.pdfViewer.colorspace.DeviceCmykColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;
import com.solvalio.notes.javascript.Color;

import java.util.Stack;
import java.util.Vector;

public class ImageEditField extends ButtonField implements FormSignatureField {

	protected ImageEditField(AcroForm aform, AcroField parent, PdfDictionary dictionary, PageResources resources,
			ViewerContext viewerContext, int page, int index, DestinationTable destinationTable, boolean bindToScript,
			Stack<AcroField> createdAnnots) throws PdfException {
		super(aform, parent, dictionary, resources, viewerContext, page, index, destinationTable, bindToScript,
				createdAnnots);
	}

	/**
	 * Returns null for null, blank or undecodable text, because any exception from the Base64
	 * decoder is swallowed; BitmapFactory also returns null when the bytes are not a known image
	 * format.
	 */
	private Bitmap decodeBitmap(String contentDecoded) {
		
		Bitmap b = null;
		if (contentDecoded != null && contentDecoded.trim().length() != 0) {
			try {
				// content is base64 encoded image data
				byte[] buff = android.util.Base64.decode(contentDecoded, android.util.Base64.DEFAULT);
				
				b = BitmapFactory.decodeByteArray(buff, 0, buff.length);
			} catch (Exception e1) {

			}
		}
		return b;
	}
	
    public void updateDefaultAppearance(int color) {
        
        float[] componentColor = Color.getColorComponents(color);

        // set default color
        getFieldState().setTextColor(color);

        // build DA attribute
        StringBuffer DAVal = new StringBuffer();

        // set the gstate color components
        for (int i = 0; i < componentColor.length; i++)
            DAVal.append(componentColor[i] + " ");

        // The number of color components picks both the stroke color space and the DA operator:
        // four give CMYK "k", one gives gray "g", and any other count gives RGB "rg". For example,
        // a single component 0.0 yields "0.0 g".
        if (componentColor.length == 4) {
            getFieldState().setStrokePaint(DeviceCmykColorSpace.getInstance());
            DAVal.append("k");
        } else if (componentColor.length == 1) {
            getFieldState().setStrokePaint(DeviceGrayColorSpace.getInstance());
            DAVal.append("g");
        } else {
            getFieldState().setStrokePaint(DeviceRgbColorSpace.getInstance());
            DAVal.append("rg");
        }

        // update font parameters
        PdfString s = new PdfString("/" + getFieldState().getFontName() + " " + getFieldState().getFontSize() + " Tf "
                + DAVal.toString());
        // Writing DA into the field dictionary must happen before the widgets refresh below, so
        // that they redraw with the new font and color string.
        getDictionary().put("DA", s);

        // update annotations
        Vector opts = getOptions();
        // Every entry of getOptions is cast to WidgetAnnotation, so the vector must hold only
        // widgets.
        for (int i = 0; i < opts.size(); i++)
            ((WidgetAnnotation)opts.get(i)).refreshAppearance();

    }

    @Override
    protected void setFromScript(FormNode scriptRepresentation) {
        
    }

    @Override
    protected void applyCalculation(FormNode fn, FormNode keyScriptNode) {
    	
    	FormNode uiNode = keyScriptNode.getChild("ui");
    	// keyScriptNode is dereferenced without a check and must be non-null; fn is only read when
    	// the imageEdit marker is present.
    	if (uiNode != null && uiNode.getChild("imageEdit") != null) {
    		decodeBitmap(fn.getText());
    	}
    }

	@Override
    protected void loadFromDictionary(AcroField parent, PdfDictionary dictionary) {
        
    }

    @Override
    protected void writeContent(ByteCountingOutputStream n) {
        
    }

    @Override
    protected void setValue(Object value) {
        
    }

    @Override
    protected void writeValue(StringBuffer query, boolean encode) {
        
    }

    public boolean isImageEdit() {
    	boolean res = false;
    	// Unlike applyCalculation, this test also requires a calculation script, so a key script
    	// with the marker but no calcScript reports false.
    	if (keyScript != null && calcScript != null) {
    		FormNode UINode = keyScript.getChild("ui");
    		if (UINode != null) {
    			FormNode imEditNode = UINode.getChild("imageEdit");
    			if (imEditNode != null) {
    				res = true;
    			}
    		}
    	 	
    	}
    	return res;
    }

    @Override
    protected void setFromForm(FormNode fn) {
        
    }

    /**
     * The result is fixed whatever the field holds: it is always empty, never writable and never
     * hidden.
     */
    @Override
    protected boolean isEmpty() {
        return true;
    }

    @Override
    protected void setDefault(FormNode value) {
        
    }

    @Override
    protected boolean isWritable(boolean write) {
        return false;
    }
    
    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    protected void resetValue() {
        
    }
    
}
