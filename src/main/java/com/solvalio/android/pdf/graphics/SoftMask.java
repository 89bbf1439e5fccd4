/*
 * Builds a soft mask from a mask dictionary and paints it onto a canvas. The constructor makes the
 * G form renderable, looks up an optional transfer function, and for a Luminosity mask with a BC
 * array resolves the backdrop to one RGB color. draw renders the form to pixels over that backdrop
 * and multiplies them into the canvas.
 */
package com.solvalio.android.pdf.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.function.PdfFunction;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.viewer.search.ViewUtils;

public class SoftMask 
{
	private FormXObject maskForm;
	private PdfFunction transferFunction;
	private int backdropColor;

	public SoftMask(PdfDictionary softMaskDict, ViewerContext context, PageResources resources) throws PdfException
	{
		PdfDictionary maskXObject = (PdfDictionary)softMaskDict.get("G");
		// An Image subtype builds no form, and any subtype other than Image or Form is rejected.
		if (!maskXObject.get("Subtype").isName("Image"))
		{
			if (!maskXObject.get("Subtype").isName("Form"))
			{
				throw new PdfException("Invalid Soft Mask XObject.");
			}
			maskForm = context.getFormFactory().createForm((PdfStream)maskXObject, context, resources, null);
		}
		
		PdfObject tf = softMaskDict.get("TR");
		if (tf != null && tf instanceof PdfDictionary)
		{
			transferFunction = context.getDrawingCache().getFunction(tf);
		}
		
		PdfObject sMaskType = softMaskDict.get("S");
		PdfObject backdrop = softMaskDict.get("BC");
		// Without a Luminosity type and a BC array, the backdrop color stays 0.
		if (sMaskType == null || !sMaskType.isName("Luminosity") || backdrop == null
				|| !(backdrop instanceof PdfArray))
		{		
			return;
		}
		
		int [] colorValues = new int [((PdfArray)backdrop).size()];		
		
		for(int i=0; i < ((PdfArray)backdrop).size(); i++)
		{
			// Components run from 0 to 1 and scale to 0 to 255 with truncation, so 0.5 becomes
			// 127.
			colorValues[i] = (int) (255.0 * ((PdfArray)backdrop).getObject(i).doubleValue());
		}		

		PdfObject tmpGroup = maskXObject.get("Group");
		if (tmpGroup != null && tmpGroup instanceof PdfDictionary)
		{
			PdfObject colorSpace = ((PdfDictionary)tmpGroup).get("CS");
			if (colorSpace != null)
			{
				// The color is set only when a Group dictionary has a CS entry; the color space
				// packs the scaled components into one int.
				backdropColor = context.getFontCache().resolveColorSpace(colorSpace, resources, context).toRgbIndex(colorValues);
			}
		}
	}
	
	public RectF getBounds() 
	{
		return maskForm.getDeviceBounds();
	}
	

	public void draw(Canvas canvas, Matrix sMaskMatrix)
	{
		try
		{
			RectF maskBBox = maskForm.getDeviceBounds();
			// mapRect overwrites maskBBox in place with its bounds under the mask matrix.
			sMaskMatrix.mapRect(maskBBox);
			
			Paint p = new Paint();
			// MULTIPLY scales the existing canvas content by the mask pixels.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));		

			int sMaskWidth = (int)maskBBox.width();
			int sMaskHeight = (int)maskBBox.height();
			
			Rect clippingBounds = canvas.getClipBounds();
			int [] pixels = maskForm.renderToPixels(backdropColor, 
					maskBBox, canvas.getMatrix(), new RectF(clippingBounds.left, clippingBounds.top, clippingBounds.right, clippingBounds.bottom), sMaskMatrix);
			canvas.save();
			canvas.concat(sMaskMatrix);
			
			if (maskForm.getClipBounds() != null)
			{
				canvas.translate(maskForm.getClipBounds().left, maskForm.getClipBounds().top);
				// The pixel array is read row by row with a stride equal to the form width and
				// drawn at the translated origin.
				canvas.drawBitmap(pixels, 0, maskForm.width, 0, 0, 
						maskForm.width, maskForm.height, true, p);				
			}

			canvas.restore();
		
		}
		catch (Exception e)
		{
			// Errors are logged and not rethrown, so a failed mask draws nothing and the caller
			// carries on.
			ViewUtils.logError(e);
		}
		
	}
	
}
